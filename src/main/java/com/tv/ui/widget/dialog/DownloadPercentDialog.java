/*
 * A full-screen download progress dialog with a title, a message, a progress wheel and two button
 * rows: a normal row with one positive button and a failed row with positive and negative buttons.
 * Callers set texts and listeners before the dialog is created, because initViews copies them into
 * the views only once, in onCreate; setMessage is the only setter that also updates a live view.
 * setFailed records the failed flag and calls updateButtons, which shows one row, hides the other
 * and moves focus to that row's positive button.
 */
package com.tv.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tv.R;
import com.tv.download.ProgressWheel;
import com.youku.util.log.Logger;

/**
 * Simple Dialog
 */
public class DownloadPercentDialog extends Dialog {
    private CharSequence title, message;
    private ProgressWheel progressWheel;
    private TextView messageView;
    private LinearLayout cancelLayout;
    private LinearLayout failedLayout;
    private CharSequence positiveText, failedPositiveText, failedNegativeText;
    private Button failedPositiveButton, failedNegativeButton, positiveButton;
    private View.OnClickListener positiveListener, failedPositiveListener, failedNegativeListener;
    private Context context;
    /**
     * Decides which button row is visible; it stays false until setFailed(true) is called.
     */
    private boolean failed = false;

    public DownloadPercentDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_wheel_percent_dialog_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is only stored here and is copied into its view once in initViews, so a call
        // after onCreate does not change what is shown.
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setDownloadPercent(int percent) {
        Logger.log("DownloadPercentDialog", "mProgressWheel, setDownloadPercent, percent = " + percent);
        // progressWheel is bound in initViews, so this must not be called before the dialog has
        // been created.
        progressWheel.setProgressPercent(percent);
    }

    public void setFailedButtons(CharSequence failedPositiveText, View.OnClickListener failedPositiveListener,
                                 CharSequence failedNegativeText, View.OnClickListener failedNegativeListener) {
        // These values are only stored and are applied to the buttons in initViews, so they must
        // be set before the dialog is first created.
        this.failedPositiveText = failedPositiveText;
        this.failedPositiveListener = failedPositiveListener;
        this.failedNegativeText = failedNegativeText;
        this.failedNegativeListener = failedNegativeListener;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
        // updateButtons checks each view for null, so a call before onCreate only records the
        // flag; initViews applies it later.
        updateButtons();
    }

    public void setPositiveButton(CharSequence positiveText, View.OnClickListener positiveListener) {
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
    }

    private void initViews() {
        ((TextView)findViewById(R.id.upgrade_title_txv)).setText(title);
        messageView = (TextView) findViewById(R.id.upgrade_message);
        progressWheel = (ProgressWheel) findViewById(R.id.progressbar);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_download_cancel);
        failedLayout = (LinearLayout) findViewById(R.id.ll_download_failed);
        messageView.setText(message);

        failedNegativeButton = (Button) findViewById(R.id.failed_negative_button);
        failedNegativeButton.setText(failedNegativeText);
        // All three buttons are made visible here, and updateButtons then shows or hides the whole
        // row each one belongs to.
        failedNegativeButton.setVisibility(View.VISIBLE);
        failedNegativeButton.setOnClickListener(failedNegativeListener);

        failedPositiveButton = (Button) findViewById(R.id.failed_positive_button);
        failedPositiveButton.setText(failedPositiveText);
        failedPositiveButton.setVisibility(View.VISIBLE);
        failedPositiveButton.setOnClickListener(failedPositiveListener);

        positiveButton = (Button) findViewById(R.id.positive_button);
        positiveButton.setText(positiveText);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(positiveListener);

        // Applies a failed flag that may have been set before the views existed.
        updateButtons();
    }

    private void updateButtons() {
        if (cancelLayout != null) {
            cancelLayout.setVisibility(failed ? View.GONE : View.VISIBLE);
        }
        if (failedLayout != null) {
            failedLayout.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        // Focus moves to the positive button of whichever row is visible, so D-pad focus lands
        // inside the row the user can see.
        if (failed) {
            if(failedPositiveButton != null) {
                failedPositiveButton.requestFocus();
            }
        } else {
            if (positiveButton != null) {
                positiveButton.requestFocus();
            }
        }
    }
}
