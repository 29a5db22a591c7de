/*
 * Supplies one MultiOfferFragment per offer to a fragment-state pager, pairing offer i with
 * placementNames[i] and the shared token. Created fragments are cached by position and handed back
 * only while they are neither added nor being removed. Destroyed pages are also removed from their
 * fragment manager, and every page is reported as changed so the pager rebuilds it.
 */
package com.elderix.sdk.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import android.view.ViewGroup;

import com.elderix.sdk.device.SoftCache;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.MultiOfferDelegate;

import java.util.ArrayList;

public class OfferPagerAdapter extends FragmentStatePagerAdapter
{
  private AdData currentOffer = null;
  private ArrayList<AdData> offers = null;
  private String[] placementNames = null;
  public int selectedPosition = 0;

  private String token = null;
  private SoftCache<Integer, Fragment> fragmentCache = new SoftCache();

  public OfferPagerAdapter(FragmentManager fm, MultiOfferDelegate delegate, ArrayList<AdData> o, String[] placementNames, String token)
  {
    super(fm);
    setOffers(o);
    this.placementNames = placementNames;
    this.token = token;
  }

  public Fragment getItem(int i)
  {
    Fragment fragment = null;
    Fragment cached = (Fragment)this.fragmentCache.get(Integer.valueOf(i));
    // A cached fragment that is still attached or on its way out cannot be shown again. In that
    // case a fresh fragment is made and replaces it in the cache.
    if (cached != null && !cached.isAdded() && !cached.isRemoving())
    {
      fragment = (Fragment)this.fragmentCache.get(Integer.valueOf(i));
    }
    else
    {
      this.currentOffer = ((AdData)this.offers.get(i));

      MultiOfferFragment offerFragment = new MultiOfferFragment();
      fragment = offerFragment;
      // placementNames needs at least as many entries as the offer list, or this index lookup
      // fails.
      offerFragment.setOfferArguments(this.currentOffer, this.placementNames[i], i, this.token);

      this.fragmentCache.put(Integer.valueOf(i), fragment);
    }

    return fragment;
  }

  public int getCount()
  {
    return this.offers.size();
  }

  public void setOffers(ArrayList<AdData> o)
  {
    // Copies the list, so later changes to the caller's list do not change getCount, and null
    // gives an empty pager. The cache is reset because its positions belonged to the old offers.
    if (o != null)
      this.offers = ((ArrayList)o.clone());
    else
      this.offers = new ArrayList();
    this.fragmentCache = new SoftCache();
  }

  public void destroyItem(ViewGroup container, int position, Object object)
  {
    super.destroyItem(container, position, object);
    // After the base class teardown, the fragment is also removed from its own manager in a
    // separate committed transaction.
    FragmentTransaction trans = ((Fragment)object).getFragmentManager().beginTransaction();
    trans.remove((Fragment)object);
    trans.commit();
  }

  // POSITION_NONE: pages are always recreated
  public int getItemPosition(Object object)
  {
    return -2;
  }
}
