/*
 * Builds, shows and returns preconfigured bottom-style dialogs from resource ids and a shared
 * button callback. Each method constructs the dialog and sets the message only when its resource
 * id is non-zero. It then sets the button labels and calls show() before focusing a button and
 * attaching the callback and cancel flag. Any exception along the way is logged and the method
 * returns null, so callers must null-check the result.
 */
package com.tv.ui.widget.dialog;

import android.content.Context;

import com.tv.R;
import com.youku.util.log.Logger;

/**
 *  Dialog factory
 */
public class DialogFactory {

    private static String TAG = DialogFactory.class.getSimpleName();

    /**
     * Non-cancelable select dialog using the default select layout; it passes -1 to focusButton
     * and sets no result code.
     */
    public static ThreeButtonDialog showSelectDialog(Context context, final int messageRes, final int positiveTextRes, final int negativeTextRes, final int neutralTextRes, final MessageDialog.ButtonCallback callback) {
    	ThreeButtonDialog dialog = null;
    	try {
			dialog = new ThreeButtonDialog(context, R.style.BottomDialog, R.layout.dialog_select);
	    	if(messageRes != 0)dialog.setMessageResource(messageRes);
	    	dialog.setButtons(positiveTextRes, negativeTextRes, neutralTextRes);
	    	dialog.show();
	    	dialog.focusButton(-1);
	        dialog.setCallback(callback);
	        dialog.setCancelable(false);
		} catch (Exception e) {
			Logger.e(TAG, "ShowDialog SelectDialog exception");
			dialog = null;
		}
        return dialog;
    }

    /**
     * Same as the layout variant below, with the layout fixed to R.layout.dialog_select.
     */
    public static ThreeButtonDialog showCancelableSelectDialog(Context context, final int messageRes, final int positiveTextRes, final int negativeTextRes, final int neutralTextRes, final boolean cancelable, final int resultcode, final MessageDialog.ButtonCallback callback) {
        return showCancelableSelectDialogWithLayout(context, messageRes, positiveTextRes, negativeTextRes, neutralTextRes, cancelable, resultcode, R.layout.dialog_select, callback);
    }

    public static ThreeButtonDialog showCancelableSelectDialogWithLayout(Context context, final int messageRes, final int positiveTextRes, final int negativeTextRes, final int neutralTextRes, final boolean cancelable, final int resultcode, int layout, final MessageDialog.ButtonCallback callback) {
        ThreeButtonDialog dialog = null;
        try {
            dialog = new ThreeButtonDialog(context, R.style.BottomDialog, layout);
            if(messageRes != 0)dialog.setMessageResource(messageRes);
            dialog.setButtons(positiveTextRes, negativeTextRes, neutralTextRes);
            dialog.show();
            // resultcode is used twice: here to pick the initially focused button, and below as
            // the dialog's stored result code.
            dialog.focusButton(resultcode);
            dialog.setCallback(callback);
            dialog.setCancelable(cancelable);
            dialog.setResultCode(resultcode);
        } catch (Exception e) {
            Logger.e(TAG, "ShowDialog SelectDialog exception");
            dialog = null;
        }
        return dialog;
    }

    /**
     * Single-button variant: only the positive label is passed, with 0 for the other two. The QR
     * image is loaded last because loadQrCode needs the views that VipPromptDialog.onCreate looks
     * up, and show() triggers onCreate.
     */
    public static VipPromptDialog showVipPromptDialog (Context context, final String messageStr, final String qrCodeUrl, final int positiveTextRes, final boolean cancelable, final MessageDialog.ButtonCallback callback) {
        VipPromptDialog dialog = null;
        try {
            dialog = new VipPromptDialog(context, R.style.BottomDialog, R.layout.dialog_vip_prompt);
            dialog.setMessage(messageStr);
            dialog.setButtons(positiveTextRes, 0, 0);
            dialog.show();
            dialog.focusButton(-1);
            dialog.setCallback(callback);
            dialog.setCancelable(cancelable);
            dialog.loadQrCode(qrCodeUrl);
        } catch (Exception e) {
            Logger.e(TAG, "ShowDialog SelectDialog exception");
            dialog = null;
        }
        return dialog;
    }
}
