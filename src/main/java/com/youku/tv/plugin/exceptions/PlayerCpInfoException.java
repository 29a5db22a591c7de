package com.youku.tv.plugin.exceptions;

import java.io.IOException;

/**
 * A failed play-info request: code 100 may be retried, 110 may not.
 */
public class PlayerCpInfoException extends IOException {
    private final int code;

    public PlayerCpInfoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
