/*
 * Looks up ads in two fixed buckets by placement and size. collectAds gathers the matches from
 * bucket A and then bucket B. refreshAds stops, destroys and drops, in both buckets, every ad that
 * does not match the given placement and size. Each bucket is a plain list scanned in order.
 */
package com.elderix.sdk.util;

import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdPool
{
  private String currentPlacement = null;
  private AdBucket bucketA = null;
  private AdBucket bucketB = null;
  private Map<String, WeakReference<AdView>> viewRefs = null;

  public AdPool()
  {
    // 8 sets only the initial size of each bucket's list, not a limit on how many ads it holds.
    this.bucketA = new AdBucket(8);
    this.bucketB = new AdBucket(8);

    this.viewRefs = new HashMap();
  }

  public List<Ad> collectAds(String placement, int width, int height) {
    List ads = new ArrayList();

    // A bucket with no matches returns null rather than an empty list, hence these checks. The
    // combined result is never null, only possibly empty.
    List adsA = this.bucketA.findAds(placement, width, height);
    if (adsA != null) {
      ads.addAll(adsA);
    }

    List adsB = this.bucketB.findAds(placement, width, height);
    if (adsB != null) {
      ads.addAll(adsB);
    }
    return ads;
  }

  public void refreshAds(String placement, int width, int height) {
    this.bucketA.expireAds(placement, width, height);
    this.bucketB.expireAds(placement, width, height);
  }

  public boolean matchesPlacement(AdView view) {
    return view.getPlacement().equals(this.currentPlacement);
  }

  class AdBucket
  {
    private int capacity = 0;

    private List<Ad> ads = null;

    public AdBucket(int capacity) {
      this.capacity = capacity;
      this.ads = new ArrayList(capacity);
    }

    /**
     * Ads that do not match are stopped, destroyed and removed from the list.
     */
    public void expireAds(String placement, int width, int height)
    {
      // Entries are removed through the iterator, which is what lets the list shrink during this
      // loop without a ConcurrentModificationException.
      Iterator iterator = this.ads.iterator();
      while (iterator.hasNext()) {
        Ad ad = (Ad)iterator.next();
        if (!ad.matches(placement, width, height)) {
          ad.stop();
          ad.destroy();
          iterator.remove();
        }
      }
    }

    public List<Ad> findAds(String placement, int width, int height)
    {
      // Stays null until the first match, so no list is allocated when nothing fits.
      List ads = null;
      for (int i = 0; i < this.ads.size(); i++) {
        Ad ad = (Ad)this.ads.get(i);
        if ((!ad.matches(placement, width, height)))
          continue;
        if (ads == null)
          ads = new ArrayList();
        ads.add(ad);
      }

      return ads;
    }
  }
}
