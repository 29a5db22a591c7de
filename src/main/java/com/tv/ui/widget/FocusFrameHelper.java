/*
 * Draws a highlight frame over the focused view, placing it in the parent's coordinates and
 * enlarging it with a short scale animation. setFocusView records the view and runs showFrame.
 * Then, through a handler on the creating thread's Looper, it re-runs showFrame every 30 ms until
 * the computed position has stayed unchanged for several passes, so the frame follows views that
 * are still laying out. Scroll events from the view tree trigger the same refresh, and
 * onViewUnfocused queues a hide message. Each instance registers itself under its Context in a
 * weak map, so getInstance can find it.
 */
package com.tv.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.tv.R;
import com.tv.KeyNavigationHelper;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class FocusFrameHelper implements ViewTreeObserver.OnScrollChangedListener {
    private static final String TAG = FocusFrameHelper.class.getSimpleName();
    /**
     * The constructor sets frameView and highlightView to the same view, so their visibility and
     * position calls act on one view and the later call wins.
     */
    View frameView;
    /**
     * Reused on every pass: it first holds the focused view's drawing rect, then possibly the card
     * image's rect, both in the parent's coordinates.
     */
    Rect focusedRect = new Rect();
    View focusedView;
    View highlightView;
    /**
     * Background padding that is added around the scaled rect when sizing and placing the
     * highlight.
     */
    Rect paddingRect = new Rect();
    Handler handler;
    /**
     * Counts consecutive passes whose position did not change; rescheduling stops once it reaches
     * 8.
     */
    int stableCount;
    int lastX;
    int lastY;
    /**
     * Fraction of the rect's extra width or height that shifts the frame left or up as it grows.
     * With pivot 0.5, width 200 and scale 1.1, the shift is 10 px, which centres the growth.
     */
    float pivotX;
    float pivotY;
    /**
     * Both the Context keys and the helper values are weak, so the map keeps neither alive; a
     * second helper built for the same Context replaces the first.
     */
    static WeakHashMap<Context, WeakReference<FocusFrameHelper>> instances = new WeakHashMap<>();
    /**
     * A focused view carrying any tag under this key skips the scale animation and is drawn at
     * scale 1.
     */
    public static final int scaleFrameKey = R.id.scale_frame;
    /**
     * Focused views must carry a Boolean under this key; true hides the highlight. Without the
     * tag, the unboxing throws and showFrame ends in its catch.
     */
    public static final int focusRectKey = R.id.focus_rect;
    /**
     * The 1.0 to 1.1 range is only the starting value; showFrame replaces it for each focus with
     * the start and end scales.
     */
    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f);
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 is a delayed refresh pass, and message 2 hides the frame.
            switch (msg.what) {
                case 1:
                    showFrame(false);
                    break;
                case 2:
                    highlightView.setVisibility(View.INVISIBLE);
                    frameView.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    };

    /**
     * Must run on a thread with a Looper, because the handler binds to Looper.myLooper().
     */
    public FocusFrameHelper(View frameView) {
        this.frameView = frameView;
        this.highlightView = frameView;
        instances.put(frameView.getContext(), new WeakReference<FocusFrameHelper>(this));
        frameView.getViewTreeObserver().addOnScrollChangedListener(this);
        handler = new Handler(Looper.myLooper(), messageCallback);
        scaleAnimator.setDuration(150);
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                resizeFrame(scale);
                // Same placement as in showFrame, with +.5f to round. For example, left 100, width
                // 200, scale 1.05, pivot 0.5 and padding 20 give x = 100 - 5 - 20 = 75.
                int x = (int) (focusedRect.left - (focusedRect.width() * (scale - 1)) * pivotX - paddingRect.left + .5f);
                int y = (int) (focusedRect.top - (focusedRect.height() * (scale - 1)) * pivotY - paddingRect.top + .5f);
                highlightView.setX(x);
                highlightView.setY(y);
            }
        });
    }

    /**
     * The size is the rect scaled plus the padding on both sides. For example, width 200 at scale
     * 1.1 with 20 px of padding each side gives 260.
     */
    void resizeFrame(float scale){
        ViewGroup.LayoutParams lp = highlightView.getLayoutParams();
        int nw  = (int) (focusedRect.width() * scale + paddingRect.left + paddingRect.right + .5f);
        int nh = (int) (focusedRect.height() * scale + paddingRect.top + paddingRect.bottom + .5f);
        com.youku.util.log.Logger.debug(TAG, "lp.width :" + lp.width + " nw:" + nw);
        com.youku.util.log.Logger.debug(TAG, "lp.height:" + lp.height + " nh:" + nh);
        if (lp.width != nw || lp.height != nh) {
            lp.width = nw;
            lp.height = nh;
            highlightView.requestLayout();
        }
        highlightView.requestLayout();
    }

    /**
     * Removes any pending hide first. The frame counts as changed when the view differs or the
     * frame is hidden, and only a change restarts the animation.
     */
    public void setFocusView(View focused) {
        handler.removeMessages(2);
        boolean focusChanged = this.focusedView != focused || View.INVISIBLE == frameView.getVisibility();
        this.focusedView = focused;
        showFrame(focusChanged);
        scheduleUpdate();
    }

    /**
     * Ignored unless the view is the current one. Because the hide is posted rather than applied
     * at once, a setFocusView that arrives before it runs cancels it.
     */
    public void onViewUnfocused(View view) {
        if (focusedView == view)
            handler.sendEmptyMessageDelayed(2, 0);
    }

    void showFrame(boolean focusChanged) {
        // Returns without rescheduling, so the refresh loop stops once focus leaves the view.
        if (!focusedView.hasFocus()) {
            return;
        }
        try {
            frameView.setVisibility(View.INVISIBLE);
            boolean hideBg = (Boolean) focusedView.getTag(focusRectKey);
            if (hideBg) {
                highlightView.setVisibility(View.INVISIBLE);
            } else {
                highlightView.setVisibility(View.VISIBLE);
                if (focusedView.getTag(R.id.focus_res) != null) {
                    highlightView.setBackgroundResource((Integer) focusedView.getTag(R.id.focus_res));
                } else {
                    highlightView.setBackgroundResource(R.drawable.img_focus);
                }
            }

            // The drawing rect is in the view's own coordinates; offsetDescendantRectToMyCoords
            // below moves it into the parent's.
            focusedView.getDrawingRect(focusedRect);

            // While key navigation is active, the highlight is hidden but is still positioned and
            // sized.
            if (KeyNavigationHelper.isNavigating()) {
                highlightView.setVisibility(View.INVISIBLE);
            }

            // Optional tags can override the start and end scales and must hold Float values.
            float startScale = 1;
            if (focusedView.getTag(R.id.focus_start_scale) != null) {
                startScale = (float) focusedView.getTag(R.id.focus_start_scale);
            }
            float endScale = FocusHelper.getScale(focusedView);
            if (focusedView.getTag(R.id.focus_end_scale) != null) {
                endScale = (float) focusedView.getTag(R.id.focus_end_scale);
            }
            com.youku.util.log.Logger.debug(TAG, "startScale:" + startScale + "\tendScale:" + endScale);

            scaleAnimator.setFloatValues(startScale, endScale);

            ViewGroup parent = (ViewGroup) frameView.getParent();
            parent.offsetDescendantRectToMyCoords(focusedView, focusedRect);
            // Centres frameView on the rect. Because it is the same view as highlightView, setX
            // and setY further down replace this position.
            frameView.setX(focusedRect.left + (focusedRect.width() - frameView.getWidth()) / 2);
            frameView.setY(focusedRect.top + (focusedRect.height() - frameView.getHeight()) / 2);

            if (highlightView.getBackground() instanceof NinePatchDrawable) {
                ((NinePatchDrawable) highlightView.getBackground()).getPadding(paddingRect);
            } else {
                // The circle focus drawable uses a fixed 30 px padding on every side instead of
                // asking the drawable.
                if ((Integer) focusedView.getTag(R.id.focus_res) == R.drawable.img_focus_circle) {
                    paddingRect.set(30, 30, 30, 30);
                } else {
                    highlightView.getBackground().getPadding(paddingRect);
                }
            }

            // When a card image or container exists, the rect is narrowed to it, and the pivots
            // become half the focused view's size divided by that rect. For example, a focused
            // width of 300 over an image width of 200 gives pivotX 0.75.
            View imgView = focusedView.findViewById(R.id.card_img);
            if(imgView == null)
                imgView = focusedView.findViewById(R.id.card_container);
            if(imgView != null) {
                imgView.getDrawingRect(focusedRect);
                parent.offsetDescendantRectToMyCoords(imgView, focusedRect);
                pivotX = (focusedView.getWidth() / 2f / focusedRect.width());
                pivotY = (focusedView.getHeight() / 2f / focusedRect.height());
            }else{
                pivotX = 0.5f;
                pivotY = 0.5f;
            }

            // The animation starts only on a focus change for views without the scale-frame tag;
            // other passes read its current value, so they follow an animation already in
            // progress.
            boolean scaleFrame = focusedView.getTag(scaleFrameKey) != null;
            if (focusChanged && !scaleFrame)
                scaleAnimator.start();
            float scale = 1;
            if (scaleFrame) {
                scaleAnimator.cancel();
            } else {
                scale = (float) scaleAnimator.getAnimatedValue();
            }

            resizeFrame(scale);

            int x = (int) (focusedRect.left - (focusedRect.width() * (scale - 1)) * pivotX - paddingRect.left);
            int y = (int) (focusedRect.top - (focusedRect.height() * (scale - 1)) * pivotY - paddingRect.top);
            highlightView.setX(x);
            highlightView.setY(y);

            // keep re-measuring until the position has stayed the same for a few passes
            if (x != lastX || y != lastY) {
                scheduleUpdate();
                stableCount = 0;
            } else if (++stableCount < 8) {
                scheduleUpdate();
            }
            lastX = x;
            lastY = y;
        } catch (Exception e) {
            com.youku.util.log.Logger.debug(TAG, "view recycled");
        }
    }

    /**
     * Returns null when nothing is registered for the Context or the helper has been collected.
     */
    public static FocusFrameHelper getInstance(Context context) {
        WeakReference<FocusFrameHelper> reference = instances.get(context);
        return reference == null ? null : reference.get();
    }

    /**
     * Removing before sending keeps at most one refresh pending; each call pushes that refresh
     * back to 30 ms from now.
     */
    void scheduleUpdate() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 30);
    }

    @Override
    public void onScrollChanged() {
        if (focusedView != null) {
            scheduleUpdate();
            showFrame(false);
        }
    }

    /**
     * Stops the scroll-driven refreshes only; handler messages already queued still run.
     */
    public void detach() {
        highlightView.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

}
