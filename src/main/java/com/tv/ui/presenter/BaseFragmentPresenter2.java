/*
 * Row presenter whose holders come from the overridable createHolder, which returns null here.
 * Each BaseFragmentViewHolder2 casts the activity to FragmentActivity, fetches the fragment in
 * fragment_container, and then calls initViews so subclasses can find their child views.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;

public class BaseFragmentPresenter2<VH extends CustomRowPresenter.RowViewHolder> extends CustomRowPresenter{

    protected Activity activity;

    @Override
    protected RowViewHolder createRowViewHolder(ViewGroup viewGroup) {
        return createHolder(viewGroup);
    }

    public BaseFragmentPresenter2(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void bindItem(RowViewHolder holder, Object o) {

    }

    protected BaseFragmentViewHolder2 createHolder(ViewGroup viewGroup){
        return null;
    }

    public abstract class BaseFragmentViewHolder2 extends RowViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        protected FragmentActivity activity;
        protected Fragment fragment;

        public BaseFragmentViewHolder2(View view, Activity activity) {
            super(view);
            // Throws ClassCastException if the activity is not a FragmentActivity.
            this.activity = (FragmentActivity) activity;
            fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Runs before subclass field initializers, so fields assigned here must not also have
            // initializers.
            initViews(view);
        }


        protected void initViews(View view) {
        }

    }
}
