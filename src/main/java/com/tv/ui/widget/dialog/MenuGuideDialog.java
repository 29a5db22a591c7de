/*
 * A full-screen guide dialog that shows a fixed layout and closes on the first key event of any
 * kind.
 */
package com.tv.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tv.R;

public class MenuGuideDialog extends Dialog {

    private LinearLayout menuItemContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        ViewGroup viewGroup = (ViewGroup) View.inflate(getContext(), R.layout.dialog_menu_guide, null);
        menuItemContainer = (LinearLayout) viewGroup.findViewById(R.id.menu_item_container);
        setContentView(viewGroup);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public MenuGuideDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event dismisses the dialog and is consumed, so nothing inside the guide can
        // take focus or clicks; a failure in dismiss is printed and the event still counts as
        // handled.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
