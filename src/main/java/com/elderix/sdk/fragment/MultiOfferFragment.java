/*
 * Hosts one offer page of a swipeable multi-offer screen. Arguments stored by setOfferArguments
 * are read back in onCreateView, which builds an ad presenter through the card factory for the
 * offer's format and places it in a RelativeLayout with a mask image on top. The page registers a
 * playback listener with the activity's delegate under its own index. That listener, along with
 * onResume and onPause, shows and resumes the presenter only while currentIndex equals this page's
 * index. Pages other than the selected one attach their presenter after a delay posted on the
 * handler, and ad callbacks become AdManager tracking calls.
 */
package com.elderix.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.layout.BitmapCache;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.BaseLayout.AspectRatio;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.card.BaseAdView;
import com.elderix.sdk.card.CardFactoryRegistry;
import com.elderix.sdk.card.CardFactory;
import com.elderix.sdk.MultiOfferDelegate;
import com.torrobex.sdk.PlaybackEvents;
import com.torrobex.sdk.SplashAdActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MultiOfferFragment extends Fragment
{
  /**
   * Holds the built layout weakly, so a later onCreateView can return the same view while it is
   * still alive without the fragment keeping it from being collected.
   */
  private WeakReference<RelativeLayout> layoutRef = null;

  protected BaseAdView adPresenter = null;
  protected Handler handler = null;
  protected ScreenLayout config = null;
  protected BitmapCache resourceManager = null;
  protected AspectRatio ratio = AspectRatio.RATIO_178;
  protected AdData profile = null;
  protected String placement = null;
  protected String adKey = null;
  protected String token = null;
  /**
   * index is this page's zero-based position taken from the arguments. currentIndex is the
   * selected page as reported by the delegate and onPageSelected. Comparing the two decides
   * whether this page may play.
   */
  protected int index = 0;
  protected int currentIndex = 0;

  protected MultiOfferDelegate multiOfferDelegate = null;

  private LayoutRunnable pendingRunnable = null;

  /**
   * Registered with the delegate under this page's index in readArguments. Back, home and stop
   * hide and pause the presenter whichever page is selected, and the null checks cover pages whose
   * arguments failed to load.
   */
  private PlaybackEvents presenterListener = new PlaybackEvents()
  {
    @Override
    public boolean onBackPressed()
    {
      if (MultiOfferFragment.this.adPresenter != null)
      {
        MultiOfferFragment.this.adPresenter.hide();
        MultiOfferFragment.this.adPresenter.pause();
      }
      return false;
    }

    @Override
    public boolean onHomePressed()
    {
      if (MultiOfferFragment.this.adPresenter != null)
      {
        MultiOfferFragment.this.adPresenter.hide();
        MultiOfferFragment.this.adPresenter.pause();
      }
      return false;
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStop()
    {
      if (MultiOfferFragment.this.adPresenter != null)
      {
        MultiOfferFragment.this.adPresenter.hide();
        MultiOfferFragment.this.adPresenter.pause();
      }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
      // When the scroll state reaches 0, only the page whose index matches the selected one shows
      // and resumes its presenter.
      if (state == 0)
      {
        if (MultiOfferFragment.this.currentIndex == MultiOfferFragment.this.index && MultiOfferFragment.this.adPresenter != null)
        {
          MultiOfferFragment.this.adPresenter.show();
          MultiOfferFragment.this.adPresenter.resume();
        }
      }
    }

    @Override
    public void onPageSelected(int newIndex)
    {
      MultiOfferFragment.this.currentIndex = newIndex;
    }
  };

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // Created on the thread running onAttach; it later carries the delayed LayoutRunnable posts.
      this.handler = new Handler();
      this.config = ScreenLayout.getInstance(activity);
      this.resourceManager = BitmapCache.getInstance(activity);
      this.ratio = this.config.getAspectRatio();

      // For any other activity type this cast throws, and the catch swallows it.
      // multiOfferDelegate then stays null, so listener registration and dismiss are skipped.
      this.multiOfferDelegate = ((SplashAdActivity)activity).getMultiOfferDelegate();
    }
    catch (Exception e)
    {
    }
  }

  public void setOfferArguments(AdData profile, String placement, int index, String token)
  {
    // Builds a key that is new on each call, of the form placement_millis_index. For example,
    // placement "home" with index 2 gives "home_", then the current time in milliseconds, then
    // "_2".
    String adKey = String.format("%s_%d_%d", new Object[] { placement, Long.valueOf(System.currentTimeMillis()), Integer.valueOf(index) });
    Bundle bundle = new Bundle();
    // The profile travels as its string form, which readArguments parses with JSONObject. That
    // string must therefore be valid JSON or the page loads nothing.
    bundle.putString("profile", profile.toString());
    bundle.putString("placement", placement);
    bundle.putString("adkey", adKey);
    bundle.putInt("index", index);
    bundle.putString("token", token);
    setArguments(bundle);
  }

  private void createPresenter()
  {
    // Each onCreateView reruns readArguments, so this guard makes later calls reuse the first
    // presenter instead of building another.
    if (this.adPresenter == null)
    {
      CardFactory.AdCallback callback = new CardFactory.AdCallback()
      {

        @Override
        public void onImpression()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.IMPRESSION);
        }

        @Override
        public void onViewable()
        {

        }

        @Override
        public void onClick()
        {
          // A click sends two events in this order: CLICK_TRACKING first, then CLICK.
          MultiOfferFragment.this.trackEvent(AdEventType.CLICK_TRACKING);
          MultiOfferFragment.this.trackEvent(AdEventType.CLICK);
        }

        @Override
        public void onMute()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.MUTE);
        }

        @Override
        public void onUnmute()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.UNMUTE);
        }

        @Override
        public void onReplay()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.REPLAY);
        }

        @Override
        public void onDismiss()
        {
          // Dismissal is left to the delegate; without one the callback does nothing.
          if (MultiOfferFragment.this.multiOfferDelegate != null)
            MultiOfferFragment.this.multiOfferDelegate.dismiss();
        }

        @Override
        public void onLandingOpened()
        {

        }

        @Override
        public void onVideoStart()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.START);
        }

        @Override
        public void onFirstQuartile()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.FIRST_QUARTILE);
        }

        @Override
        public void onMidpoint()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.MIDPOINT);
        }

        @Override
        public void onThirdQuartile()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.THIRD_QUARTILE);
        }

        @Override
        public void onComplete()
        {
          MultiOfferFragment.this.trackEvent(AdEventType.COMPLETE);
        }

        @Override
        public void onLandingClosed()
        {

        }

        @Override
        public void onFullscreenEnter()
        {

        }

        @Override
        public void onFullscreenExit()
        {

        }

        @Override
        public void onSizeChanged(int width, int height)
        {

        }
      };
      // The factory is chosen by the offer's own format, while the presenter is always created in
      // MULTIOFFER mode.
      this.adPresenter = CardFactoryRegistry.getFactory(this.profile.getFormat()).create(getActivity(), AdFormat.MULTIOFFER, this.profile, callback);
      this.adPresenter.setTrackingUrl(this.placement);
      this.adPresenter.setLandingUrl(this.token);
      // The presenter receives a one-based position, so the first page shows 1.
      this.adPresenter.setDisplayIndex(this.index + 1);
    }
  }

  private boolean readArguments()
  {
    Bundle bundle = getArguments();
    if (bundle != null)
    {
      try
      {
        // A parse failure or an unreadable bundle falls into the catch, and the method returns
        // false with adPresenter still null.
        this.profile = AdData.fromJson(new JSONObject(bundle.getString("profile")));
        this.placement = bundle.getString("placement");
        this.adKey = bundle.getString("adkey");
        this.index = bundle.getInt("index");
        this.token = bundle.getString("token");

        if (this.multiOfferDelegate != null)
        {
          // Registration happens before the null checks below. A page with an incomplete profile
          // therefore still receives scroll and selection callbacks and keeps currentIndex in
          // step.
          this.multiOfferDelegate.registerListener(this.index, this.presenterListener);
          this.currentIndex = this.multiOfferDelegate.getCurrentIndex();
        }

        // token is not checked here; a null token is passed on to the presenter and to tracking.
        if ((this.profile == null) || (this.placement == null) || (this.adKey == null))
        {
          return false;
        }

        createPresenter();

        return true;
      }
      catch (Exception e)
      {
      }
    }

    return false;
  }

  private RelativeLayout createLayout()
  {
    // Fills the parent in both directions, narrowed by the same side margin on the left and the
    // right.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
    params.leftMargin = this.config.getSize(ScreenLayout.SizeKey.SO_BD_SIDE_MG);
    params.rightMargin = this.config.getSize(ScreenLayout.SizeKey.SO_BD_SIDE_MG);
    RelativeLayout layout = new RelativeLayout(getActivity());
    layout.setLayoutParams(params);

    return layout;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Runs on every view creation; createPresenter's own guard stops this from making a second
    // presenter.
    readArguments();

    // A layout still held from an earlier view creation is reused, together with the presenter
    // views already inside it.
    RelativeLayout layout = this.layoutRef == null ? null : (RelativeLayout)this.layoutRef.get();
    if (layout == null)
    {
      layout = createLayout();
      // Drops an attach still waiting for an earlier layout before a new one is scheduled for this
      // layout.
      if (this.pendingRunnable != null)
        this.handler.removeCallbacks(this.pendingRunnable);
      this.pendingRunnable = new LayoutRunnable(layout);
      // pages away from the current one attach their ad later, 500 ms per page of distance
      if (this.currentIndex != this.index) {
        // The wait grows with distance from the selected page. With currentIndex 0, a page at
        // index 1 waits 500 ms and a page at index 3 waits 1500 ms.
        long delay = Math.abs(this.currentIndex - this.index) * 500L;
        this.handler.postDelayed(this.pendingRunnable, delay);
      }
      else
        attachPresenter(layout);

      this.layoutRef = new WeakReference(layout);
    }
    else
    {
      // A reused layout may still sit in the previous container. It is detached first because
      // Android refuses to add a view that already has a parent.
      ViewParent parent = layout.getParent();
      if ((parent != null) && ((parent instanceof ViewGroup)))
        ((ViewGroup)parent).removeView(layout);
    }
    return layout;
  }

  private void attachPresenter(RelativeLayout layout)
  {
    if (this.adPresenter == null)
      return;
    try
    {
      // The presenter fills the layout first and the mask is added afterwards, so the mask is
      // drawn above the ad content. Any failure in either step is swallowed, leaving the page
      // empty.
      this.adPresenter.onLayout(layout);

      addMaskView(layout);
    }
    catch (Exception e)
    {
    }
  }

  private boolean isWideRatio()
  {
    // Only the 1.67 and 1.78 ratios count as wide; every other ratio gets the full background
    // mask.
    return (this.ratio == AspectRatio.RATIO_167) || (this.ratio == AspectRatio.RATIO_178);
  }

  private void addMaskView(RelativeLayout layout)
  {
    // The mask size comes from the MO_BD_W and MO_BD_H entries of the layout config.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.config.getSize(ScreenLayout.SizeKey.MO_BD_W), this.config.getSize(ScreenLayout.SizeKey.MO_BD_H));
    lp.addRule(14);

    Drawable drawable = null;
    if (isWideRatio())
    {
      // Wide ratios add a second placement rule and use the bottom mask image. Other ratios keep
      // only the first rule and use the full mask image.
      lp.addRule(12);
      drawable = this.resourceManager.loadDrawable("mask_bottom_.9.png");
    }
    else {
      drawable = this.resourceManager.loadDrawable("bg_mask.9.png");
    }
    ImageView ivMask = new ImageView(getActivity());
    ivMask.setScaleType(ImageView.ScaleType.FIT_XY);
    ivMask.setLayoutParams(lp);
    ivMask.setImageDrawable(drawable);

    layout.addView(ivMask);
  }

  private void trackEvent(AdEventType event)
  {
    // Events are dropped when no profile was read.
    if (this.profile == null)
      return;
    // The index is sent one-based, matching setDisplayIndex, along with this instance's adKey and
    // the fixed value "*".
    AdManager.getInstance((Context)getActivity()).trackEvent(this.profile.getId(), this.index + 1, this.placement, this.adKey, "*", this.token, event, this.profile);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // readArguments failing leaves adPresenter null, so it is checked here.
    if (this.currentIndex == this.index && this.adPresenter != null)
    {
      this.adPresenter.show();
      this.adPresenter.resume();
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Mirrors onResume: only the page matching currentIndex hides and pauses here.
    if (this.index == this.currentIndex && this.adPresenter != null)
    {
      this.adPresenter.hide();
      this.adPresenter.pause();
    }
  }

  /**
   * Deferred attach that onCreateView posts for pages away from the selected one.
   */
  class LayoutRunnable
          implements Runnable
  {
    private RelativeLayout layout = null;

    public LayoutRunnable(RelativeLayout layout)
    {
      this.layout = layout;
    }

    @Override
    public void run()
    {
      // The fragment may already be detached when the post runs; in that case nothing is attached.
      if ((MultiOfferFragment.this.getActivity() == null) || (this.layout == null))
        return;
      MultiOfferFragment.this.attachPresenter(this.layout);
    }
  }
}
