/*
 * Produces a new TempFileManager, with its own empty file list, on every getFileManager call.
 */
package com.hpplay.happyplay;

public class TempFileManagerFactory {
    private TempFileManagerFactory(HttpServer session) {
    }

    TempFileManagerFactory(HttpServer session, byte marker) {
        this(session);
    }

    public TempFileManager getFileManager() {
        return new TempFileManager();
    }
}
