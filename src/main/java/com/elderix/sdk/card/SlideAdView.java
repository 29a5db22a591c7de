/*
 * Extends the image ad with a horizontal strip of pages that slides left one step at a time while
 * cross-fading the outgoing and incoming pages. buildPages gathers an optional header page, one
 * page per icon, title and description asset triple, and a duplicate of the first page;
 * buildPageStrip then lays them out, and both must run before show. Each slideTask run animates
 * the first page's left margin from currentOffset by slideStep, and its end callback advances the
 * counters and posts the next run after switchDelay. hide removes the pending run and cancels the
 * running animation without letting it reschedule.
 */
package com.elderix.sdk.card;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.device.ViewUtils;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.ScalableImageView;

import java.util.ArrayList;
import java.util.List;

public class SlideAdView extends ImageAdView {
	/**
	 * Entry i of these three arrays together names the icon, title and description assets of one
	 * content page, so the arrays must keep the same length.
	 */
	protected static AdData.AssetType[] iconTypes = new AdData.AssetType[] {AdData.AssetType.ICON2, AdData.AssetType.ICON3, AdData.AssetType.ICON4};	
	protected static AdData.AssetType[] titleTypes = new AdData.AssetType[] {AdData.AssetType.TITLE2, AdData.AssetType.TITLE3, AdData.AssetType.TITLE4};
	protected static AdData.AssetType[] descTypes = new AdData.AssetType[] {AdData.AssetType.DESC2, AdData.AssetType.DESC3, AdData.AssetType.DESC4};
	
	/**
	 * Delay in milliseconds before each slide; animationDuration is the length in milliseconds of
	 * both the slide and the cross-fade.
	 */
	protected long switchDelay = 1000;
	protected int animationDuration = 2000;
	/**
	 * currentIndex is the page now shown and currentOffset the total pixels slid so far;
	 * slideStep, the width of one slide, stays 0 unless set elsewhere, and with 0 the strip does
	 * not move.
	 */
	protected int currentIndex = 0;
	protected int currentOffset = 0;
	protected int slideStep = 0;
	
	protected ImageButton nextButton = null;
	protected List<RelativeLayout> pages = null;
	protected LinearLayout pageStrip = null;
	
	protected Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			if(SlideAdView.this.activity != null) {
				// Only the first child is animated: moving its left margin shifts every later page
				// in the horizontal strip with it.
				final View currentPage = pageStrip.getChildAt(0);				
				currentPage.clearAnimation();
				SlideAnimation animation = new SlideAnimation((RelativeLayout)currentPage, slideStep, currentOffset, animationDuration);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						fadeBetween(currentIndex, currentIndex+1);						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {						
						// Example with slideStep 300 and pages A, B, C and a copy of A: each end
						// adds 1 to currentIndex and 300 to currentOffset, giving 1/300 then
						// 2/600; after the third slide currentIndex+1 equals 4, so the first
						// page's margin snaps back to 0 and both counters reset, swapping the copy
						// of A at -900 for the identical A at 0.
						currentIndex++;
						currentOffset += slideStep;
						if(currentIndex+1 == pages.size()) {
							((LinearLayout.LayoutParams)currentPage.getLayoutParams()).leftMargin = 0;
							currentIndex = 0;
							currentOffset = 0;
							currentPage.requestLayout();
							currentPage.invalidate();
						}
						handler.postDelayed(SlideAdView.this.slideTask, switchDelay);
					}
				});
				
				pageStrip.startAnimation(animation);
			}			
		}
	};
	
	public SlideAdView(Activity activity, AdFormat adType, AdData adData, CardFactory.AdCallback adCallback) {
		super(activity, adType, adData, adCallback);
	}
	
	@Override
	public boolean show() {
		if(!super.show()) {
			return false;			
		}
		
		// Needs buildPageStrip to have run first; with one page or none there is nothing to slide,
		// so no task is scheduled.
		if(pageStrip.getChildCount() > 1) {
			handler.postDelayed(slideTask, switchDelay);			
		}
		
		return true;
	}

	@Override
	public boolean hide() {
		if(!super.hide()) {
			return false;			
		}
		
		if(activity != null) {
			if(pageStrip.getChildCount() > 1) {
				handler.removeCallbacks(slideTask);
				Animation running = pageStrip.getAnimation();
				if(running != null) {
					// The listener is dropped before clearAnimation because clearing a started
					// animation fires onAnimationEnd, which would post slideTask again right after
					// it was removed.
					running.setAnimationListener(null);
					pageStrip.clearAnimation();
				}
			}	
		}
		
		return true;
	}
	
	protected void fadeBetween(int current, int next) {
		final View currentView = pageStrip.getChildAt(current);
		final View nextView = pageStrip.getChildAt(next);
		
		// The outgoing page fades to 0 over animationDuration and gets alpha 1 back when the fade
		// ends, so it is fully visible when the strip wraps round to it.
		ViewPropertyAnimator.animate(currentView).alpha(0f).setDuration(animationDuration).setListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {}
			
			@Override
			public void onAnimationCancel(Animator animator) {}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				ViewHelper.setAlpha(currentView, 1.0f);
			}
			
			@Override
			public void onAnimationStart(Animator animator) {}
		}).start();	
		
		// The incoming page starts invisible and fades in over the same duration; next is at most
		// the last index because the strip resets once currentIndex+1 reaches the page count.
		ViewHelper.setAlpha(nextView, 0.0f);
		ViewPropertyAnimator.animate(nextView).alpha(1.0f).setDuration(animationDuration).start();	
	}
	
	protected RelativeLayout createPageLayout(final int width, final int height) {
		RelativeLayout page;
		
		LinearLayout.LayoutParams pageLayoutParam = new LinearLayout.LayoutParams(width, height);
		page = new RelativeLayout(activity);
		page.setLayoutParams(pageLayoutParam);
		
		return page;
	}
	
	protected TextView createTitleView(AdData.AssetType txtTitle, final int width, final int height, final int leftMargin, final int verticalAnchorId, final int horizontalAnchorId, final int widthBound, final int heightBound) {
		TextView title = null;		
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(width, height);
		textLayoutParams.leftMargin = leftMargin;				
		// Placed below the sibling with id verticalAnchorId and right of the one with id
		// horizontalAnchorId, so both ids must belong to views in the same RelativeLayout.
		textLayoutParams.addRule(RelativeLayout.BELOW, verticalAnchorId);
		textLayoutParams.addRule(RelativeLayout.RIGHT_OF, horizontalAnchorId);
		
		title = new TextView(activity);
		title.setPadding(0, 0, 0, 0);
		ViewUtils.setupTextView(title, 0, ((AdData.ElementStyle)adData.getAsset(txtTitle)).getText(), widthBound, heightBound, textLayoutParams, true, true, 2);
		
		return title;
	}
	
	protected TextView createDescView(AdData.AssetType txtDesc, final int width, final int height, final int verticalAnchorId, final int horizontalAnchorId, final int widthBound, final int heightBound) {
		TextView desc = null;		
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(width, height);
		textLayoutParams.leftMargin = horizontalAnchorId;				
		textLayoutParams.addRule(RelativeLayout.ALIGN_TOP, verticalAnchorId);
		textLayoutParams.addRule(RelativeLayout.RIGHT_OF, verticalAnchorId);
		
		desc = new TextView(activity);
		desc.setPadding(0, 0, 0, 0);
		ViewUtils.setupTextView(desc, 0x00001003, ((AdData.ElementStyle)adData.getAsset(txtDesc)).getText(), widthBound, heightBound, textLayoutParams, true, true, 0);
		
		return desc;
	}
	
	protected ImageView createIconView(AdData.AssetType icon, final int width, final int height, final int leftMargin) {
		ImageView iconView = null;
		
		RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
		iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconViewLayoutParams.leftMargin = leftMargin;			
		
		iconView = new ImageView(activity);		
		iconView.setLayoutParams(iconViewLayoutParams);
		// A fixed id lets sibling text views in the same page reference the icon in their
		// RelativeLayout rules.
		iconView.setId(0x00001002);
		loadImage(icon, iconView);
		
		return iconView;
	}

	@Override
	protected ImageButton createCloseButton(final int closerWidth, final int closerHeight, final String btnClosePath, final String btnCloseSelPath) {
	
		ImageButton sdkCloseButton = null;
		
		if(adType == AdFormat.VIEW) {
			sdkCloseButton = null;
		}else{
			RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(closerWidth, closerHeight);
			closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	

			sdkCloseButton = new ImageButton(activity);
			sdkCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
			sdkCloseButton.setLayoutParams(closeBtnLayoutParams);
			
			sdkCloseButton.setBackgroundDrawable(imageLoader.loadDrawable(btnClosePath));
			sdkCloseButton.setOnTouchListener(ViewUtils.createTouchListener(imageLoader.loadDrawable(btnCloseSelPath), imageLoader.loadDrawable(btnClosePath)));
			
			sdkCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(activity != null) {
						activity.onBackPressed();		
					}
				}
			});
		}
		return sdkCloseButton;
	}

	protected void buildPageStrip(final int width, final int height, final int horizontalAnchorId, final boolean reverseLayout, final int offset) {
		RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(width, height);
		// The horizontalAnchorId value is added as a rule with no anchor view, so it must be a
		// rule that needs none; reverseLayout decides whether offset becomes the left or the
		// bottom margin.
		lpParams.addRule(horizontalAnchorId);
		lpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		if(reverseLayout) {
			lpParams.leftMargin = offset;
		}else{
			lpParams.bottomMargin = offset;
		}
					
		pageStrip = new LinearLayout(activity);
		pageStrip.setLayoutParams(lpParams);		
		pageStrip.setOrientation(LinearLayout.HORIZONTAL);
		
		// Requires buildPages to have filled pages first; pages are added left to right in list
		// order.
		for(int i=0; i<pages.size(); ++i) {
			pageStrip.addView(pages.get(i));
		}
	}	

	protected ScalableImageView createImageView(final int width, final int height, final int alignRule, final boolean withImage, boolean alignTop, int heightOffset) {
		ScalableImageView imageView = null;
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
		adViewLayoutParams.addRule(alignRule);
		// The bottom margin is set only for a positive heightOffset; IMAGE1 is loaded only when
		// withImage is true and the click listener attached only when alignTop is true.
		if(heightOffset > 0) {
			adViewLayoutParams.bottomMargin = heightOffset;
		}
		imageView = createImageView(width, height, adViewLayoutParams);
		
		if(withImage) {
			loadImage(AdData.AssetType.IMAGE1, imageView);
		}
		
		if(alignTop) {
			imageView.setOnClickListener(this.clickListener);
		}
		
		return imageView;
	}

	protected ImageButton createNextButton(final int width, final int height, final int rightMargin, final int bottomMargin, final int alignRule, String btnNext, String btnNextSelected) {
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(width, height);
		if(rightMargin > 0) {
			buttonLayoutParams.rightMargin = rightMargin;
		}
		if(bottomMargin > 0) {
			buttonLayoutParams.bottomMargin = bottomMargin;
		}
		buttonLayoutParams.addRule(alignRule);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		ImageButton button = new ImageButton(activity);
		button.setId(0x00001000);		
		button.setLayoutParams(buttonLayoutParams);	
		button.setBackgroundDrawable(imageLoader.loadDrawable(btnNext));
		button.setOnTouchListener(ViewUtils.createTouchListener(imageLoader.loadDrawable(btnNextSelected), imageLoader.loadDrawable(btnNext)));
		button.setOnClickListener(this.clickListener);
		
		return button;
	}

	/**
	 * Both page builders return null here, so without overrides buildPages produces an empty list.
	 */
	protected RelativeLayout createHeaderPage() {
		return null;
	}

	protected RelativeLayout createContentPage(AdData.AssetType icon, AdData.AssetType txtTitle, AdData.AssetType txtDesc) { return null; }

	protected void buildPages() {
		this.pages = new ArrayList<RelativeLayout>();
		
		RelativeLayout headerPage = createHeaderPage();		
		// a second copy of the first page, appended last so the slide can wrap around
		RelativeLayout contentPage = null;
		
		if(headerPage != null) {
			pages.add(headerPage);
			// A separate instance is built because an Android view can have only one parent, so
			// one page object cannot appear twice in the strip; with no header, the first non-null
			// content page is built twice instead.
			contentPage = createHeaderPage();
		}
		
		boolean legalPage = false;		
		for(int i=0; i<iconTypes.length; ++i) {
			RelativeLayout page = createContentPage(iconTypes[i], titleTypes[i], descTypes[i]);
			
			if(page != null) {
				legalPage = true;
				pages.add(page);				
				if(contentPage == null) {
					contentPage = createContentPage(iconTypes[i], titleTypes[i], descTypes[i]);
				}
			}
		}
		
		// The wrap copy is added only when at least one content page exists. Example: header plus
		// ICON2 and ICON3 pages gives header, page2, page3, header copy; a header alone gives one
		// page, so show never slides.
		if(contentPage != null && legalPage) {
			pages.add(contentPage);
		}
	}
	
	protected class SlideAnimation extends Animation {
		private RelativeLayout targetView;
		private int stepWidth = 0;
		private int startOffset = 0;

		public SlideAnimation(RelativeLayout targetView, int stepWidth, int startOffset, int duration) {
			this.setDuration(duration);
			this.targetView = targetView;
			this.stepWidth = stepWidth;
			this.startOffset = startOffset;
			// Negating the accumulated offset turns it into a leftward margin, for example 300
			// slid pixels become a start margin of -300.
			if(this.startOffset != 0) {
				this.startOffset = -this.startOffset;
			}
		}
			
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Frames at interpolatedTime 1.0 are skipped, so the exact end margin comes from the
			// next run's start offset or the wrap reset. With stepWidth 300 and start -300, time
			// 0.5 gives -450.
			if(interpolatedTime < 1.0f) {
		        int offset = startOffset - (int)(stepWidth * interpolatedTime);
		        ((LinearLayout.LayoutParams)targetView.getLayoutParams()).leftMargin = offset;
		        targetView.requestLayout();
				targetView.invalidate();
			}		
		}
	}
}
