/*
 * Shows a custom toast built from the youku_toast layout, centred on screen, and only while the
 * given activity is neither finishing nor destroyed. The second method adds a PlayEpisodeItem
 * check on the episode type before handing off to the first.
 */
package com.youku.tv.player.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.tv.player.R;
import com.youku.tv.player.mode.PlayEpisodeItem;

public class ToastUtils {

    public static void showToast(Activity activity, String message, int duration) {
        if (activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()) {
            // Inflation, view setup and show all sit in one try block that catches Throwable, so
            // any failure is only printed and never reaches the caller.
            try {
                View toastRoot = LayoutInflater.from(activity).inflate(R.layout.youku_toast, (ViewGroup) activity.findViewById(R.id.toast));
                ((TextView) toastRoot.findViewById(R.id.toastText)).setText(message);
                Toast toast = new Toast(activity);
                toast.setDuration(duration);
                toast.setView(toastRoot);
                // The toast is centred, then shifted 220 pixels down along the y axis.
                toast.setGravity(Gravity.CENTER, 0, 220);
                toast.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToastIfAllowed(int episodeType, Activity activity, String message, int duration) {
        if (activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && PlayEpisodeItem.canShowToast(episodeType)) {
            showToast(activity, message, duration);
        }
    }
}
