/*
 * Gives TV cards a focus effect: when a view gains or loses focus it scales between 1 and a target
 * zoom, updates its shadow and optional dim overlay, and reports the focused item to
 * BackgroundSelector. FocusEffect implementations install themselves through attach, which wraps
 * the view's existing focus listener in FocusChangeDelegate so the effect runs first. Each view
 * keeps one FocusAnimator in its lb_focus_animator tag, created lazily by whichever effect touches
 * the view first and reused afterwards. getScale picks a zoom from the view's size relative to the
 * screen, and FocusAnimator drives a progress value from 0 to 1 with a TimeAnimator and a
 * decelerating curve.
 */
package com.tv.ui.widget;

import android.animation.TimeAnimator;
import android.content.Context;
import android.content.res.Resources;
import androidx.leanback.graphics.ColorOverlayDimmer;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ShadowOverlayContainer;
import androidx.leanback.widget.ShadowOverlayHelper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.tv.R;
import com.tv.action.BackgroundSelector;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.presenter.CoverFlowRowPresenter;
import com.youku.util.log.Logger;

public class FocusHelper {

    private static final String logTag = FocusHelper.class.getSimpleName();

    /**
     * Accepts ZOOM_FACTOR_NONE or any index that maps to a leanback fraction resource; resource
     * ids are positive, so an unknown index maps to 0 and is rejected.
     */
    static boolean isValidZoomIndex(int zoomIndex) {
        return zoomIndex == FocusHighlight.ZOOM_FACTOR_NONE
                || zoomFactorResId(zoomIndex) > 0;
    }

    private static int zoomFactorResId(int zoomIndex) {
        switch(zoomIndex) {
            case FocusHighlight.ZOOM_FACTOR_SMALL:
                return androidx.leanback.R.fraction.lb_focus_zoom_factor_small;
            case FocusHighlight.ZOOM_FACTOR_MEDIUM:
                return androidx.leanback.R.fraction.lb_focus_zoom_factor_medium;
            case FocusHighlight.ZOOM_FACTOR_LARGE:
                return androidx.leanback.R.fraction.lb_focus_zoom_factor_large;
            case FocusHighlight.ZOOM_FACTOR_XSMALL:
                return androidx.leanback.R.fraction.lb_focus_zoom_factor_xsmall;
            default:
                return 0;
        }
    }

    public interface FocusEffect {

        void onFocusChanged(View view, boolean gainFocus);

        void attach(View view);
    }

    @SuppressWarnings("unused")
    public static class DefaultFocusAnimator implements FocusEffect {

        /**
         * Static, so every instance shares these values, and they are set only once.
         */
        private static float focusScale;
        private static int focusDuration;
        private static boolean initialized;

        public DefaultFocusAnimator(Context context) {
            initDefaults(context.getResources());
        }

        /**
         * The body runs only on the first construction in the process, and the Resources argument
         * is not read. Since the last assignments win, the scale is 1.0 and the duration is 0.
         * That target usually equals the view's current scale, so animateFocus sets the progress
         * directly instead of animating.
         */
        private static void initDefaults(Resources resources) {
            if (!initialized) {
                focusScale = 1.05f;
                focusScale = 1.15f;
                focusDuration = 150;
                initialized = true;

                // The final values disable the zoom and the animation.
                focusScale = 1.0f;
                focusScale = 1.0f;
                focusDuration = 0;
                initialized = true;
            }
        }

        /**
         * Reuses the view's tagged animator or creates one from the static defaults. Only a focus
         * gain on a view tagged with a DisplayItem notifies BackgroundSelector, here with 1 where
         * DefaultFocusHelper passes 0.
         */
        private void applyFocus(View view, boolean hasFocus) {
            FocusAnimator animator = (FocusAnimator) view.getTag(
            		androidx.leanback.R.id.lb_focus_animator);
            if (animator == null) {
                animator = new FocusAnimator(view, focusScale, false, focusDuration);
                view.setTag(androidx.leanback.R.id.lb_focus_animator, animator);
            }
            animator.animateFocus(hasFocus, false);
            if(hasFocus && view.getTag(R.id.view_item) != null) {
                BackgroundSelector.onItemSelected(view.getContext(), (DisplayItem) view.getTag(R.id.view_item),  1);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFocusChanged(View view, boolean hasFocus) {
            applyFocus(view, hasFocus);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void attach(View view) {
        }
    }

    public static class DefaultFocusHelper implements FocusEffect {

        /**
         * Passed to each animator this helper creates. True turns on the ColorOverlayDimmer
         * overlay, not the scale animation itself.
         */
        final protected boolean animated;

        /**
         * Throws IllegalArgumentException for an index isValidZoomIndex rejects. The index is
         * stored, but the zoom actually comes from getFocusScale.
         */
        public DefaultFocusHelper(int zoomIndex, boolean animated) {
            if (!isValidZoomIndex(zoomIndex)) {
                throw new IllegalArgumentException("Unhandled zoom index");
            }
            mZoomIndex = zoomIndex;
            this.animated = animated;
        }

        private int mZoomIndex;

        @Override
        public void onFocusChanged(View view, boolean focused) {

            view.setSelected(focused);
            // The target is recomputed on each change because getScale depends on the view's
            // current size. It must be set before animateFocus, because setProgress reads
            // scaleDelta on every frame.
            getAnimator(view).setTargetScale(getFocusScale(view));
            getAnimator(view).animateFocus(focused, false);

            // Any failure while animating the overlay image is printed and ignored, so the
            // background update below still happens.
            try {
                View imgAnim = view.findViewById(R.id.card_anim_img);
                if(imgAnim != null && imgAnim.getVisibility() == View.VISIBLE) {
                    // Anchoring the pivot at the bottom edge makes the image grow upward. For
                    // example, a card scale of 1.1 gives the image (1.1 - 1) / 2 + 1 = 1.05.
                    imgAnim.setPivotY(imgAnim.getHeight());
                    // The overlay image grows by half of the card's extra scale.
                    getAnimator(imgAnim).setTargetScale((FocusHelper.getScale(view) - 1.0f)/2 + 1.0f);
                    getAnimator(imgAnim).animateFocus(focused, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(focused && view.getTag(R.id.view_item) != null) {
                BackgroundSelector.onItemSelected(view.getContext(), (DisplayItem) view.getTag(R.id.view_item), 0);
            }

        }

        /**
         * Hook for subclasses; the default follows the view's size through getScale.
         */
        protected float getFocusScale(View view) {
            return getScale(view);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void attach(View view) {
            // Snaps to progress 0 with no animation, resetting the scale to 1 and the shadow to
            // its unfocused level.
            getAnimator(view).animateFocus(false, true);

            // The previous listener is chained rather than replaced, so it still runs after the
            // effect. Attaching twice to one view wraps the first delegate, and the effect then
            // runs twice per change.
            FocusChangeDelegate delegate = new FocusChangeDelegate();
            delegate.chainedListener = view.getOnFocusChangeListener();
            delegate.setDelegate(this);
            view.setOnFocusChangeListener(delegate);
        }

        /**
         * The 1.16 scale and 150 ms passed here only seed the animator, because onFocusChanged
         * overwrites the scale before each run. If the tag already holds an animator created by
         * another effect, that one is kept.
         */
        protected FocusAnimator getAnimator(View view) {
            FocusAnimator animator = (FocusAnimator) view.getTag(
            		androidx.leanback.R.id.lb_focus_animator);
            if (animator == null) {
                animator = new FocusAnimator(view, 1.16f, animated, 150);
                view.setTag(androidx.leanback.R.id.lb_focus_animator, animator);
            }
            return animator;
        }
    }


    public static float getScale(View view) {

        float scale = 1.1f;

        int width = view.getWidth();

        int height = view.getHeight();

        // maxWidth is 85% and minWidth one eighth of the screen width. Between them the zoom falls
        // linearly from 1.1 toward 1.0.
        int maxWidth = (int) (view.getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);

        int minWidth = view.getContext().getResources().getDisplayMetrics().widthPixels / 8;

        int heightThres = view.getContext().getResources().getDisplayMetrics().heightPixels / 2;

        // Narrow cards zoom more than wide ones.
        float widthScale;
        if (width < minWidth) {
            widthScale = 1.1f;
        } else if (width > maxWidth) {
            widthScale = 1.03f;
        } else {
            // Example on a 1920x1080 screen: maxWidth is 1632, minWidth is 240 and heightThres is
            // 540. A card 936 px wide then gives 1.1 - 696 * 0.1 / 1392 = 1.05.
            widthScale = 1.1f - ((width - minWidth) * 0.1f / (maxWidth - minWidth));
            // At width equal to maxWidth the formula gives exactly 1.0, which is raised to 1.03 to
            // match the wide case.
            if (widthScale <= 1.0f) {
                widthScale = 1.03f;
            }
        }

        // Views shorter than the px80 dimension keep the starting value of 1.1. If the dimension
        // cannot be read, the width-based value is used instead.
        try {
            if (height >= view.getResources().getDimensionPixelOffset(
                    R.dimen.px80)) {
                scale = widthScale;
            }
        } catch (Throwable e) {
            Logger.error(logTag, "e:" + e);
            scale = widthScale;
        }

        // A view taller than half the screen gets 1.03 whatever its width, overriding both
        // branches above.
        if (height > heightThres) {
            scale = 1.03f;
        }
        Logger.debug(logTag,"getScale scale:"+scale + " width:"+width + " maxWidth:"+maxWidth + " minWidth:"+minWidth);
        return scale;
    }

    /**
     * The card zooms to the scale given at construction whatever its size. The overlay image handled by the parent
     * still scales from getScale(view).
     */
    public static class FocusScaleEffect extends DefaultFocusHelper {

        private final float focusScale;

        public FocusScaleEffect(int zoomIndex, boolean animated, float focusScale) {
            super(zoomIndex, animated);
            this.focusScale = focusScale;
        }

        @Override
        protected float getFocusScale(View view) {
            return focusScale;
        }

        /**
         * Reuses the tag just as the parent does, but new animators are NoAnimationFocusAnimator,
         * so the static flag can cut unfocusing short.
         */
        @Override
        protected FocusAnimator getAnimator(View view) {
            FocusAnimator animator = (FocusAnimator) view.getTag(
            		androidx.leanback.R.id.lb_focus_animator);
            if (animator == null) {
                animator = new NoAnimationFocusAnimator(view, 1.16f, animated, 150);
                view.setTag(androidx.leanback.R.id.lb_focus_animator, animator);
            }
            return animator;
        }

        @Override
        public void onFocusChanged(View view, boolean focused) {
            super.onFocusChanged(view, focused);
        }
    }


    public static class NoAnimationFocusAnimator extends FocusAnimator {

        NoAnimationFocusAnimator(View view, float focusedScale, boolean animateAlpha, int duration) {
            super(view, focusedScale, animateAlpha, duration);
        }

        @Override
        protected void animateFocus(boolean select, boolean immediate) {
            Logger.debug(logTag, "animateFocus> select:"+select+ " immediate:"+immediate + " NoAnimation:"+ CoverFlowRowPresenter.HGV.sNoAnimation);
            // With the flag set, losing focus records 1.16 under focus_start_scale and stops any
            // running animation. The view is left at whatever scale it has reached instead of
            // shrinking back.
            if (!select && CoverFlowRowPresenter.HGV.sNoAnimation) {
                view.setTag(R.id.focus_start_scale, 1.16f);// 开始缩放级别
                endAnimation();

            } else {
                super.animateFocus(select, immediate);
            }
        }


    }

    /**
     * Maps one progress value in [0,1] onto scale, shadow focus level and optional dim color.
     * currentProgress remembers where an interrupted run stopped, so the next run continues from
     * there.
     */
    public static class FocusAnimator implements TimeAnimator.TimeListener {

        private final ShadowOverlayContainer overlayContainer;
        protected final View view;
        private final int durationMs;
        private float targetScale;
        private final TimeAnimator timeAnimator = new TimeAnimator();
        private final Interpolator interpolator = new DecelerateInterpolator();
        private final ColorOverlayDimmer colorHelper;

        private float scaleDelta;
        private float startValue;
        private float currentProgress = 0f;
        /**
         * Span from startValue to the end value of the current run; it is negative when
         * unfocusing.
         */
        private float delta;

        FocusAnimator(View view,
                      float focusScale, boolean animateAlpha, int duration) {
            this.view = view;
            durationMs = duration;
            targetScale = focusScale;
            // The scale at progress p is 1 + scaleDelta * p; a focus scale of 1.16 gives a
            // scaleDelta of 0.16.
            scaleDelta = targetScale - 1f;
            if(view instanceof ShadowOverlayContainer) {
                overlayContainer = (ShadowOverlayContainer)view;
            } else {
                overlayContainer = null;
            }
            timeAnimator.setTimeListener(this);
            if (animateAlpha) {
                colorHelper = ColorOverlayDimmer.createDefault(view.getContext());
            } else {
                colorHelper = null;
            }
        }

        /**
         * Begins an animation that smoothly moves to the new focus.
         */
        protected void animateFocus(boolean select, boolean immediate) {
            endAnimation();
            final float end = select ? 1f : 0f;
            // targetScale keeps its constructor value, because setTargetScale changes only
            // scaleDelta, so this compares the view's scale with that value. When they are equal,
            // the progress jumps straight to its end. When the progress already equals the end,
            // nothing starts.
            if (immediate || targetScale == view.getScaleX()) {
                setProgress(end);
            } else if (currentProgress != end) {
                startValue = currentProgress;
                delta = end - startValue;
                timeAnimator.start();
            }
        }

        void setProgress(float progress) {
            currentProgress = progress;
            float scale = 1f + scaleDelta * progress;
            view.setScaleX(scale);
            view.setScaleY(scale);
            // Containers hold the shadow themselves; other views go through ShadowOverlayHelper's
            // static helpers.
            if (overlayContainer != null) {
                overlayContainer.setShadowFocusLevel(progress);
            } else {
                ShadowOverlayHelper.setNoneWrapperShadowFocusLevel(view, progress);
            }
            // Present only when animateAlpha was true. The dimmer's paint color after
            // setActiveLevel becomes the overlay color.
            if (colorHelper != null) {
                colorHelper.setActiveLevel(progress);
                int color = colorHelper.getPaint().getColor();
                if (overlayContainer != null) {
                    overlayContainer.setOverlayColor(color);
                } else {
                    ShadowOverlayHelper.setNoneWrapperOverlayColor(view, color);
                }
            }
        }

        void endAnimation() {
            timeAnimator.end();
        }

        @Override
        public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
            float fraction;
            // Example with a 150 ms duration: at 75 ms the fraction is 0.5, which the decelerate
            // curve turns into 0.75. With startValue 0, delta 1 and scaleDelta 0.1, the scale is
            // 1.075. A duration of 0 finishes on the first frame.
            if (totalTime >= durationMs) {
                fraction = 1f;
                timeAnimator.end();
            } else {
                fraction = (float) (((double) totalTime) / durationMs);
            }
            if (null != interpolator) {
                fraction = interpolator.getInterpolation(fraction);
            }

            float progress = startValue + fraction * delta;
            setProgress(progress);
        }

        public void setTargetScale(float focusScale) {
            // A running animation picks up the new value on its next frame, because setProgress
            // reads scaleDelta each time.
            scaleDelta = focusScale - 1.0f;
        }
    }

    static final class FocusChangeDelegate implements View.OnFocusChangeListener {
        View.OnFocusChangeListener chainedListener;
        FocusEffect delegate;
        @Override
        public void onFocusChange(View view, boolean focused) {
            // The effect runs before the chained listener, so that listener sees the selection and
            // scale target already applied.
            if (delegate != null) {
                delegate.onFocusChanged(view, focused);
            }
            if (chainedListener != null) {
                chainedListener.onFocusChange(view, focused);
            }
        }

        public void setDelegate(FocusEffect delegate) {
            this.delegate = delegate;
        }
    }

}
