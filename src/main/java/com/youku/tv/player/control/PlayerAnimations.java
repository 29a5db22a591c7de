/*
 * Loads the player's show and hide animations for the title bar, related panel and loading view
 * when the object is constructed. They load through PlayerManager's application context, so
 * PlayerManager.init must have run first or construction throws. After releaseAnimations, every
 * getter returns null; nothing reloads the animations.
 */
package com.youku.tv.player.control;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.youku.tv.player.R;
import com.youku.tv.player.broadcast.PlayerManager;

public class PlayerAnimations {
    private Animation titlebarShowAnim;
    private Animation relatedShowAnim;
    private Animation loadingShowAnim;
    private Animation titlebarHideAnim;
    private Animation relatedHideAnim;
    private Animation loadingHideAnim;
    public PlayerAnimations(){
        loadAnimations();
    }

    private void loadAnimations() {
        // Each load uses the application context, so these Animation objects do not keep any
        // Activity alive.
        titlebarShowAnim = AnimationUtils.loadAnimation(PlayerManager.getInstance().getAppContext(), R.anim.anim_show_titlebar);
        relatedShowAnim = AnimationUtils.loadAnimation(PlayerManager.getInstance().getAppContext(), R.anim.anim_show_related);
        loadingShowAnim = AnimationUtils.loadAnimation(PlayerManager.getInstance().getAppContext(), R.anim.anim_show_loading);
        titlebarHideAnim = AnimationUtils.loadAnimation(PlayerManager.getInstance().getAppContext(), R.anim.anim_hide_titlebar);
        relatedHideAnim = AnimationUtils.loadAnimation(PlayerManager.getInstance().getAppContext(), R.anim.anim_hide_related);
        loadingHideAnim = AnimationUtils.loadAnimation(PlayerManager.getInstance().getAppContext(), R.anim.anim_hide_loading);
    }

    public void releaseAnimations() {
        // The fields are only set to null, and loadAnimations is private, so the only way to get
        // the animations back is a new PlayerAnimations instance.
        titlebarShowAnim = null;
        relatedShowAnim = null;
        loadingShowAnim = null;
        titlebarHideAnim = null;
        relatedHideAnim = null;
        loadingHideAnim = null;
    }


    public Animation getTitlebarShowAnim() {
        return titlebarShowAnim;
    }

    public Animation getRelatedShowAnim() {
        return relatedShowAnim;
    }

    public Animation getTitlebarHideAnim() {
        return titlebarHideAnim;
    }

    public Animation getRelatedHideAnim() {
        return relatedHideAnim;
    }
}
