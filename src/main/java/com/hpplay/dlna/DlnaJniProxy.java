package com.hpplay.dlna;

public class DlnaJniProxy {
    static {
        // Loaded once when the class initialises; a missing library makes the class unusable.
        System.loadLibrary("lebodlna-jni");
    }

    public static native boolean enableLogPrint(boolean flag);

    public static native boolean responseGenaEvent(int socketFd, String uuid,
                                                   String body);

    /**
     * The int argument is not used; null strings become empty before reaching native code.
     */
    public static    boolean responseGenaEvent(int socketFd, String uuid, String body, int jammer) {
        if (uuid == null) {
            uuid = "";
        }

        if (body == null) {
            body = "";
        }

        return responseGenaEvent(socketFd, uuid, body);
    }


    public static native int startMediaRender(String name,
                                              String physical_address);

    /**
     * Same null-to-empty handling as above; the int argument is not used.
     */
    public static int startMediaRender(String name,
                                              String physical_address, int jammer) {

        if (name == null) {
            name = "";
        }

        if (physical_address == null) {
            physical_address = "";
        }

        return startMediaRender(name, physical_address);
    }

    public static native int stopMediaRender();
}
