/*
 * A full-screen MessageDialog whose three buttons share one click listener that reports which
 * button was pressed. setButtons registers the three text ids with the shared listener through the
 * parent's setters, so it must be called before the dialog is created. setCallback sets the
 * ButtonCallback. On a click, the listener maps the view to a DialogInterface.BUTTON_* code,
 * passes that code to the callback and then dismisses the dialog.
 */
package com.tv.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.youku.util.log.Logger;

public class ThreeButtonDialog extends MessageDialog {
    private static String TAG = ThreeButtonDialog.class.getSimpleName();


    /**
     * Copies of the ids passed to setButtons; the parent's fields hold the values that onCreate
     * actually uses.
     */
    private int positiveButtonTextId2, negativeButtonTextId2, neutralButtonTextId2;
    public ThreeButtonDialog(Context context, int theme, int layId) {
        super(context, theme, layId);
    }

    private ButtonCallback callback;
    private int result;
    /**
     * A text id of 0 leaves that button hidden, because the parent shows only buttons with a
     * non-zero id.
     */
    public void setButtons(int btnTxtRes1, int btnTxtRes2, int btnTxtRes3) {
        positiveButtonTextId2 = btnTxtRes1;
        negativeButtonTextId2 = btnTxtRes2;
        neutralButtonTextId2 = btnTxtRes3;
        setPositiveButton(positiveButtonTextId2,buttonClickListener);
        setNegativeButton(negativeButtonTextId2,buttonClickListener);
        setNeutralButton(neutralButtonTextId2,buttonClickListener);

    }
    public void setCallback(ButtonCallback cbk) {
        callback = cbk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the parent has inflated the layout and bound the buttons.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.log(TAG, "onClick v=" + v + " btnCallback=" + callback + " button1=" + positiveButton
                    + " button2=" + negativeButton + " button3=" + neutralButton);
            // Without a callback or a view, the callback step is skipped, but the dialog is still
            // dismissed below.
            if (callback != null && v != null) {
                try {
                    // The clicked view is matched by id. If it matches none of the three buttons,
                    // result keeps the code from the previous click, or 0 before any click.
                    if (positiveButton != null &&  v.getId() == positiveButton.getId()) {
                        result = DialogInterface.BUTTON_POSITIVE;
                    } else if (negativeButton != null && v.getId() == negativeButton.getId()) {
                        result = DialogInterface.BUTTON_NEGATIVE;
                    } else if (neutralButton != null && v.getId() == neutralButton.getId()) {
                        result = DialogInterface.BUTTON_NEUTRAL;
                    }
                    callback.onButtonClick(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Dismiss runs on every click, after the callback, and any Exception or Error it
            // throws is logged instead of propagated.
            try {
                dismiss();
                Logger.log(TAG, "dialog dismiss successd!!!");
            }catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG, "dialog dismiss has a exception===");
            }catch (Error e){
                e.printStackTrace();
                Logger.log(TAG, "dialog dismiss has a exception===");
            }
        }
    };
}
