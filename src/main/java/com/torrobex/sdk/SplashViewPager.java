/*
 * A ViewPager with an edge overscroll effect and touch reporting. When a drag goes past the first
 * or last page, onTouchEvent stores the overshoot as an offset. getChildStaticTransformation then
 * shifts the edge pages sideways by up to overscrollTranslation, and on release the offset
 * animates back to zero. dispatchTouchEvent reports touch start and end to a MultiOfferDelegate.
 * An internal PageListener installed on the superclass records the page and scroll fraction after
 * forwarding each event to the app's listener.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Camera;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.elderix.sdk.MultiOfferDelegate;
import com.elderix.sdk.ui.view.DurationScroller;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Field;

public class SplashViewPager extends ViewPager {
    
    /**
     * Holds the overscroll as a fraction of page width: negative past the first page and positive
     * past the last. The animator drives setOffset by its property name.
     */
    private class OverscrollController {
        private float offset;
        private Animator animator;

        public void setOffset(float offset) {
            this.offset = offset;
            // Each change redraws the children so that their static transformation is recomputed.
            invalidateChildren(scrollPage);
        }
        
        /**
         * If an animation is running, the return to 0 is started from its end listener. Cancelling
         * an animator still delivers onAnimationEnd.
         */
        private void springBack() {
            if (animator != null && animator.isRunning()) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateTo(0);
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                    
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    
                    @Override
                    public void onAnimationStart(Animator animation) {}
                });
                animator.cancel();
            } else {
                animateTo(0);
            }
        }

        /**
         * Duration scales with distance. For example, springing back from offset 0.5 with
         * overscrollAnimationDuration 400 takes 0.5 * 400 = 200 ms.
         */
        private void animateTo(float dst) {
            animator = ObjectAnimator.ofFloat(this, "offset", new float[]{offset, dst});
            animator.setInterpolator(new DecelerateInterpolator());
            float distance = Math.abs(dst - offset);
            animator.setDuration((long) (distance * overscrollAnimationDuration));
            animator.start();
        }
        
        /**
         * True while currentPage is the first page with a negative offset, or the last page with a
         * positive offset.
         */
        private boolean isAtEdge() {
            return (((currentPage == 0) && (offset < 0)) || (((getAdapter().getCount() - 1) == currentPage) && (offset > 0)));
        }
    }
    
    private final OverscrollController overscrollController = new OverscrollController();
    private final Camera camera = new Camera();
    
    /**
     * Paging touch slop from ViewConfiguration. It is taken off the overshoot, so the effect
     * starts later.
     */
    private final int touchSlop;
    /**
     * Set to -1 on ACTION_UP and ACTION_CANCEL. An ACTION_MOVE in that state springs back instead
     * of tracking the pointer.
     */
    private int activePointerId;
    
    private boolean swipeEnabled = true;
 
    private int overscrollAnimationDuration;
 
    private float overscrollTranslation;
 
    private int swipeSpeed = -1;
    /**
     * Fraction scrolled between pages, from onPageScrolled. Overscroll is measured only while it
     * is 0, and it is reset to 0 when scrolling goes idle.
     */
    private float pageOffset;
    private int currentPage;
    private int scrollPage = 0;
    
    private float lastTouchX;
    
    private MultiOfferDelegate delegate;
    private OnPageChangeListener userPageListener;
    
    public SplashViewPager(Context context, MultiOfferDelegate delegate) {
        super(context);
        this.delegate = delegate;
        // Needed for getChildStaticTransformation to be called for each child.
        setStaticTransformationsEnabled(true);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));

        // Calls super directly because the override below only stores the app's listener.
        super.setOnPageChangeListener(new PageListener());

        // At full offset (1), an edge page is translated by 150, and springing back from there
        // takes 400 ms.
        this.overscrollTranslation = 150;
        this.overscrollAnimationDuration = 400;
    }
    
    /**
     * Uses reflection to replace ViewPager's private mScroller with a DurationScroller set to the
     * given duration. Nothing happens when the speed is unchanged, and any failure is swallowed,
     * leaving the existing scroller in place.
     */
    public void setSwipeSpeed(int speed) {
        try {
            if (swipeSpeed != speed) {
                swipeSpeed = speed;
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                
                DurationScroller durationScroller = new DurationScroller(getContext(), new DecelerateInterpolator());
                durationScroller.setScrollDuration(swipeSpeed);
                
                scrollerField.set(this, durationScroller);
            }
        } catch (Exception e) {
        }
    }
    
    public int getOverscrollAnimationDuration() {
        return overscrollAnimationDuration;
    }

    public void setOverscrollAnimationDuration(int overscrollAnimationDuration) {
        this.overscrollAnimationDuration = overscrollAnimationDuration;
    }
    
    public float getOverscrollTranslation() {
        return overscrollTranslation;
    }

    public void setOverscrollTranslation(int overscrollTranslation) {
        this.overscrollTranslation = overscrollTranslation;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        userPageListener = listener;
    }
    
    /**
     * Every child is invalidated, whatever page is passed.
     */
    private void invalidateChildren(int pageShouldTransform) {
        for (int i = 0; i < getChildCount(); i++) {
            final View pageView = getChildAt(i);

            pageView.invalidate();
        }
    }
    
    public void setEnableSwipe(boolean enable) {
        swipeEnabled = enable;
    }

    /**
     * Records the first or new pointer's x and id, so onTouchEvent can measure drags even when the
     * superclass intercepts. With swiping disabled, or after an exception, it returns false.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean superOnInterceptTouchEvent = false;
        if (swipeEnabled) {
            try {
                final int action = ev.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = ev.getX();
                        activePointerId = MotionEventCompat.getPointerId(ev, 0);
                        break;
                        
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        final int index = MotionEventCompat.getActionIndex(ev);
                        lastTouchX = MotionEventCompat.getX(ev, index);
                        activePointerId = MotionEventCompat.getPointerId(ev, index);
                        break;
                    }
                }
                superOnInterceptTouchEvent = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                // Do nothing
            }
        }

        return superOnInterceptTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean superDispatchTouchEvent = false;
        try {
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    delegate.onTouchStart();
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {                
                    delegate.onTouchEnd();
                    break;
                }
            }
            superDispatchTouchEvent = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // Do nothing
        }
        return superDispatchTouchEvent;
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (swipeEnabled) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    handled = true;
                    break;
    
                case MotionEvent.ACTION_MOVE:
                {
                    final int pointerIndex;
    
                    if (activePointerId != -1) {
                        pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    } else {
                        overscrollController.springBack();
                        break;
                    }
    
                    final float x = MotionEventCompat.getX(ev, pointerIndex);
                    // deltaX is positive when the finger moves left, toward later pages.
                    final float deltaX = lastTouchX - x;
    
                    final float oldScrollX = getScrollX();
                    final int width = getWidth();
                    final int widthWithMargin = width + getPageMargin();
                    final int lastItemIndex = getAdapter().getCount() - 1;
                    final int currentItemIndex = getCurrentItem();
                    // The bounds are the scroll positions of the neighbouring pages. Example with
                    // width 1000, no margin and 5 pages, on page 0: leftBound is 0 and rightBound
                    // is min(1, 4) * 1000 = 1000.
                    final float leftBound = Math.max(0, (currentItemIndex - 1) * widthWithMargin);
                    final float rightBound = Math.min(currentItemIndex + 1, lastItemIndex) * widthWithMargin;
                    final float scrollX = oldScrollX + deltaX;
    
                    
                    float offset = 0;
                    // While the pager rests on a page, lastTouchX is not updated, so deltaX is the
                    // whole drag since the pointer went down.
                    if (pageOffset == 0) {
                        if (scrollX < leftBound) {
                            if (leftBound == 0) {
                                // leftBound is 0 on pages 0 and 1. Example on page 0 with width
                                // 1000 and touchSlop 16: dragging 300 px right gives deltaX -300
                                // and scrollX -300, so offset = (-300 + 16) / 1000 = -0.284.
                                float over = deltaX + touchSlop;
                                offset = over / width;
                                overscrollController.setOffset(offset);
                            }
                        } else if (scrollX > rightBound) {
                            if (rightBound == lastItemIndex * widthWithMargin) {
                                // rightBound equals the last page's position on the last two
                                // pages. Example on the last of 5 pages: scrollX is 4000 + 300 =
                                // 4300, so offset = (4300 - 4000 - 16) / 1000 = 0.284.
                                float over = scrollX - rightBound - touchSlop;
                                offset = over / width;
                                overscrollController.setOffset(offset);
                            }
                        }
                    } else {
                        // While pages are mid-scroll, the reference point follows the finger.
                        lastTouchX = x;
                    }
                    break;
                }
    
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = MotionEventCompat.getActionIndex(ev);
                    lastTouchX = MotionEventCompat.getX(ev, index);
                    activePointerId = MotionEventCompat.getPointerId(ev, index);
                    handled = true;
                    break;
                }
    
                case MotionEvent.ACTION_POINTER_UP:
                    // When the active pointer lifts, tracking moves to the other one of the first
                    // two pointers.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                    if (pointerId == activePointerId) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastTouchX = ev.getX(newPointerIndex);
                        activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                        handled = true;
                    }
                    break;
    
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    overscrollController.springBack();
                    handled = true;
                    break;
            }
            
            // Down, up, cancel and pointer-down set handled, so they always reach ViewPager.
            // Moves, and pointer-ups from other pointers, are consumed here while at an edge so
            // that the pager does not scroll.
            if (overscrollController.isAtEdge() && !handled) {
                handled = true;
            } else {
                handled = super.onTouchEvent(ev);
            }
        }

        return handled;
    }
    
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        boolean handled = false;
        
        if (child.getWidth() != 0) {
            // The page is taken from the child's position; for example, left 2000 / width 1000 =
            // page 2.
            final int page = child.getLeft() / child.getWidth();
            
            boolean isSide = ((page == 0) || (page == getAdapter().getCount() - 1));
            
            if (overscrollController.isAtEdge() && isSide) {
                final float centerX = (float) (getWidth() / 2);
                final float centerY = (float) (getHeight() / 2);
    
                t.getMatrix().reset();
                
                // The offset is clamped to [-1, 1]. Example: offset -0.284 with
                // overscrollTranslation 150 gives tr = -42.6, so camera.translate receives 42.6.
                float tr = overscrollTranslation * (overscrollController.offset > 0 ? Math.min(overscrollController.offset, 1) : Math.max(overscrollController.offset, -1));
                camera.save();
                camera.translate(-tr, 0, 0);
                camera.getMatrix(t.getMatrix());
                camera.restore();
                // Translating around the view centre makes the camera matrix act about the centre
                // rather than the top-left corner.
                t.getMatrix().preTranslate(-centerX, -centerY);
                t.getMatrix().postTranslate(centerX, centerY);            
                
                // Keeps redrawing while the shift applies, invalidating the pager itself when it
                // has a single child.
                if (getChildCount() == 1) {
                    invalidate();
                } else {
                    child.invalidate();
                }
    
                handled = true;
            }
        }

        return handled;
    }
    
    /**
     * Forwards each event to the app's listener first, then updates the state that the touch and
     * drawing code read.
     */
    private class PageListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (userPageListener != null) {
                userPageListener.onPageScrollStateChanged(state);
            }
            if (state == SCROLL_STATE_IDLE) {
                // Reset so that ACTION_MOVE measures overscroll again once scrolling stops.
                pageOffset = 0;
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (userPageListener != null) {
                userPageListener.onPageScrolled(arg0, arg1, arg2);
            }
            currentPage = arg0;
            pageOffset = arg1;
            
            scrollPage = arg0;
            invalidateChildren(scrollPage);
        }

        @Override
        public void onPageSelected(int arg0) {
            if (userPageListener != null) {
                userPageListener.onPageSelected(arg0);
            }
        }
    }
}
