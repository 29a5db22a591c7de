/*
 * Binds one DisplayItem into a card that uses the card_view_star layout and the holder type
 * inherited from CardPresenter2. The card size comes from the inherited cardWidth and cardHeight
 * fields for every item. Each step first checks whether the holder has that view, so the same bind
 * works on layouts that lack some of them. Most optional views are made visible or hidden on each
 * bind, so a recycled holder does not keep the previous item's text or corner images. Tags are put
 * on the root view (view_item, focus_rect, focus_res) for other code to read, and the bind ends
 * with a single requestLayout.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tv.R;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.view.HighlightUtils;

public class CardPresenter3 extends CardPresenter2 {

    /**
     * Fixed layout for this presenter; the inherited view holder looks up its child views inside
     * it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.card_view_star;
    }

    @Override
    public int getCardWidth(Context context, Object o) {
        // Returns the inherited field for every item, so o and context do not change the result.
        return cardWidth;
    }

    @Override
    public int getCardHeight(Context context, Object o) {
        return cardHeight;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The holder is cast without a check, so this presenter must only receive holders it
        // created itself.
        CardViewHolder holder = (CardViewHolder) viewHolder;
        // Sets the holder's bound flag before any view is filled.
        holder.bound = true;
        DisplayItem displayItem = (DisplayItem) item;

        //静态统计
        if (displayItem.stat != null) {
        }

        // implement for position locating
        if (displayItem.ui_type != null && displayItem.ui_type.rows() >= 0) {
            // Encodes the row count in the view id, for example rows() 3 gives id 100003, so other
            // code can locate the card by id; items without a non-negative row count get -1.
            holder.view.setId(100000 + displayItem.ui_type.rows());
        } else {
            holder.view.setId(-1);
        }

        // Stores the item on the view so focus and click handlers can get it back from the view
        // alone.
        holder.view.setTag(R.id.view_item, item);

        // implement for highlighting
        CharSequence highlightString = HighlightUtils.buildHighlightedText(displayItem.title,
                HighlightUtils.splitSegments(displayItem.title, displayItem.highlighting));
        // If buildHighlightedText returns null, the plain title is shown; otherwise the
        // highlighted text is shown.
        if (holder.titleText != null) {
            if (highlightString == null) {
                holder.titleText.setText(displayItem.title);
            } else {
                holder.titleText.setText(highlightString);
            }
            if (holder.titleLayout != null) {
                // INVISIBLE keeps the title area's space when there is no title, so cards in a row
                // keep the same height.
                if (!TextUtils.isEmpty(displayItem.title)) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.titleLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        // implement for highlighting
        if (holder.cardText != null) {
            // cardText gets the same title text as titleText, highlighted when highlighted text
            // exists.
            if (highlightString == null) {
                holder.cardText.setText(displayItem.title);
            } else {
                holder.cardText.setText(highlightString);
            }
        }

        if (holder.subTitleText != null) {

            if (displayItem.ui_type != null) {
                // Alignment comes from the item's ui_type: "left" and "right" set gravity
                // directly, and any other value or a missing ui_type falls back to
                // setSubTitleCenter.
                if ("left".equals(displayItem.ui_type.align())) {
                    holder.subTitleText.setGravity(Gravity.LEFT);
                } else if ("right".equals(displayItem.ui_type.align())) {
                    holder.subTitleText.setGravity(Gravity.RIGHT);

                } else {
                    setSubTitleCenter(holder);
                }
            } else {
                setSubTitleCenter(holder);
            }


            // Requests a layout pass so the new gravity takes effect on a holder that is already
            // laid out.
            holder.subTitleText.requestLayout();


            if (!TextUtils.isEmpty(displayItem.sub_title)) {
                // The subtitle is parsed as HTML, so markup in sub_title is rendered instead of
                // shown as text.
                holder.subTitleText.setText(Html.fromHtml(displayItem.sub_title));
                holder.subTitleText.setVisibility(View.VISIBLE);
            } else {
                // Clears the text as well as hiding it, so a recycled holder keeps no stale
                // subtitle.
                holder.subTitleText.setText("");
                holder.subTitleText.setVisibility(View.GONE);

            }
        }
        //此处处理电影类型  无图
        boolean isMovie;
        // The "movie" style only affects the four corner images below, which stay loaded but
        // INVISIBLE for movies.
        if (displayItem.ui_type != null && displayItem.ui_type.style() != null && displayItem.ui_type.style().equals("movie")) {
            isMovie = true;
        } else {
            isMovie = false;
        }

        if (holder.poster != null) {
            ViewGroup.LayoutParams params = holder.poster.getLayoutParams();
            // Sizes change only when both card dimensions are non-zero; otherwise the params keep
            // the size they already have.
            if (cardHeight != 0 && cardWidth != 0) {
                params.width = cardWidth;
                params.height = cardHeight;
                if (displayItem.ui_type != null) {
                    int uiScaleWidth = displayItem.ui_type.w();
                    int uiScaleHeight = displayItem.ui_type.h();
                    if (uiScaleWidth > 0 && uiScaleHeight > 0) {
                        // ui_type w and h multiply the base size, for example cardWidth 200 and w
                        // 2 give a width of 400; a value of 0 or less in either one keeps the base
                        // size.
                        params.width = uiScaleWidth * params.width;
                        params.height = uiScaleHeight * params.height;
                    }
                }
            }

            //计算是否文字标题居左显示
            int screenWidth = holder.poster.getResources().getDisplayMetrics().widthPixels;
            if (holder.cardText != null) {
                // Wide cards align their text to the start: on a 1920 px screen the threshold is
                // 384, so a width of 400 gives START and 300 gives CENTER.
                if (params.width > screenWidth / 5) {
                    holder.cardText.setGravity(Gravity.START);
                } else {
                    holder.cardText.setGravity(Gravity.CENTER);
                }
            }

            if (displayItem.images != null && displayItem.images.poster() != null) {
                String imgUrl = displayItem.images.poster().url;
                if (imgUrl != null) {
                    // Records the url on the holder before postLoadImage is called, so the holder
                    // shows which poster it was asked to display.
                    holder.posterUrl = imgUrl;
                    postLoadImage(holder.poster, imgUrl);
                }
                // Cleared and made visible whenever the item has a poster entry, even if its url
                // is null.
                holder.posterLoadPending = false;
                holder.poster.setVisibility(View.VISIBLE);
            } else {
                if (index > 0) {
                }
            }
        }

        if (holder.leftTopImage != null) {
            // Caps the corner image at the card size, so a large badge cannot grow past the card.
            if (cardWidth != 0 && cardHeight != 0) {
                holder.leftTopImage.setMaxWidth(cardWidth);
                holder.leftTopImage.setMaxHeight(cardHeight);
            }
            if (displayItem.images != null && displayItem.images.left_top_corner() != null
                    && !TextUtils.isEmpty(displayItem.images.left_top_corner().url)) {
                String leftUrl = displayItem.images.left_top_corner().url;
                com.bumptech.glide.Glide.with(holder.leftTopImage.getContext())
                        .load(leftUrl)
                        .centerCrop().dontAnimate()
                        .into(holder.leftTopImage);
                if (isMovie) {
                    holder.leftTopImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.leftTopImage.setVisibility(View.VISIBLE);
                }
            } else {
                // GONE with no url, so a recycled holder does not show the previous item's badge.
                holder.leftTopImage.setVisibility(View.GONE);
            }
        }

        if (holder.rightTopImage != null) {
            if (cardWidth != 0 && cardHeight != 0) {
                holder.rightTopImage.setMaxWidth(cardWidth);
                holder.rightTopImage.setMaxHeight(cardHeight);
            }
            if (displayItem.images != null && displayItem.images.right_top_corner() != null
                    && !TextUtils.isEmpty(displayItem.images.right_top_corner().url)) {
                String rightUrl = displayItem.images.right_top_corner().url;
                // Glide is bound to the poster's context here, not to the corner image's own
                // context.
                com.bumptech.glide.Glide.with(holder.poster.getContext())
                        .load(rightUrl)
                        .centerCrop().dontAnimate()
                        .into(holder.rightTopImage);
                if (isMovie) {
                    holder.rightTopImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.rightTopImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.rightTopImage.setVisibility(View.GONE);
            }
        }

        if (holder.leftBottomImage != null) {
            // Handled the same way as the other corners: capped to the card size, INVISIBLE for
            // movies, and GONE when there is no url.
            if (cardWidth != 0 && cardHeight != 0) {
                holder.leftBottomImage.setMaxWidth(cardWidth);
                holder.leftBottomImage.setMaxHeight(cardHeight);
            }
            if (displayItem.images != null && displayItem.images.left_bottom_corner() != null
                    && !TextUtils.isEmpty(displayItem.images.left_bottom_corner().url)) {
                String imageUrl = displayItem.images.left_bottom_corner().url;
                com.bumptech.glide.Glide.with(holder.poster.getContext())
                        .load(imageUrl)
                        .centerCrop().dontAnimate()
                        .into(holder.leftBottomImage);
                if (isMovie) {
                    holder.leftBottomImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.leftBottomImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.leftBottomImage.setVisibility(View.GONE);
            }
        }

        if (holder.rightBottomImage != null) {
            if (cardWidth != 0 && cardHeight != 0) {
                holder.rightBottomImage.setMaxWidth(cardWidth);
                holder.rightBottomImage.setMaxHeight(cardHeight);
            }
            if (displayItem.images != null && displayItem.images.right_bottom_corner() != null
                    && !TextUtils.isEmpty(displayItem.images.right_bottom_corner().url)) {
                String rightBottomUrl = displayItem.images.right_bottom_corner().url;
                com.bumptech.glide.Glide.with(holder.poster.getContext())
                        .load(rightBottomUrl)
                        .centerCrop().dontAnimate()
                        .into(holder.rightBottomImage);
                if (isMovie) {
                    holder.rightBottomImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.rightBottomImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.rightBottomImage.setVisibility(View.GONE);
            }
        }

        if (holder.hintText != null) {
            // The hint view gets the whole item and is shown only when the item has a hint whose
            // text is not null.
            if (displayItem.hint == null || displayItem.hint.isTextNull()) {
                holder.hintText.setVisibility(View.GONE);
            } else {
                holder.hintText.setItem(displayItem);
                holder.hintText.setVisibility(View.VISIBLE);
            }
        }
        if (holder.desc != null) {
            if (TextUtils.isEmpty(displayItem.desc)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
                // desc is rendered as HTML, like the subtitle and value.
                holder.desc.setText(Html.fromHtml(displayItem.desc));
            }
        }
        if (holder.valueText != null) {
            if (!TextUtils.isEmpty(displayItem.value)) {
                holder.valueText.setText(Html.fromHtml(displayItem.value));
                holder.valueText.setVisibility(View.VISIBLE);
            } else {
                holder.valueText.setVisibility(View.GONE);
            }
        }

        if (holder.animImage != null) {
            if (displayItem.images != null
                    && displayItem.images.fore() != null
                    && !TextUtils.isEmpty(displayItem.images.fore().url)) {
                String breakUrl = displayItem.images.fore().url;
                com.bumptech.glide.Glide.with(holder.view.getContext())
                        .load(breakUrl)
                        .dontAnimate().dontTransform()
                        .into(holder.animImage);
                // The foreground image is loaded while hidden and focus_rect is set true; other
                // code reads that tag and is expected to show the image.
                holder.animImage.setVisibility(View.GONE);
                holder.view.setTag(R.id.focus_rect, true);
                //设置截图align属性.
                if (!TextUtils.isEmpty(displayItem.images.fore().align)) {
                    // Gravity is set on the existing layout params object without setLayoutParams;
                    // the requestLayout at the end of the bind applies it. "left" and "right" pin
                    // the image to the bottom corners, and any other non-empty align centres it at
                    // the bottom.
                    holder.animImage.setTag(R.id.break_img_align,
                            displayItem.images.fore().align);
                    FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) holder.animImage
                            .getLayoutParams();
                    if (displayItem.images.fore().align.equals("left")) {
                        lparam.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    } else if (displayItem.images.fore().align.equals("right")) {
                        lparam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    } else {
                        lparam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                    }
                }
            } else {
                holder.animImage.setVisibility(View.GONE);
                // Resets focus_rect to false so a recycled view does not keep the previous item's
                // true value.
                holder.view.setTag(R.id.focus_rect, false);
            }
        }


        if (displayItem.ui_type != null && displayItem.ui_type.style() != null && displayItem.ui_type.style().equals("avatar")) {
            // The avatar style uses a circular focus drawable; null clears any value left from an
            // earlier bind.
            holder.view.setTag(R.id.focus_res, R.drawable.img_focus_circle);
        } else {
            holder.view.setTag(R.id.focus_res, null);
        }

        if (holder.iconImage != null) {
            // The icon is hidden with GONE when the item has none, so a reused holder does not
            // show the previous item's icon.
            if (displayItem.images != null && displayItem.images.icon() != null && !TextUtils.isEmpty(displayItem.images.icon().url)) {
                String breakUrl = displayItem.images.icon().url;
                com.bumptech.glide.Glide.with(holder.iconImage.getContext())
                        .load(breakUrl)
                        .centerCrop().dontAnimate()
                        .into(holder.iconImage);
                holder.iconImage.setVisibility(View.VISIBLE);

            } else {
                holder.iconImage.setVisibility(View.GONE);
            }
        }
        if (holder.centerHintText != null) {
            // The middle and right hint texts are shown only when their own hint text is
            // non-empty, independent of hintText above.
            if (displayItem.hint != null && !TextUtils.isEmpty(displayItem.hint.mid())) {
                holder.centerHintText.setText(displayItem.hint.mid());
                holder.centerHintText.setVisibility(View.VISIBLE);
            } else {
                holder.centerHintText.setVisibility(View.GONE);
            }
        }
        if (holder.rightHintText != null) {
            if (displayItem.hint != null && !TextUtils.isEmpty(displayItem.hint.right())) {
                holder.rightHintText.setText(displayItem.hint.right());
                holder.rightHintText.setVisibility(View.VISIBLE);
            } else {
                holder.rightHintText.setVisibility(View.GONE);
            }
        }

        // One final layout pass covers all size, gravity and visibility changes made above.
        holder.view.requestLayout();

    }
}
