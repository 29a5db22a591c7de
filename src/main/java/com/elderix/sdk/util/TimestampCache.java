/*
 * Decides whether an ad source was shown too recently for a placement, and records show times.
 * isRecent finds the placement's source through AppContext. It takes the placement's interval from
 * the ad config, or the source's interval when that is zero, and compares the last recorded time
 * against it. Times are kept under a source-and-placement key and a source-only key. They are read
 * lazily from AppContext into an in-memory map, and recordTimestamp writes to both.
 */
package com.elderix.sdk.util;

import android.content.Context;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.model.AdInfo;

import java.util.HashMap;
import java.util.Map;

public class TimestampCache
{
  private Context context = null;
  private AppContext config = null;
  private Map<String, Long> timestamps = new HashMap();

  public TimestampCache(Context c, AppContext config)
  {
    this.context = c;
    this.config = config;
  }

  /**
   * The first read of a key loads it from AppContext, or uses 0 without one, and caches it, so
   * later reads of that key stay in memory. synchronized keeps the check and the insert together.
   */
  private synchronized long loadTimestamp(String key)
  {
    if (!this.timestamps.containsKey(key)) {
      long ts = 0L;
      if (this.config != null)
        ts = this.config.getTimestamp(key);
      this.timestamps.put(key, Long.valueOf(ts));

      return ts;
    }

    return ((Long)this.timestamps.get(key)).longValue();
  }

  public boolean isRecent(String placement)
  {
    boolean isRecent = false;
    // With capping disabled, nothing counts as recent.
    if ((this.config != null) && (this.config.isCappingDisabled()))
      return isRecent;
    // A missing placement or missing source id is treated as recent.
    if (StringUtils2.isEmpty(placement))
      return true;
    AdInfo info = findAdInfo(placement);
    String sourceId = null;
    if (info != null)
      sourceId = info.getSourceId();
    if (StringUtils2.isEmpty(sourceId))
      return true;
    long delay = lookupDelay(sourceId, placement);
    if (delay != 0L) {
      // The pair key is tried first and the source-only key second; source "s" with placement "p"
      // gives "s-p", then "s". With a delay of 60000 ms and a stored time 30000 ms ago, 30000 <
      // 60000, so the result is true.
      String sourcePlacementKey = buildKey(sourceId, placement);
      long timestamp = loadTimestamp(sourcePlacementKey);
      if (timestamp <= 0L) {
        String sourceKey = placementKey(sourceId);
        timestamp = loadTimestamp(sourceKey);
        if (timestamp <= 0L)
          return isRecent;
      }
      // abs means a stored time in the future also counts by its distance from now.
      return Math.abs(System.currentTimeMillis() - timestamp) < delay;
    }

    return isRecent;
  }

  public void recordTimestamp(String placement, long now)
  {
    AdInfo info = findAdInfo(placement);
    String adId = null;
    if (info != null)
      adId = info.getSourceId();
    if ((this.config == null) || (StringUtils2.isEmpty(adId)) || (StringUtils2.isEmpty(placement))) {
      return;
    }
    AdConfig2 cfg = AdManager.getInstance(this.context).getAdConfig();
    if ((cfg == null) || (cfg.getPlacementSettings() == null))
      return;
    // Each key is written only when its own interval is non-zero: the pair key for the placement
    // interval, the source key for the source interval.
    long placementDelay = cfg.getPlacementInterval(placement);
    if (placementDelay != 0L) {
      String sourcePlacementKey = buildKey(adId, placement);
      storeTimestamp(sourcePlacementKey, now);
    }

    long adIdDelay = cfg.getSourceInterval(adId);
    if (adIdDelay != 0L) {
      String sourceKey = buildKey(adId, null);
      storeTimestamp(sourceKey, now);
    }
  }

  private void storeTimestamp(String key, long now) {
    this.timestamps.put(key, Long.valueOf(now));
    // Keeps the in-memory map and AppContext in step, so a later loadTimestamp gets the same value
    // from either.
    this.config.saveTimestamp(key, now);
  }

  private long lookupDelay(String sourceId, String placement) {
    if (this.config == null)
      return 0L;
    AdConfig2 cfg = AdManager.getInstance(this.context).getAdConfig();
    if (cfg != null) {
      long delay = cfg.getPlacementInterval(placement);
      // The placement interval wins; the source interval is used only when the placement has none.
      if (delay == 0L)
        delay = cfg.getSourceInterval(sourceId);
      return delay;
    }
    return 0L;
  }

  private AdInfo findAdInfo(String placement) {
    return this.config.getAdInfo(placement);
  }

  private String placementKey(String placement) {
    return buildKey(placement, null);
  }

  private String buildKey(String sourceId, String placement) {
    // A null placement gives the bare source id; otherwise the key is source-placement.
    return placement != null ? sourceId + "-" + placement : sourceId;
  }
}
