/*
 * Stand-in for JAQException of Alibaba's JAQ security SDK (com.alibaba.wireless.security.jaq), which is
 * not served: the checked error of a failed verification, with the SDK's error code.
 */
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {

    private final int errorCode;

    public JAQException(int errorCode) {
        super("JAQ error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
