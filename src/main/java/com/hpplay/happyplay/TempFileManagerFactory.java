package com.hpplay.happyplay;

public class TempFileManagerFactory {
    private TempFileManagerFactory(Session session) {
    }

    TempFileManagerFactory(Session session, byte marker) {
        // The session and marker are not kept; each call to getFileManager returns a new, empty
        // manager.
        this(session);
    }

    public TempFileManager getFileManager() {
        return new TempFileManager();
    }
}
