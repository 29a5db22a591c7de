/*
 * Shows a header dock above a vertical stack of row views: the constructor inflates
 * block_row_container into this layout, addHeaderView puts headers into the
 * row_container_header_dock group, and addRowView appends rows below it. applyHeaderState shows or
 * hides that dock and sets only the top padding. The padding comes from one of five dimens, chosen
 * by AppSettings.isDesktopSwitchOn() together with the openDsm flag, so setOpenDsm must run before
 * applyHeaderState for the flag to count. An optional foreground drawable is painted over
 * everything after the normal draw, and its bounds are reset only after a size change.
 */
package com.tv.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tv.config.AppSettings;
import com.tv.R;

public final class BlockRowContainer extends LinearLayout {

    private ViewGroup headerDock;
    private Drawable foreground;
    /**
     * Starts true so the first draw that has a foreground sizes it; onSizeChanged sets it again
     * and draw clears it once bounds are applied.
     */
    private boolean needsBoundsUpdate = true;
    private int headerPadding = 0;
    private int horizontalPadding = 0;

    /**
     * Read only by applyHeaderState, where together with the desktop switch it selects the
     * simple_grid_* dimens.
     */
    private boolean openDsm = false;

    public BlockRowContainer(Context context) {
        this(context, null, 0);
    }

    public BlockRowContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly, so the findViewById
        // call below can find the dock.
        inflater.inflate(R.layout.block_row_container, this);

        headerDock = (ViewGroup) findViewById(R.id.row_container_header_dock);

        final ViewGroup.LayoutParams wrapContentParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(wrapContentParams);
        Resources resources = getResources();
        headerPadding = (int) resources.getDimension(R.dimen.px20);
        horizontalPadding = (int)resources.getDimension(R.dimen.grid_block_horizontal_padding);

        int paddingLeft = (int)resources.getDimension(R.dimen.grid_block_horizontal_padding_left);
        int paddingRight = (int)resources.getDimension(R.dimen.grid_block_horizontal_padding_right);
        // Turning off both clips lets children draw into the padding and past this view's bounds.
        setClipToPadding(false);
        setClipChildren(false);
    }
    public void setOpenDsm(boolean openDsm) {
        this.openDsm = openDsm;
    }
    public void addHeaderView(View headerView) {
        // indexOfChild gives -1 for a view that is not a direct child of the dock, so the same
        // header is never added twice; it is inserted at index 0, ahead of anything already
        // docked.
        final int index = headerDock.indexOfChild(headerView);
        if (index < 0) {
            headerDock.addView(headerView, 0);
        }
    }

    public void addRowView(View rowView) {
        addView(rowView);
    }

    public void applyHeaderState(boolean visible, boolean isBlock) {
        // GONE also removes the dock from layout, so when hidden only the top padding spaces the
        // row.
        headerDock.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Cases: switch on and openDsm gives simple_grid_item_margin when hidden,
        // simple_grid_block_vertical_padding when visible; otherwise visible gives
        // grid_block_vertical_padding and hidden gives grid_item_margin or, when isBlock is false,
        // grid_item_margin_list.
        int padding = 0;
        if(AppSettings.isDesktopSwitchOn()&&openDsm){
            if (!visible) {
                padding = getResources().getDimensionPixelOffset(R.dimen.simple_grid_item_margin);
            }else{
                padding=getResources().getDimensionPixelOffset(R.dimen.simple_grid_block_vertical_padding);
            }
        }else {
            if (visible) {
                padding = getResources().getDimensionPixelOffset(R.dimen.grid_block_vertical_padding);
            } else {
                padding = getResources().getDimensionPixelOffset(isBlock ? R.dimen.grid_item_margin : R.dimen.grid_item_margin_list);
            }
        }
        setPadding(getPaddingLeft(), padding, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }


    @Override
    public void setForeground(Drawable drawable) {
        foreground = drawable;
        // A ViewGroup marked willNotDraw can skip draw() entirely, so the flag is cleared while a
        // foreground exists and restored when it is null.
        setWillNotDraw(foreground == null);
        invalidate();
    }

    public void setForegroundColor(int color) {
        // mutate() keeps the new colour from reaching other drawables that share this one's
        // constant state; a non-ColorDrawable or null foreground is replaced by a new
        // ColorDrawable.
        if (foreground instanceof ColorDrawable) {
            ((ColorDrawable) foreground.mutate()).setColor(color);
            invalidate();
        } else {
            setForeground(new ColorDrawable(color));
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsBoundsUpdate = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The foreground is painted after super.draw, so it covers the background, content and
        // children.
        super.draw(canvas);
        if (foreground != null) {
            if (needsBoundsUpdate) {
                needsBoundsUpdate = false;
                // Bounds cover the full view, padding included.
                foreground.setBounds(0, 0, getWidth(), getHeight());
            }

            foreground.draw(canvas);
        }
    }
}
