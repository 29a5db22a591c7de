/*
 * Presents the top navigation headers of the home browse screen. onCreateViewHolder inflates the
 * header layout and records the parent HorizontalGridView. It also stores the text color and
 * unselect alpha, and sends every header's focus changes to one NavFocusHandler shared by all
 * holders. onBindViewHolder expects a BlockAdapter. A header titled "搜索" shows only an icon, built
 * from two sequential Glide loads into a focused/selected state list; any other title is shown as
 * text. A header is marked selected when the grid's selected position equals the adapter's
 * selectedIndex. The gridView field is shared by every bind and, when no grid parent was seen, is
 * taken from MainFragment.
 */
package com.tv.ui.presenter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.tv.MainActivity;
import com.tv.R;
import com.tv.ui.fragment.MainFragment;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.widget.focus.NavFocusHandler;
import com.youku.util.log.Logger;

/**
 * 用于BrowseFragment顶部导航区域的headerView;
 */
public class HomeTopNavHeaderPresenter extends CardPresenter {
  /**
   * Tag key used in onUnbindViewHolder(Presenter.ViewHolder) to look up a Glide target to clear. This class never sets that tag.
   */
  final static int SEARCH_BOX_ID = R.id.search_box;
  /**
   * The no-argument constructor uses home_top_nav_header.
   */
  final int layoutId;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * When true, a header whose item has an empty title is set to GONE; when false it stays visible
   * with cleared text.
   */
  private boolean hideWhenEmpty;
  /**
   * Holds the most recent HorizontalGridView parent, or the grid fetched from MainFragment.
   * updateSelection reads its selected position.
   */
  private HorizontalGridView gridView;
  /**
   * Created lazily with the first parent's context, so every holder's focus listener uses the same
   * handler.
   */
  NavFocusHandler navFocusHandler;

  public HomeTopNavHeaderPresenter() {
    this(R.layout.home_top_nav_header);
  }

  public HomeTopNavHeaderPresenter(int layoutId) {
    this.layoutId = layoutId;
  }

  @Override public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
    if (parent instanceof HorizontalGridView) {
      gridView = (HorizontalGridView) parent;
    }

    RelativeLayout view =
        (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

    final HeaderViewHolder holder = new HeaderViewHolder(view);
    // Records the title's color as inflated, before any binding changes it.
    holder.textColor = holder.titleView.getCurrentTextColor();
    // getFraction with base and parent base of 1 returns the resource's fraction unscaled.
    holder.unselectAlpha = parent.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
    // New holders start at alpha 0; in this class the onAlphaChanged hook does nothing.
    setHeaderAlpha(holder, 0.0f);

    if (navFocusHandler == null) {
      navFocusHandler = new NavFocusHandler(parent.getContext());
    }

    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {

        Logger.d("HomeTopNavHeaderPresenter", "onFocusChange:" + v);
        if (navFocusHandler != null) {
          navFocusHandler.onFocusChanged(v, hasFocus);
        }

      }
    });

    return holder;
  }

  public static class HeaderViewHolder extends Presenter.ViewHolder {
    public TextView titleView;
    public RelativeLayout rootLayout;
    int textColor;
    float unselectAlpha;
    float alpha;
    ImageView iconView;

    public HeaderViewHolder(View view) {
      super(view);
      rootLayout = (RelativeLayout) view.findViewById(R.id.rl_row_root);
      titleView = (TextView) view.findViewById(R.id.row_header);
      iconView = (ImageView) view.findViewById(R.id.row_header_icon);
    }
  }

  @Override
  public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
    final HeaderViewHolder holder2 = (HeaderViewHolder) holder;
    // Items that are not a BlockAdapter go to the final else and show the literal text "page".
    if (item instanceof BlockAdapter) {
      final BlockAdapter blockAdapter = (BlockAdapter) item;
      final DisplayItem dynamicItem = blockAdapter.block;
      // An empty title skips both the icon/text choice and the selection update.
      if (!TextUtils.isEmpty(dynamicItem.title)) {
        // An exact title match turns the header into an icon-only search entry.
        if (dynamicItem.title.equals("搜索")) {
          holder2.titleView.setVisibility(View.GONE);
          holder2.iconView.setVisibility(View.VISIBLE);
          // Both icon URLs must be non-empty. Otherwise the icon view is shown without a new
          // drawable being set.
          if (dynamicItem.images != null && dynamicItem.images.normal_icon() != null && dynamicItem.images.focused_icon() !=null &&
              (!TextUtils.isEmpty(dynamicItem.images.normal_icon().url)&& !TextUtils.isEmpty(dynamicItem.images.focused_icon().url))) {
            // One-element arrays let the anonymous Glide targets store the loaded drawables,
            // because locals captured by inner classes must be final.
            final Drawable[] d1 = new Drawable[1];
            final Drawable[] d2 = new Drawable[1];
            com.bumptech.glide.Glide.with(holder2.view.getContext()).load(dynamicItem.images.normal_icon().url)
                .priority(Priority.IMMEDIATE)
                .fitCenter()
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                  @Override
                  public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable bitmap,
                      com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                    d1[0] = bitmap;
                    // The focused icon is requested only after the normal icon arrives, so both
                    // drawables exist when the state list is built.
                    com.bumptech.glide.Glide.with(holder2.view.getContext())
                        .load(dynamicItem.images.focused_icon().url)
                        .fitCenter()
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                          @Override
                          public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable bitmap,
                              com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            d2[0] = bitmap;
                            // 设置为selected效果
                            if (d1[0] != null && d2[0] != null) {
                              StateListDrawable drawable = new StateListDrawable();

                              // A StateListDrawable uses the first state that matches. Focused and
                              // selected both map to the focused icon, and the empty state set
                              // matches everything, so it comes last as the default.
                              drawable
                                  .addState(new int[] { android.R.attr.state_focused }, d2[0]);
                              drawable
                                  .addState(new int[] { android.R.attr.state_selected }, d2[0]);
                              drawable.addState(new int[] { }, d1[0]);
                              holder2.iconView.setImageDrawable(drawable);
                              final Context context = holder2.titleView.getContext();
                              // Once the search icon is in place, the host's loading view is
                              // hidden after 300 ms, but only when the host is a MainActivity.
                              if (context instanceof MainActivity) {
                                holder2.titleView.postDelayed(new Runnable() {
                                  @Override public void run() {
                                    ((MainActivity) context).showLoadingView(false);
                                  }
                                }, 300);
                              }
                            }
                          }
                        });
                  }
                });
          }
        } else {
          holder2.titleView.setText(dynamicItem.title);
          holder2.titleView.setVisibility(View.VISIBLE);
          holder2.iconView.setVisibility(View.GONE);
        }
        // 设置selection;
        if (gridView != null) {
          // The selection is recomputed on every bind from the grid's current position.
          updateSelection(holder2, blockAdapter);
        } else {
          // When no grid was captured at creation, it is taken from MainFragment's headers
          // fragment. Only a MainActivity provides that fragment.
          Context context = holder.view.getContext();
          if (context instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) context).getMainFragment();
            if (mainFragment != null) {
              gridView = mainFragment.getHeadersFragment().getHorizontalGridView();
              updateSelection(holder2, blockAdapter);
            }
          }
        }
      }
      // Every BlockAdapter item is tagged with its block, whatever its title.
      holder.view.setTag(R.id.view_item, dynamicItem);
      if (!TextUtils.isEmpty(dynamicItem.title)) {
        holder.view.setVisibility(View.VISIBLE);
        // Any exception thrown while building this log line, for example when images is null, is
        // caught, so only the log line is lost.
        try {
          Logger.d("HomeTopNavHeaderPresenter", "header title:" + dynamicItem.title + " normal_icon:" + dynamicItem.images.normal_icon()
                  + " focused_icon:" + dynamicItem.images.focused_icon());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // With an empty title the text is cleared; visibility changes only when hideWhenEmpty is
        // set.
        holder2.titleView.setText(null);
        if (hideWhenEmpty) {
          holder.view.setVisibility(View.GONE);
        }
      }
    } else {
      holder.view.setVisibility(View.VISIBLE);
      holder2.titleView.setText("page");
    }
  }

  @Override public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    HeaderViewHolder vh = (HeaderViewHolder) holder;
    vh.titleView.setText(null);
    // Resets the holder to alpha 0, the same as at creation.
    setHeaderAlpha((HeaderViewHolder) holder, 0.0f);
    com.bumptech.glide.request.target.SimpleTarget prevTarget = (com.bumptech.glide.request.target.SimpleTarget) holder.view.getTag(SEARCH_BOX_ID);
    if (prevTarget != null) {
      com.bumptech.glide.Glide.clear(prevTarget);
    }
  }

  /**
   * Final, so subclasses react to alpha changes through onAlphaChanged instead of overriding the
   * setter.
   */
  public final void setHeaderAlpha(HeaderViewHolder holder, float alpha) {
    holder.alpha = alpha;
    onAlphaChanged(holder);
  }

  protected void onAlphaChanged(HeaderViewHolder holder) {
  }

  /**
   * For example, if the grid's selected position is 2, an adapter whose selectedIndex is 2 is
   * marked selected, while one with selectedIndex 3 is cleared.
   */
  private void updateSelection(final HeaderViewHolder holder2, BlockAdapter blockAdapter) {
    if (gridView != null) {
      int selectedPosition = gridView.getSelectedPosition();
      int adapterPostion = blockAdapter.selectedIndex;
      Logger.d("HomeTopNavHeaderPresenter", "onSelected--selectedPosition:" + selectedPosition
          + "--adapterPostion:" + adapterPostion);
      if (selectedPosition == adapterPostion) {
        holder2.view.setSelected(true);
      } else {
        holder2.view.setSelected(false);
      }
    }
  }
}
