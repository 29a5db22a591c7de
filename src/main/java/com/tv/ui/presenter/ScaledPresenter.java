/*
 * A basic card presenter whose cards grow by a factor of 1.16 on focus and have a fixed size taken
 * from the px595 and px400 dimension resources. Gaining focus also sets the same factor in the
 * view's focus_end_scale tag.
 */
package com.tv.ui.presenter;

import android.content.Context;
import android.view.View;

import com.tv.R;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.widget.FocusHelper;

public class ScaledPresenter extends CardBasicPresenter {

    public ScaledPresenter() {
        // The focus helper is set in the constructor, so each instance has its own scale effect.
        focusHelper = new FocusHelper.FocusScaleEffect(1, false, 1.16f);
    }


    @Override
    protected void onItemFocusChanged(View view, DisplayItem item, boolean hasFocus) {
        if (hasFocus && view != null) {
            // The tag is written only on gaining focus and is left in place when focus is lost.
            view.setTag(R.id.focus_end_scale, 1.16f);//set zoom
        }
    }

    @Override
    public int getCardHeight(Context context, Object o) {
        // Both dimensions come from resources and do not depend on o.
        return context.getResources().getDimensionPixelOffset(R.dimen.px400);
    }

    @Override
    public int getCardWidth(Context context, Object o) {
        return context.getResources().getDimensionPixelOffset(R.dimen.px595);
    }
}
