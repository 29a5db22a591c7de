/*
 * Stand-in for the support library's FragmentActivity, which Glide 3.7.0 names in its with(...) overloads.
 * The app's activities are androidx ones, so none is of this type and Glide takes its framework-Activity path.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
