/*
 * Maps an integer code to a message string resource, up to three button-label resources, a
 * cancelable flag and sometimes a default click callback, then passes them to DialogFactory, which
 * shows and returns a ThreeButtonDialog. Each case of the switch fills only the slots it needs and
 * leaves the rest at their initial values. Codes with no case fall to a retry/cancel
 * server-exception prompt. createMessageDialog skips the code table and shows caller-supplied
 * title and message text with a single confirm button.
 */
package com.tv.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.ui.widget.dialog.DialogFactory;
import com.tv.ui.widget.dialog.MessageDialog.ButtonCallback;
import com.tv.ui.widget.dialog.ThreeButtonDialog;

/**
 * Builds the prompt dialogs shown for error and confirmation codes.
 **/
public class ErrorDialogHelper {

    private static final String TAG = ErrorDialogHelper.class.getSimpleName();
    /**
     * Public and mutable; its value 101 selects the network-exception prompt, with retry on the
     * left and cancel in the middle slot.
     */
    public static int defaultErrorCode = 101;

    /**
     * The caller's errorCallback is not always the one used: codes 110 and 200 always replace it,
     * and code 100 fills it in only when the caller passes null.
     */
    public static ThreeButtonDialog createErrorDialog(final Activity activity, int code, ButtonCallback errorCallback) {
        // Button ids not set by a case stay 0 and reach DialogFactory as 0.
        int msgId = 0, left = 0, right = 0, middle = 0;
        // Passed through unchanged to DialogFactory; stays -1 for every code except 200, which
        // sets -2.
        int result = -1;

        // Only codes 700, 222 and 200 leave this true; every other case, including the default,
        // sets it to false.
        boolean cancelable = true;
        switch (code) {
            // The negative codes from -202 to -100 share one shape: their own message, a single
            // confirm button on the left, and no cancelling.
            case -202:
                msgId = R.string.player_error_f202;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case -112:
                msgId = R.string.player_error_f112;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case -107:
                msgId = R.string.player_error_f107;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case -106:
                msgId = R.string.player_error_f106;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case -105:
                msgId = R.string.player_error_f105;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case -104:
                msgId = R.string.player_error_f104;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case -102:
                msgId = R.string.player_error_f102;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case -101:
                msgId = R.string.player_error_f101;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case -100:
                msgId = R.string.player_error_f100;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            // Clear-play-history confirmation with confirm on the left and cancel on the right.
            case 600:
                msgId = R.string.dialog_msg_clear_playhistory;
                try {
                    msgId = R.string.dialog_msg_clear_playhistory;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                left = R.string.lib_ensure;
                right = R.string.lib_cancel;
                cancelable = false;
                break;
            // The confirm button sits in the right slot. The default callback reacts only to
            // BUTTON_POSITIVE, by finishing the activity directly; a callback supplied by the
            // caller is kept as it is.
            case 100:
                msgId = R.string.dialog_msg_no_network;
                right = R.string.lib_ensure;
                cancelable = false;
                if (errorCallback == null) {
                    errorCallback = new ButtonCallback() {
                        @Override
                        public void onButtonClick(int resultCode) {
                            switch (resultCode) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    activity.finish();
                                    break;
                            }
                        }
                    };
                }
                break;
            // Same message and button as code 100, but the caller's callback is always discarded.
            // The replacement reacts only to BUTTON_NEGATIVE, closing the activity through
            // TvApplication.finishActivity.
            case 110:
                msgId = R.string.dialog_msg_no_network;
                right = R.string.lib_ensure;
                cancelable = false;
                errorCallback = new ButtonCallback() {
                    @Override
                    public void onButtonClick(int resultCode) {
                        switch (resultCode) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                TvApplication.finishActivity(activity);
                                break;
                        }
                    }
                };
                break;
            // Same message and button as codes 100 and 110, but the caller's callback passes
            // through untouched, including null.
            case 199:
                msgId = R.string.dialog_msg_no_network;
                right = R.string.lib_ensure;
                cancelable = false;
                break;
            // Codes 101 and 201 place their second button in the middle slot rather than the
            // right.
            case 101:
                msgId = R.string.dialog_msg_network_exception;
                left = R.string.lib_retry;
                middle = R.string.lib_cancel;
                cancelable = false;
                break;
            // Codes 196 and 198 differ only in the right label: cancel here, exit for 198.
            case 196:
                msgId = R.string.dialog_msg_server_timeout;
                left = R.string.lib_retry;
                right = R.string.lib_cancel;
                cancelable = false;
                break;
            case 198:
                msgId = R.string.dialog_msg_server_timeout;
                left = R.string.lib_retry;
                right = R.string.lib_exit;
                cancelable = false;
                break;
            // Ticket prompt; it is one of the three codes that stay cancelable.
            case 700:
                msgId = R.string.use_ticket_msg;
                left = R.string.use_ticket_ensure;
                right = R.string.use_ticket_cancle;
                break;
            case 288:
                msgId = R.string.dialog_msg_login_again;
                left = R.string.lib_login_again;
                right = R.string.lib_exit;
                cancelable = false;
                break;
            // Exit question. It is the only case that sets result to -2, it stays cancelable, and
            // it always replaces the callback with one that finishes the activity on
            // BUTTON_POSITIVE.
            case 200:
                result = -2;
                msgId = R.string.dialog_msg_ask_exit;
                left = R.string.lib_ensure;
                right = R.string.lib_cancel;
                errorCallback = new ButtonCallback() {
                    @Override
                    public void onButtonClick(int resultCode) {
                        switch (resultCode) {
                            case DialogInterface.BUTTON_POSITIVE:
                                TvApplication.finishActivity(activity);
                                break;
                        }
                    }

                };
                break;
            // Logout confirmation; it keeps the caller's callback and stays cancelable.
            case 222:
                msgId = R.string.lib_confirm_login_out;
                left = R.string.lib_ensure;
                right = R.string.lib_cancel;
                break;
            case 201:
                msgId = R.string.dialog_msg_network_exception;
                left = R.string.lib_retry;
                middle = R.string.lib_exit;
                cancelable = false;
                break;
            case 300:
                msgId = R.string.dialog_msg_player_timeout;
                left = R.string.lib_retry;
                right = R.string.lib_cancel;
                cancelable = false;
                break;
            case 400:
                msgId = R.string.dialog_msg_server_exception;
                left = R.string.lib_retry;
                right = R.string.lib_cancel ;
                cancelable = false;
                break;
            case 401:
                msgId = R.string.player_server_exception;
                left = R.string.lib_retry;
                right = R.string.lib_cancel;
                cancelable = false;
                break;
            case 500:
                msgId = R.string.dialog_msg_player_exit;
                left = R.string.lib_ensure;
                right = R.string.lib_cancel;
                cancelable = false;
                break;
            case 188:
                msgId = R.string.dialog_msg_user_pay;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            case 801:
                msgId = R.string.player_live_video_not_started;
                left = R.string.lib_retry;
                right = R.string.lib_cancel;
                cancelable = false;
                break;
            // Only a right-hand exit button is set; the left and middle slots stay 0.
            case 802:
                msgId = R.string.player_live_video_finished;
                right = R.string.lib_exit;
                cancelable = false;
                break;
            case 301:
                msgId = R.string.dialog_msg_player_retry_failed;
                left = R.string.lib_ensure;
                cancelable = false;
                break;
            // Any unlisted code gets the same message and buttons as 401. For example, code 999
            // yields the player-server-exception text with retry and cancel.
            default:
                msgId = R.string.player_server_exception;
                left = R.string.lib_retry;
                right = R.string.lib_cancel;
                cancelable = false;
                break;
        }
        // The argument order fixes which label lands in which slot, so left, right and middle must
        // stay in this order.
        return DialogFactory.showCancelableSelectDialog(activity, msgId,
                        left, right, middle, cancelable, result, errorCallback
        );
    }

    /**
     * Takes literal title and message strings rather than resource ids. It always uses a single
     * lib_ensure button and forwards the callback with no default filled in.
     */
    public static ThreeButtonDialog createMessageDialog(final Activity activity,
                                                        String title, String message,
                                                        boolean cancelable,
                                                        ButtonCallback errorCallback) {
        return DialogFactory.showVipPromptDialog(activity, title, message,
                R.string.lib_ensure, cancelable, errorCallback);
    }
}
