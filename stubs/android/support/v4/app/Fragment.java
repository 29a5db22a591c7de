/*
 * Stand-in for the support library's Fragment, which Glide 3.7.0 names in its with(...) overloads. The app
 * uses androidx fragments, so nothing is ever of this type: Glide's instanceof checks answer false and it
 * takes its framework-Activity path. No members: none is called.
 */
package android.support.v4.app;

public class Fragment {
}
