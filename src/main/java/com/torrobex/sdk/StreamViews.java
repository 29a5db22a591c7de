package com.torrobex.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The list entry cards of each list helper by position; only those in the visible range are
 * kept active.
 */
public class StreamViews {
    private static final Map<String, TreeMap<Integer, StreamAdView>> views = new HashMap<String, TreeMap<Integer, StreamAdView>>();
    private static final Map<String, int[]> ranges = new HashMap<String, int[]>();

    public static synchronized void put(String helperKey, int position, StreamAdView view) {
        TreeMap<Integer, StreamAdView> map = views.get(helperKey);
        if (map == null) {
            map = new TreeMap<Integer, StreamAdView>();
            views.put(helperKey, map);
        }
        map.put(Integer.valueOf(position), view);
    }

    /**
     * Cards that left the visible range are deactivated.
     */
    public static synchronized void updateRange(Context context, String helperKey, int start, int end) {
        ranges.put(helperKey, new int[]{start, end});
        TreeMap<Integer, StreamAdView> map = views.get(helperKey);
        if (map == null) {
            return;
        }
        for (Map.Entry<Integer, StreamAdView> entry : map.entrySet()) {
            int position = entry.getKey().intValue();
            if (position < start || position > end) {
                entry.getValue().deactivate();
            }
        }
    }

    /**
     * The cards in the range, in position order; null when the helper has none.
     */
    public static synchronized List<StreamAdView> getViews(Context context, String helperKey, int start, int end) {
        TreeMap<Integer, StreamAdView> map = views.get(helperKey);
        if (map == null || start > end) {
            return null;
        }
        return new ArrayList<StreamAdView>(map.subMap(Integer.valueOf(start), true, Integer.valueOf(end), true).values());
    }
}
