/*
 * Shows short bottom-centred toasts with a custom layout and can cancel the last one shown. Each
 * call builds a fresh Toast, and the field keeps only the most recent one.
 */
package com.youku.tv.rotate.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.tv.rotate.R;

public class RotateToast {
    private Context mContext;

    private Toast   toast;

    public RotateToast(Context context) {
        this.mContext = context;
    }

    /**
     * Null context or empty text makes this a no-op. The toast is placed 140 px above the bottom.
     * Any Throwable during inflation or display is only printed, so callers never see an
     * exception.
     */
    public void showToast(String value) {
        try {
            if (mContext != null && !TextUtils.isEmpty(value)) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.rotate_toast, null);
                TextView text = (TextView) layout.findViewById(R.id.toast_text);
                text.setText(value);
                toast = new Toast(mContext);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 140);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
