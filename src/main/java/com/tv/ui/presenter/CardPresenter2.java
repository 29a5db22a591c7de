/*
 * Binds DisplayItem data into Leanback card views for a TV grid. onCreateViewHolder inflates a
 * layout, wraps it in the nested CardViewHolder and attaches focus handling. onBindViewHolder then
 * fills the title, corner badges, poster, hints, subtitle, description, value, foreground image
 * and icon, and onUnbindViewHolder cancels the Glide loads on the image views it knows. Card size
 * is shared presenter state: cardWidth and cardHeight are overwritten by any item that carries its
 * own size and are then reused for later items without one. The poster goes through postLoadImage,
 * which defers loading during key navigation, and then loadImage, whose listener retries a failed
 * URL once.
 */
package com.tv.ui.presenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.tv.R;
import com.tv.KeyNavigationHelper;
import com.tv.TvApplication;
import com.tv.config.AppSettings;
import com.tv.database.PlayHistory;
import com.tv.service.PlayHistoryService;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.HighlightUtils;
import com.tv.ui.view.HintTextView;
import com.tv.ui.widget.ItemTextView;
import com.tv.ui.widget.FocusHelper.DefaultFocusHelper;
import com.tv.ui.widget.FocusHelper.FocusEffect;
import com.youku.util.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Presenter whose holders are its own inner CardViewHolder; the methods here cast the holder and
 * the item to those types, so it must only be given DisplayItem objects.
 */
public class CardPresenter2 extends CardPresenter {
    private static final String TAG = CardPresenter2.class.getSimpleName();

    /**
     * Focus effect attached to each card view when it is created; setting it to null makes
     * onCreateViewHolder skip attaching one.
     */
    protected FocusEffect focusHelper = new DefaultFocusHelper(1, false);
    public int index = 0;

    /**
     * Placeholder drawable used by loadImage; onCreateViewHolder replaces it with a build-specific
     * background, so this default only applies before the first holder is created.
     */
    public int itemBgRes = R.drawable.item_bg_default;

    /**
     * A single listener instance shared by every card view this presenter creates; it reads the
     * bound item back from the view's view_item tag.
     */
    ItemFocusListener focusListener = new ItemFocusListener();

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
    	// The choice depends only on the build flag, so resetting it on every holder creation
    	// yields the same value each time.
    	if (AppSettings.isCibnBuild()){
    		itemBgRes = R.drawable.cibn_it_bg;
    	} else {
    		itemBgRes = R.drawable.youku_it_bg;

    	}
        // Goes through createViewHolder so an override of it or of getLayoutId still gets the
        // focus listener and effect below; the cast requires any override to return this class's
        // CardViewHolder.
        CardViewHolder holder = (CardViewHolder)createViewHolder(parent);
        
        View view = holder.view;
        view.setOnFocusChangeListener(focusListener);

        if (focusHelper != null)
        	focusHelper.attach(view);
        return holder;
    }

    /**
     * Inflates getLayoutId() without attaching it to the parent, and makes the root focusable so
     * D-pad focus can land on the card.
     */
    public Presenter.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(getLayoutId(), parent, false);
        v.setFocusable(true);
        Presenter.ViewHolder viewHolder = new CardViewHolder(v);

        return viewHolder;
    }

    /**
     * Layout hook; child ids looked up in CardViewHolder that this layout lacks leave the matching
     * fields null.
     */
    public int getLayoutId() {
        return R.layout.card_view_base;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Views are recycled, so the scale tags, any running animation and a key listener left
        // from the previous item are cleared before the new item is bound.
        CardViewHolder holder = (CardViewHolder) viewHolder;
        viewHolder.view.setTag(R.id.focus_start_scale, null);
        viewHolder.view.setTag(R.id.focus_end_scale, null);
        viewHolder.view.clearAnimation();
        viewHolder.view.setOnKeyListener(null);
        // Marks the holder as holding live data; onUnbindViewHolder sets it back to false.
        holder.bound = true;

        DisplayItem _item = (DisplayItem)item;
        Logger.debug(TAG, "clearAnimation:title:" + _item.title + "--animation:" + holder.view.getAnimation());
        
        if (_item.stat != null) {
        }

        updateViewId(holder,_item);
        
        // Only a positive width and height on the item replace the presenter-wide card size, and
        // that size then persists for later items that carry none.
        if (_item.height > 0 && _item.width >0) {
            cardWidth = _item.width;
            cardHeight = _item.height;
        }
        // Stored so ItemFocusListener can recover the item from the view when focus changes.
        holder.view.setTag(R.id.view_item, item);

        // Highlight segments come from the item's highlighting field; the result may be null, in
        // which case the plain title is used below.
        CharSequence titleSpan = HighlightUtils.buildHighlightedText(_item.title, HighlightUtils.splitSegments(_item.title, _item.highlighting));
        if (holder.titleText != null) {
        	if (_item.ui_type != null) {
        		// Only "right" changes the alignment here; "center", any other value and a missing
        		// ui_type all centre the title horizontally.
        		if ("center".equals(_item.ui_type.align())) {
        			holder.titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            	} else if ("right".equals(_item.ui_type.align())) {
            		holder.titleText.setGravity(Gravity.RIGHT);
            	} else {
            		holder.titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            	}
        	} else {
        		holder.titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        	}
        	
            // An empty title collapses the view with GONE so it takes no space.
            if (!TextUtils.isEmpty(_item.title)) {
            	holder.titleText.setText(Html.fromHtml(_item.title));
            	holder.titleText.setVisibility(View.VISIBLE);
            } else {
            	holder.titleText.setText("");
            	holder.titleText.setVisibility(View.GONE);
            }
            holder.titleText.requestLayout();

            // This later assignment is the text that stays on screen: the highlighted span when
            // one was built, otherwise the raw title.
            if (titleSpan == null) {
                holder.titleText.setText(_item.title);
            } else {
                holder.titleText.setText(titleSpan);
            }
            if (holder.titleLayout != null) {
                setTitleVisibility(holder, _item);
            }
        }
        
        // The card text gets the same highlighted or raw title as titleText.
        if (holder.cardText != null) {
        	if (titleSpan == null) {
                holder.cardText.setText(_item.title);
            } else {
            	holder.cardText.setText(titleSpan);
            }
        }

        // Items styled "movie" still load their corner badges but keep them INVISIBLE, so they
        // hold their layout space without showing.
        boolean need_hidden = false;
        if (_item.ui_type != null && _item.ui_type.style() != null && _item.ui_type.style().equals("movie")) {
            need_hidden = true;
        }
        
        if (holder.titleText != null) {
        	holder.titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.titleText.requestLayout();
        }

        if(holder.leftTopImage != null) {
            // The badge is capped to the card size only once one is known; a zero width or height
            // means none has been set yet.
            if(cardHeight != 0 && cardWidth != 0) {
                holder.leftTopImage.setMaxWidth(cardWidth);
                holder.leftTopImage.setMaxHeight(cardHeight);
            }
            
            // A badge is shown only when its URL is non-empty; otherwise GONE removes it from the
            // layout.
            if (_item.images != null && _item.images.left_top_corner() != null && !TextUtils.isEmpty(_item.images.left_top_corner().url)) {
                String imgUrl = _item.images.left_top_corner().url;
                Glide.with(holder.leftTopImage.getContext())
                        .load(imgUrl)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.leftTopImage);
                if (need_hidden) {
                    holder.leftTopImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.leftTopImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.leftTopImage.setVisibility(View.GONE);
            }
        }

        if(holder.rightTopImage != null) {
            if(cardHeight != 0 && cardWidth != 0) {
                holder.rightTopImage.setMaxWidth(cardWidth);
                holder.rightTopImage.setMaxHeight(cardHeight);
            }
            if (_item.images != null && _item.images.right_top_corner() != null && !TextUtils.isEmpty(_item.images.right_top_corner().url)) {
                String imgUrl = _item.images.right_top_corner().url;

                Glide.with(holder.poster.getContext())
                        .load(imgUrl)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.rightTopImage);
                if (need_hidden) {
                    holder.rightTopImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.rightTopImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.rightTopImage.setVisibility(View.GONE);
            }
        }

        if(holder.leftBottomImage != null) {
            if(cardHeight != 0 && cardWidth != 0) {
                holder.leftBottomImage.setMaxWidth(cardWidth);
                holder.leftBottomImage.setMaxHeight(cardHeight);
            }
            if (_item.images != null && _item.images.left_bottom_corner() != null && !TextUtils.isEmpty(_item.images.left_bottom_corner().url)) {
                String imgUrl = _item.images.left_bottom_corner().url;
                Glide.with(holder.poster.getContext())
                        .load(imgUrl)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.leftBottomImage);
                if (need_hidden) {
                    holder.leftBottomImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.leftBottomImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.leftBottomImage.setVisibility(View.GONE);
            }
        }
        
        if(holder.poster != null) {
            ViewGroup.LayoutParams params = holder.poster.getLayoutParams();
            
            // Poster size, worked: with no item size, cardWidth 200, cardHeight 120 and ui_type w
            // 2 and h 1, the poster becomes 400 by 120; an item's own size is used as is, without
            // the multipliers.
            if (_item.height > 0 && _item.width > 0) {
                params.width = _item.width;
                params.height = _item.height;
            } else if (cardHeight != 0 && cardWidth != 0){
                params.width = cardWidth;
                params.height = cardHeight;

                if (_item.ui_type != null) {
                    int rate_w = _item.ui_type.w();
                    int rate_h = _item.ui_type.h();

                    // Multipliers apply only when both are positive, so a zero in either keeps the
                    // single-cell size.
                    if (rate_w > 0 && rate_h > 0) {
                        params.width *= rate_w;
                        params.height *= rate_h;
                    }
                }
                
            }
            
            // Cards wider than a fifth of the screen start-align their text: on a 1920 px wide
            // screen the cutoff is 384, so a 400 px poster gets START and a 200 px poster gets
            // CENTER.
            int screen_width = holder.poster.getResources().getDisplayMetrics().widthPixels;
            	if(holder.cardText != null){

            		if(params.width > screen_width /5){
            			holder.cardText.setGravity(Gravity.START);
            		}else{
            			holder.cardText.setGravity(Gravity.CENTER);
            		}
            	}
            
            
            // Only a null URL skips loading; the default getPosterUrl returns an empty string, not
            // null, when the item has no poster image.
            String posterUrl = getPosterUrl(holder,_item);
            Logger.debug(TAG, "simple_mode:" + AppSettings.isDesktopSwitchOn() + " onBindViewHolder posterUrl = " +posterUrl);
            if (posterUrl != null) {
                holder.posterUrl = posterUrl;
                postLoadImage(holder.poster, posterUrl);
            }
            holder.posterLoadPending = false; 
            // Reverses the GONE set in onUnbindViewHolder when a recycled holder is bound again.
            holder.poster.setVisibility(View.VISIBLE);
        }
        
        if (holder.rightBottomImage != null) {
            if(cardHeight != 0 && cardWidth != 0) {
                holder.rightBottomImage.setMaxWidth(cardWidth);
                holder.rightBottomImage.setMaxHeight(cardHeight);
            }
            if (_item.images != null && _item.images.right_bottom_corner() != null && !TextUtils.isEmpty(_item.images.right_bottom_corner().url)) {
                String imgUrl = _item.images.right_bottom_corner().url;
                Glide.with(holder.poster.getContext())
                        .load(imgUrl)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.rightBottomImage);
                if (need_hidden) {
                    holder.rightBottomImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.rightBottomImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.rightBottomImage.setVisibility(View.GONE);
            }
        }
        
        if (holder.hintTipText != null) {
        	if (_item.hint != null && !_item.hint.isTextNull()) {
            	if (!TextUtils.isEmpty(_item.hint.left())) {
	        		holder.hintTipText.setText(Html.fromHtml(_item.hint.left()));
	        		holder.hintTipText.setVisibility(View.VISIBLE);
	        	}
            } else {
            	holder.hintTipText.setVisibility(View.GONE);
            }
        }
        // History cards show a device icon and a watched percentage in the left hint instead of
        // the item's hint text.
        if (_item.ui_type != null && "display_item_history".equals(_item.ui_type.name())){
            int playPercent;
        	// Remote history takes the percent from the item and clamps negatives to 0, so -1
        	// shows 0; local history looks the video up through PlayHistoryService and shows 0
        	// when there is no record.
        	if (TvApplication.useRemoteHistory){
        		playPercent = _item.playpercent>=0?_item.playpercent:0;
        	} else {
        		PlayHistoryService service = new PlayHistoryService(holder.view.getContext().getApplicationContext());
        		PlayHistory history = service.getVideoHistory(_item.videoid);
        		playPercent = history != null?history.getPlayPercent():0;
        	}
            // Bounds are set explicitly because setCompoundDrawables draws a drawable at the
            // bounds it already has; here that is a px24 square, followed by px12 of padding.
            int deviceIcon =getHistoryDeviceIcon(_item.devicename);
            Drawable deviceDrawable = holder.hintTipLeftText.getResources().getDrawable(deviceIcon);
            int leftIcoWidth = holder.hintTipLeftText.getResources().getDimensionPixelOffset(R.dimen.px24);
            deviceDrawable.setBounds(0, 0, leftIcoWidth, leftIcoWidth);
            holder.hintTipLeftText.setCompoundDrawables(deviceDrawable, null, null, null);
            holder.hintTipLeftText.setCompoundDrawablePadding(holder.hintTipLeftText.getResources().getDimensionPixelOffset(R.dimen.px12));
            // The label is a fixed prefix followed by the percent and a percent sign, for example
            // 35%.
            holder.hintTipLeftText.setText("已观看至"+playPercent+"%");
            holder.hintTipLeftText.setVisibility(View.VISIBLE);
        } else if (holder.hintTipLeftText != null) {
        	if (_item.hint != null && !_item.hint.isTextNull()) {
            	if (!TextUtils.isEmpty(_item.hint.left())) {
            		holder.hintTipLeftText.setText(Html.fromHtml(_item.hint.left()));
            		holder.hintTipLeftText.setVisibility(View.VISIBLE);
            	} else {
            		holder.hintTipLeftText.setVisibility(View.GONE);
            	}
            } else {
            	holder.hintTipLeftText.setVisibility(View.GONE);
            }
        }
        if (holder.hintTipRightText != null) {
        	if (_item.hint != null && !_item.hint.isTextNull()) {
            	if (!TextUtils.isEmpty(_item.hint.right())) {
	        		holder.hintTipRightText.setText(Html.fromHtml(_item.hint.right()));
	        		holder.hintTipRightText.setVisibility(View.VISIBLE);
	        	} else {
	        		holder.hintTipRightText.setVisibility(View.GONE);
	        	}
            } else {
            	holder.hintTipRightText.setVisibility(View.GONE);
            }
        }
        
        // Both steps are protected hooks, so a subclass can change the centering or the text
        // binding independently.
        if (holder.subTitleText != null) {
        	setSubTitleCenter(holder);
        	bindSubTitle(holder, _item);
        }

        if (holder.desc != null) {
            if (TextUtils.isEmpty(_item.desc)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(Html.fromHtml(_item.desc));
            }
        }
        if (holder.valueText != null) {
        	if (!TextUtils.isEmpty(_item.value)) {
        		holder.valueText.setText(Html.fromHtml(_item.value));
        		holder.valueText.setVisibility(View.VISIBLE);
        	} else {
        		holder.valueText.setVisibility(View.GONE);
        	}
        }
        
        if (holder.animImage != null) {
            if (_item.images != null && _item.images.fore() != null && !TextUtils.isEmpty(_item.images.fore().url)) {
                String imgUrl = _item.images.fore().url;
                holder.animImage.setVisibility(View.VISIBLE);
                // Scale the foreground bitmap to the card's real width
                Glide.with(holder.view.getContext())
                        .load(imgUrl)
                        .asBitmap()
                        .dontTransform()
                        .approximate()
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap arg0, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> arg1) {
                                if (arg0 != null) {
                                    int realWidth = 0;
                                    // Target width, worked: with no item width, cardWidth 200, no
                                    // baseWidth, ui_type w 3 and itemMargin 10, the span covers
                                    // three cells and two gaps, 200*3 + 2*10 = 620; a baseWidth of
                                    // 180 replaces 200 and gives 560. With no size known at all,
                                    // realWidth stays 0.
                                    if (_item.width > 0) {
                                        realWidth = _item.width;
                                    } else {
                                        if (cardWidth != 0) {
                                            realWidth = cardWidth;
                                            if (_item.baseWidth > 0){
                                                realWidth = _item.baseWidth;
                                            }

                                            if (_item.ui_type != null) {
                                                int rate_w = _item.ui_type.w();
                                                if (rate_w > 0) {
                                                    realWidth = realWidth *rate_w + (rate_w -1)*_item.itemMargin;
                                                    
                                                }
                                            }
                                        }
                                    }

                                    // Ratio, worked: a 310 px wide bitmap with a realWidth of 620
                                    // gives 2.0, so the copy is doubled in both directions and
                                    // keeps its aspect ratio.
                                    float ratio = (float) realWidth / arg0.getWidth();

                                    Matrix matrix = new Matrix();
                                    matrix.postScale(ratio, ratio);

                                    Logger.debug(TAG, "realWidth = " + realWidth + "; ItemMargin="+_item.itemMargin+";mBaseWidth="+_item.baseWidth+"; resource.getWidth() = " + arg0.getWidth() + "; resource.getHeight() = " + arg0.getHeight() + "; ratio = " + ratio);

                                    // createBitmap with the matrix returns a scaled bitmap; the
                                    // false filter flag means scaling uses no bilinear filtering.
                                    Bitmap bitmap = Bitmap.createBitmap(arg0, 0, 0, arg0.getWidth(), arg0.getHeight(), matrix, false);
                                    holder.animImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                
                // The focus_rect tag records whether a foreground image is shown; the else branch
                // writes false, so a recycled view never keeps the previous item's true.
                holder.view.setTag(R.id.focus_rect, true);
                
                // The align value is also stored on the image under break_img_align; "left" and
                // "right" pin the image to that bottom corner, and any other value centres it at
                // the bottom.
                if (!TextUtils.isEmpty(_item.images.fore().align)) {
                    holder.animImage.setTag(R.id.break_img_align, _item.images.fore().align);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.animImage.getLayoutParams();
                    if (_item.images.fore().align.equals("left")) {
                        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    } else if (_item.images.fore().align.equals("right")) {
                        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    } else {
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    }
                }
            } else {
                holder.animImage.setVisibility(View.GONE);
                holder.view.setTag(R.id.focus_rect, false);
            }
        }

        // Avatar-style items get the circular focus drawable under focus_res; all others get null,
        // which clears whatever a recycled view held.
        if (_item.ui_type != null && _item.ui_type.style() != null && _item.ui_type.style().equals("avatar")) {
            holder.view.setTag(R.id.focus_res, R.drawable.img_focus_circle);
        } else {
            holder.view.setTag(R.id.focus_res, null);
        }

        if (holder.iconImage != null) {
            if (_item.images != null && _item.images.icon() != null && !TextUtils.isEmpty(_item.images.icon().url)) {
                // The icon is capped to the card size only when both dimensions are known.
                if(cardHeight != 0 && cardWidth != 0) {
                    holder.iconImage.setMaxWidth(cardWidth);
                    holder.iconImage.setMaxHeight(cardHeight);
                }

                String imgUrl = _item.images.icon().url;
                Glide.with(holder.poster.getContext())
                        .load(imgUrl)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.iconImage);
                holder.iconImage.setVisibility(View.VISIBLE);
            } else {
                holder.iconImage.setVisibility(View.GONE);
            }
        }
        if (holder.lastTitleText != null) {
	        // This view takes the title as plain text, without the HTML parsing used for
	        // titleText.
	        if (!TextUtils.isEmpty(_item.title)) {
	        	holder.lastTitleText.setText(_item.title);
	        	holder.lastTitleText.setVisibility(View.VISIBLE);
	        } else {
	        	holder.lastTitleText.setVisibility(View.GONE);
	        }
	    }
        if (holder.lastSubtitleText != null) {
	        if (!TextUtils.isEmpty(_item.sub_title)) {
	        	holder.lastSubtitleText.setText(_item.sub_title);
	        	holder.lastSubtitleText.setVisibility(View.VISIBLE);
	        } else {
	        	holder.lastSubtitleText.setVisibility(View.GONE);
	        }
	    }
        // Requests a new layout pass after the poster size, text and visibilities above have
        // changed.
        viewHolder.view.requestLayout();
    }
    
    /**
     * Maps three known device-name strings to the pc, pad and phone history icons; any other name,
     * null included, falls back to the TV icon.
     */
    private int getHistoryDeviceIcon(String deviceName) {
       int deviceIcon= R.drawable.history_tv;
       if("电脑".equals(deviceName)){
        	deviceIcon = R.drawable.history_pc;
        } else if ("平板".equals(deviceName)){
        	deviceIcon = R.drawable.history_pad;
        } else if ("手机".equals(deviceName)){
        	deviceIcon = R.drawable.history_phone;
        }
       return deviceIcon;
    }

    /**
     * Default poster source: an empty string when the item has no images or no poster entry,
     * otherwise the poster's url field as it is.
     */
    protected String getPosterUrl(CardViewHolder holder,DisplayItem item) {
        return (item.images != null && item.images.poster() != null ? item.images.poster().url : "");
    }

    /**
     * The view id encodes the row count, so rows 3 gives 100003; a missing ui_type or negative
     * rows resets the id to NO_ID, so a recycled view drops its old id.
     */
    protected void updateViewId(CardViewHolder holder,DisplayItem item) {
        int old_view_id = holder.view.getId();
        if (item.ui_type != null && item.ui_type.rows() >= 0) {
            int rows = item.ui_type.rows();
            int view_id = 100000+rows;
            holder.view.setId(view_id);
        } else {
            holder.view.setId(View.NO_ID);
        }

        // The log line dereferences ui_type, which is null in one NO_ID case; the catch keeps that
        // exception from interrupting the bind.
        try {
            int view_id = holder.view.getId();
            Logger.debug(TAG, "setViewId ui_type.rows():"+item.ui_type.rows()+" old_view_id:"+old_view_id+" view_id:"+view_id+" title:"+item.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The subtitle is parsed as HTML; an empty subtitle clears the text and collapses the view.
     */
    protected void bindSubTitle(CardViewHolder holder, DisplayItem item) {
		if (!TextUtils.isEmpty(item.sub_title)) {
    		holder.subTitleText.setText(Html.fromHtml(item.sub_title));
    		holder.subTitleText.setVisibility(View.VISIBLE);
    	} else {
    		holder.subTitleText.setText("");
    		holder.subTitleText.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the title area keeps its space whether or not the card
     * has a title.
     */
    protected void setTitleVisibility(CardViewHolder holder, DisplayItem item) {
		if (!TextUtils.isEmpty(item.title)) {
			holder.titleLayout.setVisibility(View.VISIBLE);
        } else {
        	holder.titleLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    protected void setSubTitleCenter (CardViewHolder holder) {
    	holder.subTitleText.setGravity(Gravity.CENTER);
    }
    
    @Override
    public boolean isDynamicHeight() {
        return true;
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Logger.debug(TAG,"simple_mode:" + AppSettings.isDesktopSwitchOn() + " onUnbindViewHolder");
        CardViewHolder holder = (CardViewHolder)viewHolder;
        holder.bound = false;
        // The poster is hidden and its Glide request cleared, so a recycled view neither shows the
        // old image nor receives a late result; onBindViewHolder makes it visible again.
        if (holder.poster != null) {
            holder.poster.setVisibility(View.GONE);
            Glide.clear(holder.poster);
        }

        // The other image views loaded during bind are cleared the same way, with the same null
        // checks, because the layout may lack any of them.
        if (holder.iconImage != null) {
            Glide.clear(holder.iconImage);
        }

        if (holder.leftTopImage != null) {
            Glide.clear(holder.leftTopImage);
        }

        if (holder.rightTopImage != null) {
            Glide.clear(holder.rightTopImage);
        }
        
        if (holder.leftBottomImage != null) {
            Glide.clear(holder.leftBottomImage);
        }
        
        if (holder.rightBottomImage != null) {
            Glide.clear(holder.rightBottomImage);
        }

        if (holder.animImage != null) {
            Glide.clear(holder.animImage); 
        }
    }

    @Override
    public int getCardHeight(Context context,Object item) {
        DisplayItem _item = (DisplayItem)item;
        // Height, worked: with cardHeight 120, an item with both a title and a subtitle adds
        // item_text_bar_height2, an item missing either adds item_text_bar_height, and a null item
        // returns 120.
        if(_item!= null && !TextUtils.isEmpty(_item.title) && !TextUtils.isEmpty(_item.sub_title)) {
        	return cardHeight + (int)context.getResources().getDimension(R.dimen.item_text_bar_height2);
        } else if (_item != null) {
            return cardHeight + (int)context.getResources().getDimension(R.dimen.item_text_bar_height);
        } else {
            return cardHeight;
        }
    }
    
    /**
     * Empty hook called on each focus change of a card view; item is null if the view has not been
     * bound yet.
     */
    protected void onItemFocusChanged(View view,DisplayItem item,boolean hasFocus) {
        
    }
    
    /**
     * Forwards focus changes to onItemFocusChanged, together with the item that onBindViewHolder
     * stored under view_item.
     */
    final class ItemFocusListener implements View.OnFocusChangeListener {
       
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            DisplayItem item = (DisplayItem)v.getTag(R.id.view_item);
            
            onItemFocusChanged(v,item,hasFocus);
        }
    }
    
    /**
     * Looks up each optional child view by id once; views the inflated layout lacks stay null,
     * which is why binding checks each of them before use.
     */
    public class CardViewHolder extends CardPresenter.CardViewHolder {
        public ImageView poster; // the main content
        public TextView titleText;
        public ItemTextView cardText;
        public FrameLayout titleLayout;
        public ImageView iconImage;
        public ImageView leftTopImage;
        public ImageView rightTopImage;
        public ImageView leftBottomImage;
        public ImageView rightBottomImage;
        public HintTextView hintText;
        public ImageView animImage; // the animation image
        public TextView hintTipText;
        public TextView hintTipLeftText;
        public TextView hintTipRightText;
        public LinearLayout textContainer;
        public TextView centerHintText;
        public TextView rightHintText;
        public TextView subTitleText;
		public TextView desc;
		public TextView valueText;
        public TextView normalTitleText;

        public View historyLayout;
        public FrameLayout historyFrame;
        public TextView historyNameText;
        public TextView historyNameVText;
        public TextView historyPercentText;
        public TextView historyPercentVText;
        public ImageView playingIcon;
        public ProgressBar historyProgress;
        
        public TextView lastTitleText;
        public TextView lastSubtitleText;
        /**
         * URL last passed to postLoadImage for the poster during bind.
         */
        public String posterUrl;
        public ImageView horizontalPoster;
        public LinearLayout container;
        
        public boolean bound = false;

        /**
         * Reset to false on every bind once the poster has been handled.
         */
        public boolean posterLoadPending = false;

        public CardViewHolder(View view) {
            super(view);
            this.poster = (ImageView) view.findViewById(R.id.card_img);
            this.titleText = (TextView) view.findViewById(R.id.card_title);
            this.cardText = (ItemTextView) view.findViewById(R.id.card_text);
            this.titleLayout = (FrameLayout) view.findViewById(R.id.title_layout);
            this.iconImage = (ImageView) view.findViewById(R.id.card_icon);
            this.leftTopImage =  (ImageView) view.findViewById(R.id.left_top_img);
            this.rightTopImage =  (ImageView) view.findViewById(R.id.right_top_img);
            this.leftBottomImage =  (ImageView) view.findViewById(R.id.left_bottom_img);
            this.rightBottomImage =  (ImageView) view.findViewById(R.id.right_bottom_img);
            this.hintText = (HintTextView) view.findViewById(R.id.card_hint);
            this.animImage = (ImageView) view.findViewById(R.id.card_anim_img);
            this.hintTipText = (TextView) view.findViewById(R.id.card_hint_tip);
            this.centerHintText = (TextView) view.findViewById(R.id.card_center_hint);
            this.rightHintText = (TextView) view.findViewById(R.id.card_right_hint);
            this.historyLayout = view.findViewById(R.id.history_layout);
            this.lastTitleText = (TextView)view.findViewById(R.id.card_last_title);
            this.lastSubtitleText = (TextView)view.findViewById(R.id.card_last_subtitle);
            this.historyProgress = (ProgressBar) view.findViewById(R.id.pb_history);
            this.textContainer = (LinearLayout) view.findViewById(R.id.tx_layout);
            this.normalTitleText = (TextView) view.findViewById(R.id.card_title_normal);
            this.horizontalPoster = (ImageView) view.findViewById(R.id.card_img_horizontal);
            this.container = (LinearLayout)view.findViewById(R.id.card_container);
            this.hintTipLeftText = (TextView) view.findViewById(R.id.card_hint_tip_left);
            this.hintTipRightText = (TextView) view.findViewById(R.id.card_hint_tip_right);
            this.historyNameText = (TextView) view.findViewById(R.id.card_history_name);
            this.historyPercentText = (TextView) view.findViewById(R.id.card_history_percent);
            this.subTitleText = (TextView) view.findViewById(R.id.card_sub_title);
            this.playingIcon = (ImageView) view.findViewById(R.id.card_playing_icon);
            this.historyFrame = (FrameLayout) view.findViewById(R.id.card_history_layout);
            this.historyNameVText = (TextView) view.findViewById(R.id.card_history_name_v);
            this.historyPercentVText = (TextView) view.findViewById(R.id.card_history_percent_v);
            // Registers the holder on its own view under viewHoldType so it can be recovered from
            // the view.
            view.setTag(viewHoldType, this);
        }

        @Override
        public View getContentView() {
            // The poster image is the card's content view.
            return poster;
        }
    }
    /**
     * Glide view animator that fades a view from fully transparent to opaque over 1000 ms.
     */
    com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator fadeInTarget = new com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator(){
            @Override
            public void animate(View view) {
               view.setAlpha(0f);
               ObjectAnimator door1 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
               door1.setDuration(1000);
               door1.start();
            }
    };
    
    /**
     * URLs already retried after a load failure, kept in a concurrent map keyed by URL and shared
     * by all cards of this presenter.
     */
    private ConcurrentHashMap<String, Boolean> failedUrls = new ConcurrentHashMap<String, Boolean>();
    private com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable> imageLoadListener = new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
        @Override
        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable arg0,
                String arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2, boolean arg3,
                boolean arg4) {

            Logger.debug(TAG,"simple_mode:" + AppSettings.isDesktopSwitchOn() + " onResourceReady url = " + arg1);
            
            // Returning false lets Glide put the image on the target as usual; this callback only
            // logs.
            return false;
        }
  
        @Override
        public boolean onException(Exception arg0, String arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2, boolean arg3) {
            Logger.debug(TAG, "simple_mode:" + AppSettings.isDesktopSwitchOn() + " onException url = " + arg1 + " Exception:" + arg0);
            // Retry each failed URL only once
            if (arg2 != null && arg2 instanceof ViewTarget) {
                ViewTarget target = (ViewTarget) arg2;
                // A retry happens only for a non-empty URL loading into an ImageView that is not
                // yet in failedUrls; the URL is recorded as soon as the retry is posted, so a
                // second failure of that URL, from any card, is not retried.
                if (target.getView() instanceof ImageView && !TextUtils.isEmpty(arg1) && !failedUrls.containsKey(arg1)) {
                    postLoadImage((ImageView) target.getView(), arg1);
                    failedUrls.put(arg1, true);
                }
            }
            // Returning false keeps Glide's normal failure handling for the target.
            return false;
        }
    };
    
    /**
     * While KeyNavigationHelper reports navigation, the load runs 300 ms later on the view's
     * message queue; otherwise it starts at once.
     */
    protected void postLoadImage(final ImageView imageView,final String url) {
        if (KeyNavigationHelper.isNavigating()) {
            Logger.debug(TAG,"simple_mode:" + AppSettings.isDesktopSwitchOn() + " postLoadImage 1");
            imageView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    loadImage(imageView, url);
                }
            }, 300);
        } else {
            Logger.debug(TAG,"simple_mode:" + AppSettings.isDesktopSwitchOn() + " postLoadImage 2");
            loadImage(imageView, url);
        }
    }
    
    protected void loadImage(ImageView imageView,String url) {
        // Any IllegalArgumentException thrown while building either request is swallowed, so the
        // card keeps whatever image it had.
        try {
            // URLs ending in "gif" load as animated GIFs with the placeholder, without the size
            // override or the failure listener; all other URLs take the path below.
            if (url.endsWith("gif")) {
                Glide.with(imageView.getContext()).load(url).asGif().placeholder(itemBgRes).dontAnimate().into(imageView);
            } else {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                FragmentActivity activity = null;
                if (imageView.getContext() instanceof FragmentActivity) {
                    activity = (FragmentActivity)imageView.getContext();
                }
                Logger.debug(TAG,"simple_mode:" + AppSettings.isDesktopSwitchOn() + " loadImage w:" + params.width + " h:" + params.height + " is FragmentActivity instance: " + (imageView.getContext() instanceof FragmentActivity) + " activity:" + activity);
                // Scopes the load to the activity when the context is a FragmentActivity, sizes it
                // to the poster layout params set during bind, caches it on disk, attaches the
                // one-retry listener and shows itemBgRes as the placeholder.
                Glide.with(activity != null?activity:imageView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).override(params.width, params.height).listener(imageLoadListener).placeholder(itemBgRes).dontAnimate().centerCrop().into(imageView);
            }
            
        } catch (IllegalArgumentException e) {
        }
    }
    
}
