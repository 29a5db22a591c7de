/*
 * Row presenter that hands holder creation to the overridable createHolder, which returns null
 * here. Its holders cast the activity to FragmentActivity, fetch the fragment shown in
 * fragment_container, and then call initViews so subclasses can look up their views.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;

public class BaseFragmentPresenter<VH extends CustomRowPresenter.RowViewHolder> extends CustomRowPresenter{


    protected Activity activity;

    @Override
    protected RowViewHolder createRowViewHolder(ViewGroup viewGroup) {
        return createHolder(viewGroup);
    }

    public BaseFragmentPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void bindItem(RowViewHolder holder, Object o) {

    }

    protected BaseFragmentViewHolder createHolder(ViewGroup viewGroup){
        return null;
    }

    public abstract class BaseFragmentViewHolder extends RowViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        protected FragmentActivity activity;
        protected Fragment fragment;

        public BaseFragmentViewHolder(View view, Activity activity) {
            super(view);
            // Throws ClassCastException unless the activity is a FragmentActivity.
            this.activity = (FragmentActivity) activity;
            fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Runs before subclass field initializers, so fields set here must not also have
            // initializers.
            initViews(view);
        }


        protected void initViews(View view) {
        }

    }
}
