/*
 * Stand-in for UTAnalytics of Alibaba's UT analytics SDK (com.ut.mini), which is not served. Analytics
 * upload is not rebuilt: it only keeps the signed-in account that later events would be tagged with.
 */
package com.ut.mini;

public class UTAnalytics {

    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private String userNick;
    private String userId;

    private UTAnalytics() {
    }

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the account the events belong to; empty values mean no one is signed in.
     */
    public synchronized void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }
}
