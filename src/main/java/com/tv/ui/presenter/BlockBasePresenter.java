/*
 * Base for row presenters that hold an Activity. createRowViewHolder hands off to
 * createItemViewHolder, which returns null unless a subclass overrides it, and bindItem does
 * nothing here. ItemViewHolder is an abstract holder that also acts as a click and focus listener,
 * with an empty onItemClicked hook for subclasses.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BlockBasePresenter<VH extends CustomRowPresenter.RowViewHolder> extends CustomRowPresenter {
    protected Activity activity;

    @Override
    protected RowViewHolder createRowViewHolder(ViewGroup parent) {
        return createItemViewHolder(parent);
    }

    public BlockBasePresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void bindItem(RowViewHolder vh, Object obj) {
    }

    protected ItemViewHolder createItemViewHolder(ViewGroup parent) {
        return null;
    }

    public abstract class ItemViewHolder extends RowViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        public ItemViewHolder(final View view) {
            super(view);
        }

        protected void onItemClicked(View v){

        }
    }
}
