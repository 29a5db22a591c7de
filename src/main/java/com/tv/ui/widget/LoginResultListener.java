package com.tv.ui.widget;

/**
 * Result listener. When login or register success or fail, you can get the result.
 */
public interface LoginResultListener {
    /**
     * Called once a login or registration has completed.
     */
    void onSuccess();
    void onFailed();
}
