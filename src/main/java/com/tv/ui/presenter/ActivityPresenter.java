/*
 * Builds row view holders through an overridable factory, createFragmentHolder, which returns null
 * here, so subclasses must override it to supply a holder; item binding is left empty. The nested
 * holder casts the given Activity to a FragmentActivity, looks up the fragment in the fragment
 * container, then calls its onViewReady hook.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;

public class ActivityPresenter<VH extends CustomRowPresenter.RowViewHolder> extends CustomRowPresenter {

    protected Activity activity;

    public ActivityPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected RowViewHolder createRowViewHolder(ViewGroup parent) {
        return createFragmentHolder(parent);
    }

    @Override
    protected void bindItem(RowViewHolder vh, Object item) {
    }

    protected FragmentHolder createFragmentHolder(ViewGroup parent) {
        return null;
    }

    public abstract class FragmentHolder extends RowViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        protected Fragment fragment;
        protected FragmentActivity fragmentActivity;

        public FragmentHolder(View view, Activity activity) {
            super(view);
            // Throws ClassCastException when the activity is not a FragmentActivity.
            fragmentActivity = (FragmentActivity) activity;
            fragment = fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Runs from the constructor, before a subclass's own field initializers have run.
            onViewReady(view);
        }

        protected void onViewReady(View view) {
        }

    }

}
