package com.tv.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tv.R;

/**
 * Loading indicator of the splash screen: a spinning image that turns while the view is shown
 * and attached, and stops when it is hidden or detached.
 */
public class LoadingFrameView extends FrameLayout {
    private ImageView imageView;
    private Animation animation;

    public LoadingFrameView(Context context) {
        super(context);
        init(context);
    }

    public LoadingFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_login_loading);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        animation.setRepeatCount(Animation.INFINITE);
    }

    private void startLoading() {
        imageView.clearAnimation();
        imageView.startAnimation(animation);
    }

    private void stopLoading() {
        animation.cancel();
        imageView.clearAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animation == null) {
            return;
        }
        if (isShown()) {
            startLoading();
        } else {
            stopLoading();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startLoading();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
    }
}
