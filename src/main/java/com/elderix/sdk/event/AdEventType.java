package com.elderix.sdk.event;

import java.util.Locale;

/**
 * What happened to an ad. The ordinal travels in Bundles under "ad_event_type", so the order is
 * part of the protocol between sender and handler.
 */
public enum AdEventType {
    IMPRESSION,
    CLICK,
    CLICK_TRACKING,
    MUTE,
    UNMUTE,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    SKIP,
    REPLAY,
    VIDEO_VIEW,
    CLOSE,
    ENGAGE,
    ;

    /**
     * The action name reported for the event, for example FIRST_QUARTILE gives "first_quartile".
     */
    public static String toActionName(AdEventType type) {
        return type != null ? type.toString().toLowerCase(Locale.ROOT) : "none";
    }
}
