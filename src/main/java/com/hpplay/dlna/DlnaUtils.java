package com.hpplay.dlna;

import java.util.Locale;

/**
 * Time formats of the AVTransport service and the media kind of a pushed item.
 */
public class DlnaUtils {

    /**
     * Milliseconds as "hh:mm:ss"; negative values give "00:00:00".
     */
    public static String formatTimeFromMSInt(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A seek target "h:mm:ss" or "h:mm:ss.fff" (REL_TIME) in milliseconds.
     */
    public static int parseSeekTime(String target) {
        String[] parts = target.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (int) Math.round(seconds * 1000);
    }

    public static boolean isAudioItem(DlnaMediaModel model) {
        return isKind(model, "audio");
    }

    public static boolean isVideoItem(DlnaMediaModel model) {
        return isKind(model, "video");
    }

    public static boolean isImageItem(DlnaMediaModel model) {
        return isKind(model, "image");
    }

    // The upnp:class decides ("object.item.audioItem..."), then the MIME type in protocolInfo.
    private static boolean isKind(DlnaMediaModel model, String kind) {
        if (model == null) {
            return false;
        }
        if (model.objectClass.length() > 0) {
            return model.objectClass.contains(kind + "Item");
        }
        String[] fields = model.protocolInfo.split(":");
        return fields.length > 2 && fields[2].startsWith(kind + "/");
    }
}
