/*
 * Moves a TextureView's content to and from a rotated full-screen view. measureTarget records
 * where the TextureView sits on screen, then works out the translation from its centre to the
 * screen centre and the scale that fills the screen after a quarter turn. animateIn asks the
 * ViewFactory once for an overlay placed at the same spot, cross-fades from the texture to the
 * overlay, and rotates, moves and scales it. animateOut returns the overlay to rest values and
 * fades the texture back in. The animating flag, set on start and cleared on end, drops calls made
 * mid-run, and animateIn does nothing until setViewFactory has supplied a factory.
 */
package com.elderix.sdk.util;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class TextureTransition
{
  /**
   * Base length of each transform. The fade-in of whichever view appears runs 200 ms longer, so
   * 1000 ms in total.
   */
  private static int durationMs = 800;
  /**
   * These rest values form the identity transform that animateOut returns the overlay to.
   */
  private static float restRotation = 0.0F;
  private static float restTranslateX = 0.0F;
  private static float restTranslateY = 0.0F;
  private static float restScaleX = 1.0F;
  private static float restScaleY = 1.0F;

  public static float rotateFrom = -90.0F;
  public static float rotateTo = 90.0F;

  private ViewFactory viewFactory = null;
  private TextureView textureView = null;
  private RelativeLayout animatedView = null;
  private int screenWidth = 0;
  private int screenHeight = 0;
  private int centerX = 0;
  private int centerY = 0;
  private int viewX = 0;
  private int viewY = 0;
  private int viewCenterX = 0;
  private int viewCenterY = 0;
  private float deltaX = 0.0F;
  private float deltaY = 0.0F;
  private float scaleX = 0.0F;
  private float scaleY = 0.0F;

  private ViewGroup rootView = null;
  private boolean animating = false;

  public TextureTransition(Activity activity, TextureView view, int width, int height)
  {
    this.textureView = view;
    setScreenSize(width, height);
    findRootView(activity);
  }

  public void measureTarget()
  {
    int[] location = locateTarget();
    if (location == null)
      return;
    computeOffsets(location);
  }

  public void animateIn(float rotate, Interpolator interpolator, AnimationCallback callback)
  {
    // Does nothing without a texture or factory, or while another run is in progress.
    if ((this.textureView == null) || (this.viewFactory == null) || (this.animating))
      return;

    // Positions are measured again on every call, so the offsets follow the texture if it has
    // moved since the last run.
    measureTarget();

    if (this.animatedView == null)
    {
      // The overlay is made only once and reused by later runs. It receives the texture's
      // on-screen top-left corner so the factory can place it over the texture.
      if (this.rootView != null) {
        TextureTransition.Position offset = new TextureTransition.Position();
        offset.x = this.viewX;
        offset.y = this.viewY;
        this.animatedView = this.viewFactory.createView(this.rootView, this.textureView, offset);
      }

      // If no root view was found or the factory returned null, the transition is abandoned.
      if (this.animatedView == null)
        return;
    }

    // When canAnimate is false, the overlay still exists but nothing moves or fades.
    if (this.viewFactory.canAnimate())
    {
      ViewPropertyAnimator.animate(this.animatedView).setDuration(durationMs + 200).alpha(1.0F);
      ViewPropertyAnimator.animate(this.textureView).setDuration(durationMs).alpha(0.0F);
      animateView(this.animatedView, durationMs, rotate, this.deltaX, this.deltaY, this.scaleX, this.scaleY, interpolator, callback);
    }
  }

  public void animateOut(Interpolator interpolator, AnimationCallback callback)
  {
    if ((this.textureView == null) || (this.animatedView == null) || (this.animating))
      return;

    // Reverse of animateIn: the texture fades back in over 1000 ms while the overlay fades out
    // over 800 ms.
    ViewPropertyAnimator.animate(this.textureView).setDuration(durationMs + 200).alpha(1.0F);
    ViewPropertyAnimator.animate(this.animatedView).setDuration(durationMs).alpha(0.0F);

    animateView(this.animatedView, durationMs, restRotation, restTranslateX, restTranslateY, restScaleX, restScaleY, interpolator, callback);
  }

  private void animateView(View v, int durationMs, float rotate, float translateX, float translateY, float scaleX, float scaleY, Interpolator interpolator, AnimationCallback callback)
  {
    // Rotation, translation and scale run together in one animation. The callback's onStart and
    // onEnd bracket it, and animating is true over the same span.
    ViewPropertyAnimator.animate(v).setDuration(durationMs).setInterpolator(interpolator).rotation(rotate).translationX(translateX).translationY(translateY).scaleX(scaleX).scaleY(scaleY).setListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationStart(Animator animation)
      {
        TextureTransition.this.animating = true;
        if (callback != null)
          callback.onStart();
      }

      @Override
      public void onAnimationEnd(Animator animation)
      {
        // The callback runs before animating is cleared, so a new animateIn or animateOut started
        // from inside onEnd is still ignored.
        if (callback != null)
          callback.onEnd();
        TextureTransition.this.animating = false;
      }

      @Override
      public void onAnimationCancel(Animator animation)
      {

      }

      @Override
      public void onAnimationRepeat(Animator animation)
      {

      }
    });
  }

  /**
   * Clears references only; animations already running through ViewPropertyAnimator are not ended here.
   */
  public void release()
  {
    this.rootView = null;

    if (this.textureView != null)
    {
      this.textureView.clearAnimation();
      this.textureView = null;
    }

    if (this.animatedView != null)
    {
      this.animatedView.clearAnimation();
      this.animatedView = null;
    }
  }

  private void findRootView(Activity activity)
  {
    if (activity == null)
      return;

    // Takes the first child of the activity's view with this id as the parent for the overlay. If
    // that view is missing or not a ViewGroup, or has no children, or its first child is not a
    // ViewGroup, rootView stays null and animateIn never creates an overlay.
    View contentView = activity.findViewById(16908290);
    if ((contentView == null) || (!(contentView instanceof ViewGroup)))
      return;

    if ((((ViewGroup)contentView).getChildCount() > 0) && (((ViewGroup)contentView).getChildAt(0) instanceof ViewGroup))
      this.rootView = ((ViewGroup)(ViewGroup)((ViewGroup)activity.findViewById(16908290)).getChildAt(0));
  }

  private void setScreenSize(int width, int height)
  {
    this.screenWidth = width;
    this.screenHeight = height;

    // The screen centre uses integer division; for example, 1080 by 1920 gives 540 and 960.
    this.centerX = (this.screenWidth / 2);
    this.centerY = (this.screenHeight / 2);
  }

  private int[] locateTarget()
  {
    if (this.textureView == null)
      return null;

    int[] location = new int[2];
    this.textureView.getLocationOnScreen(location);
    return location;
  }

  private void computeOffsets(int[] location)
  {
    this.viewX = location[0];
    this.viewY = location[1];

    // Worked case on a 1080 by 1920 screen: a texture at (0, 200) sized 1080 by 608 has its centre
    // at (540, 504), so deltaX is 0 and deltaY is 456.
    this.viewCenterX = (this.viewX + this.textureView.getWidth() / 2);
    this.viewCenterY = (this.viewY + this.textureView.getHeight() / 2);

    this.deltaX = (this.centerX - this.viewCenterX);
    this.deltaY = (this.centerY - this.viewCenterY);

    // width and height swap because the view ends up rotated by a quarter turn
    this.scaleX = ((float)this.screenHeight / this.textureView.getWidth());
    // Continuing the example, scaleX is 1920 / 1080 and scaleY is 1080 / 608, both about 1.78, so
    // the turned view covers the screen.
    this.scaleY = ((float)this.screenWidth / this.textureView.getHeight());
  }

  public void setViewFactory(ViewFactory viewFactory)
  {
    this.viewFactory = viewFactory;
  }

  public static abstract interface AnimationCallback
  {
    public abstract void onStart();

    public abstract void onEnd();
  }

  public static abstract interface ViewFactory
  {
    /**
     * Receives the root view, the texture and its screen position, and returns the overlay to
     * animate, or null to cancel the transition.
     */
    public abstract RelativeLayout createView(ViewGroup paramViewGroup, TextureView paramTextureView, TextureTransition.Position paramPosition);

    /**
     * Checked on every animateIn; returning false suppresses all fades and transforms.
     */
    public abstract boolean canAnimate();
  }

  public static class Position
  {
    public int x = 0;
    public int y = 0;
  }
}
