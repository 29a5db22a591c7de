package com.torrobex.sdk;

import com.elderix.sdk.model.AdData;

/**
 * An ad handed out for an entry of a list placement.
 */
public class AdItem {
    private final AdData ad;
    private final String slotId;
    private final int position;

    public AdItem(AdData ad, String slotId, int position) {
        this.ad = ad;
        this.slotId = slotId;
        this.position = position;
    }

    public AdData getAd() {
        return this.ad;
    }

    public String getSlotId() {
        return this.slotId;
    }

    public int getPosition() {
        return this.position;
    }
}
