/*
 * Base dialog that, when finished, reports its own runtime class and a result object to a
 * ResultCallback and then dismisses itself.
 */
package com.tv.ui.widget.psddialog;

import android.app.Dialog;
import android.content.Context;

import com.tv.ui.widget.ResultCallback;

public class RouteDialog extends Dialog {

    protected ResultCallback callback;

    public RouteDialog(Context context, int theme, ResultCallback resultCallback) {
        super(context, theme);
        callback = resultCallback;
    }

    /**
     * Dismisses the dialog even when no callback was given.
     */
    public void finishWithResult(Object result) {
        if (callback != null) {
            callback.showDialog(this.getClass(), result);
        }
        dismiss();
    }

    public static enum StepType {
        quit, goNext, goBack, success, failed
    }


}
