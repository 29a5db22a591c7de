package com.torrobex.sdk;

import com.elderix.sdk.config.data.DeviceInfo;

/**
 * A request for an ad in a placement: which entry (index) and the space it gets.
 */
public class AdRequest {
    private final String placementId;
    private final int index;
    private final int width;
    private final int height;

    public AdRequest(String placementId, int index, int width, int height) {
        this.placementId = placementId;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public AdRequest(String placementId) {
        this(placementId, 1, -1, -1);
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public int getIndex() {
        return this.index;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    @Override
    public String toString() {
        return "AdRequest[" + this.placementId + "#" + this.index + " " + this.width + "x" + this.height + "]";
    }

    /**
     * What a page ad is loaded with: its placement and session, the tracking key, the page and the
     * display mode. The session key is used as the landing reference of events.
     */
    public static class AdRequestParams {
        private final String placement;
        private final String session;
        private final String trackingKey;
        private final int page;
        private final int mode;
        private DeviceInfo resourceLoader = null;

        public AdRequestParams(String placement, String session, String trackingKey, int page, int mode) {
            this.placement = placement;
            this.session = session;
            this.trackingKey = trackingKey;
            this.page = page;
            this.mode = mode;
        }

        public String getPlacement() {
            return this.placement;
        }

        public String getLandingUrl() {
            return this.session;
        }

        public int getPageIndex() {
            return this.page;
        }

        public int getMode() {
            return this.mode;
        }

        public String getTrackingKey() {
            return this.trackingKey;
        }

        /**
         * Element rules for the card; null when the host gives none.
         */
        public DeviceInfo getResourceLoader() {
            return this.resourceLoader;
        }

        public void setResourceLoader(DeviceInfo resourceLoader) {
            this.resourceLoader = resourceLoader;
        }
    }
}
