/*
 * Handles messages for RotateActivity while holding it only through a WeakReference, so queued
 * messages do not keep the activity reachable. Messages that arrive after the activity has been
 * collected are dropped. The exit-timeout code clears the activity's exit flag. The
 * previous-channel and next-channel codes both play the SubChannel carried in msg.obj. Exceptions
 * thrown during handling are printed and swallowed.
 */
package com.youku.tv.rotate.handler;

import android.os.Handler;
import android.os.Message;

import com.youku.util.log.Logger;
import com.youku.tv.rotate.consts.Constants;
import com.youku.tv.rotate.module.SubChannel;
import com.youku.tv.rotate.ui.activity.RotateActivity;

import java.lang.ref.WeakReference;

public class BaseHandler extends Handler {
    private static final String TAG = BaseHandler.class.getSimpleName();
    private WeakReference<RotateActivity> activityWeakReference;

    public BaseHandler(RotateActivity activity) {
        // The no-argument Handler super constructor binds to the current thread's Looper, so this
        // handler must be created on a thread that has one.
        activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.d(TAG, msg.toString());
        try {
            RotateActivity activity = activityWeakReference.get();
            if (activity == null) return;
            switch (msg.what) {
                case Constants.MSG_EXIT_TIMEOUT: {
                    activity.mIsExit = false;
                    break;
                }

                case Constants.MSG_TO_PREVIOUS_CHANNEL:
                    // msg.obj must be a SubChannel; any other type throws ClassCastException,
                    // which the catch below absorbs.
                    if (msg.obj != null) {
                        activity.playVideoBySubChannel((SubChannel) msg.obj);
                    }
                    break;

                case Constants.MSG_TO_NEXT_CHANNEL:
                    if (msg.obj != null) {
                        activity.playVideoBySubChannel((SubChannel) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
