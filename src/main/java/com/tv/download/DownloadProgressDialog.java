/*
 * Shows a full-screen dialog with a title, a progress wheel and a back button. The title, the
 * starting progress and the back listener are only stored by their setters and are applied when
 * onCreate binds the views, so they must be set before the dialog is first shown. Progress calls
 * made after that go straight to the wheel.
 */
package com.tv.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tv.R;

public class DownloadProgressDialog extends Dialog {

    private String title;
    private int progressPercent;
    private Button backButton;
    private View.OnClickListener backListener;

    private ProgressWheel progressWheel;
    private TextView titleView;

    public DownloadProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_download_progress);

        Window window = getWindow();
        // Dialog windows wrap their content by default, so the window is stretched to fill the
        // screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        bindViews();

    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.progress_title);
        titleView.setText(title);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // A stored value of 0 or anything above 100 leaves the wheel at its own starting state.
        if (progressPercent > 0 && progressPercent <= 100) {
            progressWheel.setProgressPercent(progressPercent);
        }

        backButton = (Button) findViewById(R.id.progress_back);
        backButton.setOnClickListener(backListener);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }

    /**
     * Unlike setProgress, this passes any value through unchecked and does not store it, so a call
     * made before onCreate is lost.
     */
    public void updateProgress(int percent) {
        if (null != progressWheel) {
            progressWheel.setProgressPercent(percent);
        }
    }

    /**
     * Out-of-range values are ignored; valid ones are stored so they survive until the views
     * exist.
     */
    public void setProgress(int percent) {
        if (percent > 0 && percent <= 100) {
            progressPercent = percent;
            if (null != progressWheel) {
                progressWheel.setProgressPercent(progressPercent);
            }
        }
    }
}
