/*
 * A full-screen dialog that shows a fixed first-launch layout and closes on the first key event it
 * receives.
 */
package com.tv.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tv.R;

public class FirstLaunchDialog extends Dialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        ViewGroup view = (ViewGroup) View.inflate(getContext(), R.layout.dialog_first_launch, null);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public FirstLaunchDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down or up and from any key, dismisses the dialog and is reported as
        // consumed, so no key reaches the views; an exception from dismiss is printed rather than
        // thrown.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
