/*
 * Image view that spins its loading image with an endlessly repeating rotation while it is shown
 * and attached. Visibility changes, attach and detach all go through startLoading and stopLoading,
 * which share the one animation loaded at construction.
 */
package com.youku.tv.player.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.youku.tv.player.R;

/***
 * Loading image that keeps rotating while it is shown.
 */
public class LoadingView extends ImageView {
    private Animation animation;
    private Context context;


    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * All three constructors end here, so the animation exists before setAnimationResource can
     * start it.
     */
    protected void initView(Context context){
        this.context = context;
        setScaleType(ScaleType.FIT_CENTER);
        animation = AnimationUtils.loadAnimation(this.context, R.anim.loading_rotate);
        animation.setRepeatCount(Animation.INFINITE);
        setAnimationResource(R.drawable.player_loading);
    }

    protected void startLoading(){
        if(null != animation){
            // Clearing and then setting again restarts the same animation object from its
            // beginning on each call.
            clearAnimation();
            setAnimation(animation);
            animation.start();
        }
    }

    protected void stopLoading(){
        if(null != animation){
            animation.cancel();
            clearAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        
        // Both GONE and INVISIBLE stop the spin; any other value starts it again.
        if(visibility == GONE || visibility == INVISIBLE){
            stopLoading();
        }else{
            startLoading();
        }
    }

    public void setAnimationResource(int resId){
        setImageResource(resId);
        // Changing the image restarts the spin only when the view is neither GONE nor INVISIBLE.
        if(getVisibility() != GONE && getVisibility() != INVISIBLE){
            startLoading();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the endless rotation, and a later attach starts it again.
        super.onDetachedFromWindow();
        stopLoading();
    }
}
