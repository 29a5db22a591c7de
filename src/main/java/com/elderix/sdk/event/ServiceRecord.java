package com.elderix.sdk.event;

import java.util.Locale;

/**
 * Keys of the "props" object of a reported event.
 */
public enum ServiceRecord {
    AD_LIST_REF,
    TOTAL_FILE_SIZE,
    USER_TAGS,
    ADID,
    TEMPLATE,
    PLACEMENT,
    TOKEN,
    PLACE,
    ACTION,
    SOURCE,
    HASH,
    NATIVE_KEY,
    CREATIVE_ID,
    SCREEN_URL,
    REGION,
    DURATION,
    PERCENT,
    NETWORK_TYPE,
    OPERATOR,
    FREE_STORAGE,
    LIFECYCLE_IMPRESSIONS,
    PLACEMENTS,
    ;

    /**
     * The wire key is the lower-cased name, for example AD_LIST_REF gives "ad_list_ref".
     */
    public static String keyOf(ServiceRecord key) {
        return key.toString().toLowerCase(Locale.ROOT);
    }
}
