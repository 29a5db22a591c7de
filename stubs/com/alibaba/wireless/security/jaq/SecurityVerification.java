/*
 * Stand-in for SecurityVerification of Alibaba's JAQ security SDK (com.alibaba.wireless.security.jaq),
 * which is not served. The security service is not rebuilt: it has no device token to give, so every
 * verification fails with a JAQException, which the callers already handle (they sign in with an empty
 * token, which the server side is free to refuse).
 */
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityVerification {

    /** The SDK's error code for a security component that is not available. */
    private static final int ERROR_NOT_AVAILABLE = -1;

    private final Context context;

    public SecurityVerification(Context context) {
        this.context = context;
    }

    /**
     * Would return the security token for the given scene; here it always fails.
     */
    public String doJAQVerfificationSync(String extra, int timeoutSeconds) throws JAQException {
        throw new JAQException(ERROR_NOT_AVAILABLE);
    }
}
