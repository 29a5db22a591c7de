/*
 * Stand-in for CryptoKeys of Alibaba's UT analytics SDK (com.ut.mini), which is not served. The SDK's
 * own content key is not in the project, so none is made up: each install gets a random key on first
 * use, kept in the app's private preferences (in memory only while there is no context yet).
 */
package com.ut.mini.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class CryptoKeys {

    private static final String PREFS = "ut_crypto_keys";
    private static final String CONTENT_KEY = "content_key";
    private static final int KEY_LENGTH = 16;

    private static byte[] contentKey;
    private static boolean stored;

    public static synchronized byte[] getContentKey() {
        if (contentKey != null && stored) {
            return contentKey;
        }
        Context context = SdkContext.getInstance().getContext();
        SharedPreferences prefs = context == null ? null
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String kept = prefs == null ? null : prefs.getString(CONTENT_KEY, null);
        if (kept != null) {
            contentKey = Base64.decode(kept, Base64.NO_WRAP);
            stored = true;
            return contentKey;
        }
        if (contentKey == null) {
            contentKey = new byte[KEY_LENGTH];
            new SecureRandom().nextBytes(contentKey);
        }
        // Without a context the key lives in memory until a later call can store it.
        if (prefs != null) {
            prefs.edit().putString(CONTENT_KEY, Base64.encodeToString(contentKey, Base64.NO_WRAP)).commit();
            stored = true;
        }
        return contentKey;
    }
}
