package com.torrobex.sdk;

import com.elderix.sdk.model.AdData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a list placement mixes ads into the app's list: the first entry an ad may take, the gap
 * between two ads, and at most how many.
 */
public class StreamAdConfig {
    private final String[] placements;
    private final int firstPosition;
    private final int interval;
    private final int maxAds;

    public StreamAdConfig(String[] placements, int firstPosition, int interval, int maxAds) {
        this.placements = placements;
        this.firstPosition = firstPosition;
        this.interval = Math.max(1, interval);
        this.maxAds = maxAds;
    }

    public String[] getPlacements() {
        return this.placements;
    }

    public int getMaxAds() {
        return this.maxAds;
    }

    public PositionManager createPositionManager() {
        return new PositionManager(this.firstPosition, this.interval, this.maxAds);
    }

    /**
     * The app inserts an entry at a position and gives back its id, -1 when it did not.
     */
    public interface ItemListener {
        int insertAd(int position);
    }

    /**
     * As ItemListener, with the entry to insert.
     */
    public interface PositionListener {
        int insertAd(int position, StreamAdBase item);
    }

    /**
     * Where list ads come from: a placement and its ads so far.
     */
    public static class AdSource {
        private final String placement;
        private int served = 0;

        public AdSource(String placement) {
            this.placement = placement;
        }

        public void onServed() {
            this.served++;
        }

        @Override
        public String toString() {
            return "source[" + this.placement + "]served[" + this.served + "]";
        }
    }

    /**
     * Where an ad sits: placement, helper, request index, entry id and the ad count then.
     */
    public static class AdPosition {
        public final String placementId;
        public final String helperKey;
        public final int index;
        public final int id;
        public final int count;

        public AdPosition(String placementId, String helperKey, int index, int id, int count) {
            this.placementId = placementId;
            this.helperKey = helperKey;
            this.index = index;
            this.id = id;
            this.count = count;
        }
    }

    public static class AdItem {
        public final AdData ad;
        public final AdPosition position;

        public AdItem(AdData ad, AdPosition position) {
            this.ad = ad;
            this.position = position;
        }
    }

    /**
     * Gives each new ad the next free slot after the visible range: firstPosition, then every
     * interval entries, as long as fewer than maxAds are placed.
     */
    public static class PositionManager {
        private final int firstPosition;
        private final int interval;
        private final int maxAds;
        private final Map<Integer, String> placed = new LinkedHashMap<Integer, String>();
        private int firstVisible = 0;
        private int lastVisible = 0;
        private int nextPosition;

        public PositionManager(int firstPosition, int interval, int maxAds) {
            this.firstPosition = firstPosition;
            this.interval = interval;
            this.maxAds = maxAds;
            this.nextPosition = firstPosition;
        }

        public int getTargetPosition(AdRequest request) {
            if (this.maxAds > 0 && this.placed.size() >= this.maxAds) {
                return -1;
            }
            int position = this.nextPosition;
            while (position <= this.lastVisible) {
                position += this.interval;
            }
            return position;
        }

        public void markPlaced(String placementId, int id) {
            this.placed.put(Integer.valueOf(id), placementId);
        }

        public int getAdCount() {
            return this.placed.size();
        }

        /**
         * Moves the next slot one interval on.
         */
        public void update() {
            this.nextPosition = this.firstPosition + this.placed.size() * (this.interval + 1);
        }

        public int getFirstVisible() {
            return this.firstVisible;
        }

        public void setFirstVisible(int firstVisible) {
            this.firstVisible = firstVisible;
        }

        public int getLastVisible() {
            return this.lastVisible;
        }

        public void setLastVisible(int lastVisible) {
            this.lastVisible = lastVisible;
        }

        @Override
        public String toString() {
            return "visible[" + this.firstVisible + "," + this.lastVisible + "]placed[" + this.placed.size() + "]";
        }
    }
}
