package com.tv.ui.widget;

/**
 * Action listener of the login or register dialog. This will notify user's actions.
 */
public interface LoginActionListener {
    /**
     * Called when the user confirms merging local data into the account.
     */
    void onAccepted();

    void onRejected();

    void onDeferred();
}
