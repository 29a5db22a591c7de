/*
 * Receives mirroring broadcasts and applies them to the Mirror passed to the constructor, reading
 * and writing that object's fields and views directly. The size and display-mode actions work out
 * a target surface size from the screen size, the frame size and displayMode. They store it in
 * surfaceWidth/surfaceHeight, resize the TextureView or SurfaceView centred in its FrameLayout,
 * and usually set state.layoutChanged. The other actions finish mirroring, hide the tips view,
 * show the option view, or show the Wi-Fi panel and start a repeating network check. Several
 * handlers use the owner's views without null checks, so those views must exist before a matching
 * broadcast arrives.
 */
package com.hpplay.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.DebugLog;
import com.youku.util.log.Logger;

public class MirrorReceiver extends BroadcastReceiver {
    /**
     * Mirror whose public fields every handler below reads and changes in place; it is held for as
     * long as the receiver lives.
     */
    private Mirror owner;

    public MirrorReceiver(Mirror mirror) {
        super();
        this.owner = mirror;
    }

    /**
     * Ignores a null intent or a null action, logs the action to both loggers, then picks one
     * handler by exact string match. Unknown actions are logged and otherwise ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Logger.info("MirrorPlayer", "" + action);
            DebugLog.info("MirrorPlayer", "" + action);
            // finishing is set before finish() is called, so the flag is already true for anything
            // finish() runs on the owner.
            if (action.equals("com.hpplaysdk.happyplay.MIRROR_STOP")) {
                this.owner.finishing = true;
                this.owner.finish();
            } else if (action.equals("com.hpplaysdk.happyplay.MIRROR_TIPS_DISABLED")) {
                if (this.owner.tipsView != null) {
                    this.owner.tipsView.setVisibility(View.INVISIBLE);
                }
            } else if (action.equals("com.hpplaysdk.happyplay.MIRROR_SIZE_ADJUST")) {
                // Reads WIDTH and HEIGHT from the extras, falling back to the current screen size.
                // The values go straight into the video and surface sizes with no aspect fitting.
                Bundle bundle = intent.getExtras();
                int width = bundle.getInt("WIDTH", this.owner.screenWidth);
                int height = bundle.getInt("HEIGHT", this.owner.screenHeight);
                this.owner.state.videoWidth = width;
                this.owner.state.videoHeight = height;
                this.owner.surfaceHeight = height;
                this.owner.surfaceWidth = width;
                if (!intent.getAction().equals("amlogicPort")) {
                    if (this.owner.surfaceType.equals("textureView")) {
                        TextureView textureView = this.owner.textureView;
                        // Gravity 17 is Gravity.CENTER, so the view keeps the requested size and
                        // is centred in its FrameLayout.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, 17);
                        textureView.setLayoutParams(params);
                    } else {
                        SurfaceView surfaceView = this.owner.surfaceView;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, 17);
                        surfaceView.setLayoutParams(params);
                    }
                }
                // layoutChanged is set here whichever view was resized.
                this.owner.state.layoutChanged = true;
            } else if (action.equals("com.hpplaysdk.happyplay.MIRROR_SIZE_CHANGED")) {
                // Visibility 4 is View.INVISIBLE. A hidden logo is brought back in front, and
                // tipsRunnable is posted after logoHideDelay milliseconds only when that delay is
                // non-zero.
                if (this.owner.logoView != null && this.owner.logoView.getVisibility() == 4) {
                    this.owner.logoView.bringToFront();
                    this.owner.logoView.setVisibility(View.VISIBLE);
                    if (this.owner.state.logoHideDelay != 0) {
                        this.owner.mainHandler.postDelayed(this.owner.tipsRunnable, this.owner.state.logoHideDelay);
                    }
                }

                // Visibility 0 is View.VISIBLE; the option view is hidden whenever a new frame
                // size arrives.
                if (this.owner.optionView.getVisibility() == 0) {
                    this.owner.optionView.setVisibility(View.INVISIBLE);
                }

                Bundle bundle1 = intent.getExtras();
                // Missing extras fall back to the frame size and rotation stored in state. The
                // values read here are used only in this call and are not written back to state.
                int frameWidth = bundle1.getInt("WIDTH", this.owner.state.frameWidth);
                int frameHeight = bundle1.getInt("HEIGHT", this.owner.state.frameHeight);
                int rotation = bundle1.getInt("ROTATION", this.owner.state.frameRotation);
                // Nothing below runs unless mirroring is active, so views are not resized while it
                // is idle.
                if (this.owner.state.mirrorActive) {
                    // The screen size is read lazily from the display's real size the first time
                    // it is still zero. The surface size is reset to match it.
                    if (this.owner.screenHeight == 0 || this.owner.screenWidth == 0) {
                        Point point = new Point();
                        Display display = this.owner.getWindowManager().getDefaultDisplay();
                        display.getRealSize(point);
                        this.owner.screenWidth = point.x;
                        this.owner.screenHeight = point.y;
                        this.owner.surfaceWidth = this.owner.screenWidth;
                        this.owner.surfaceHeight = this.owner.screenHeight;
                    }

                    // A zero frame dimension is replaced by the screen dimension, which keeps
                    // frameRatio finite.
                    if (frameHeight == 0) {
                        frameHeight = this.owner.screenHeight;
                    }

                    if (frameWidth == 0) {
                        frameWidth = this.owner.screenWidth;
                    }

                    float screenRatio = (float) this.owner.screenWidth / (float) this.owner.screenHeight;
                    float frameRatio = (float) frameWidth / (float) frameHeight;
                    // Mode 0 fits the frame inside the screen and keeps its aspect ratio. For
                    // example, on a 1920x1080 screen (ratio about 1.78), a 2000x1000 frame (ratio
                    // 2.0) becomes 1920x960. A 1080x2340 frame (ratio about 0.46) becomes
                    // 498x1080.
                    if (this.owner.displayMode == 0) {
                        if (frameRatio > screenRatio) {
                            frameWidth = this.owner.screenWidth;
                            frameHeight = (int) ((float) this.owner.screenWidth / frameRatio);
                        } else {
                            frameWidth = (int) ((float) this.owner.screenHeight * frameRatio);
                            frameHeight = this.owner.screenHeight;
                        }
                    } else if (this.owner.displayMode != 1) {
                        if (this.owner.displayMode == 2) {
                            frameWidth = this.owner.screenWidth;
                            frameHeight = this.owner.screenHeight;
                        } else if (frameRatio > screenRatio) {
                            frameWidth = this.owner.screenWidth;
                            frameHeight = (int) ((float) this.owner.screenWidth / frameRatio);
                        } else {
                            frameWidth = (int) ((float) this.owner.screenHeight * frameRatio);
                            frameHeight = this.owner.screenHeight;
                        }
                    }

                    if (Math.abs(this.owner.surfaceWidth - frameWidth) < 10) {
                        Math.abs(this.owner.surfaceHeight - frameHeight);
                    }

                    Logger.info("MirrorPlayer", "mIndexDisplayMode:" + rotation + ",w:" + frameWidth + ",h:" + frameHeight);
                    // When the computed size equals the current surface size, no view is resized.
                    // The layout is only marked changed and the logo alpha is reapplied.
                    if (this.owner.surfaceWidth == frameWidth && this.owner.surfaceHeight == frameHeight) {
                        this.owner.state.layoutChanged = true;
                        // A frame wider than it is tall makes the logo fully transparent;
                        // otherwise the logo gets alpha 0.618. In both cases it is brought to the
                        // front.
                        if (this.owner.state.showLogo && this.owner.logoView != null) {
                            if (frameWidth > frameHeight) {
                                this.owner.logoView.setAlpha(0.0F);
                                this.owner.logoView.bringToFront();
                            } else {
                                this.owner.logoView.setAlpha(0.618F);
                                this.owner.logoView.bringToFront();
                            }
                        }
                    } else {
                        // The new size is stored before any view is resized. The branch taken
                        // depends on surfaceType, and on decoderType when useEngine is set.
                        this.owner.surfaceWidth = frameWidth;
                        this.owner.surfaceHeight = frameHeight;
                        Log.i("MirrorPlayer", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaawidth1 =" + frameWidth + " height1=" + frameHeight);
                        Logger.debug("MirrorPlayer", "mSurfaceType=" + this.owner.surfaceType);
                        // For amlogicPort no view is resized; only the layoutChanged flag tells
                        // the owner that the size moved.
                        if (this.owner.surfaceType.equals("amlogicPort")) {
                            Logger.debug("MirrorPlayer", "amlogicPort");
                            this.owner.state.layoutChanged = true;
                        } else if (this.owner.surfaceType.equals("textureView")) {
                            TextureView textureView = this.owner.textureView;
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, frameHeight, 17);
                            textureView.setLayoutParams(params);
                            this.owner.state.layoutChanged = true;
                        } else if (this.owner.useEngine) {
                            // With decoder type D, the existing layout params are edited in place
                            // and engine.func15(null) is called first. The SurfaceView is hidden
                            // while the new params are applied, then shown again. This path does
                            // not set layoutChanged.
                            if (this.owner.state.decoderType.equals("D")) {
                                ViewGroup.LayoutParams layoutParams = this.owner.surfaceView.getLayoutParams();
                                layoutParams.width = frameWidth;
                                layoutParams.height = frameHeight;
                                this.owner.engine.func15(null);
                                this.owner.surfaceView.setVisibility(View.INVISIBLE);
                                this.owner.surfaceView.setLayoutParams(layoutParams);
                                this.owner.surfaceView.setVisibility(View.VISIBLE);
                            } else {
                                SurfaceView surfaceView = this.owner.surfaceView;
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, frameHeight, 17);
                                surfaceView.setLayoutParams(params);
                                this.owner.state.layoutChanged = true;
                            }
                        } else {
                            SurfaceView surfaceView = this.owner.surfaceView;
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, frameHeight, 17);
                            surfaceView.setLayoutParams(params);
                            this.owner.state.layoutChanged = true;
                        }

                        // Same logo rule as in the equal-size case, applied after the resize.
                        if (this.owner.state.showLogo && this.owner.logoView != null) {
                            if (frameWidth > frameHeight) {
                                this.owner.logoView.setAlpha(0.0F);
                                this.owner.logoView.bringToFront();
                            } else {
                                this.owner.logoView.setAlpha(0.618F);
                                this.owner.logoView.bringToFront();
                            }
                        }
                    }
                }
            } else if (action.equals("com.hpplaysdk.happyplay.MIRROR_DISPLAYMODE_CHANGED")) {
                // The stored mode is reduced modulo 1920 and then modulo 16. For example, 17
                // becomes 1. Results above 2 fall back to 0.
                this.owner.displayMode = this.owner.prefs.getInt("mirror_display_mode_index", 0);
                this.owner.displayMode %= 1920;
                this.owner.displayMode %= 16;
                // A negative stored value stays negative here, so the sizing below sends it down
                // the aspect-fit branch.
                if (this.owner.displayMode > 2) {
                    this.owner.displayMode = 0;
                }

                if (this.owner.state.mirrorActive) {
                    if (this.owner.screenHeight == 0 || this.owner.screenWidth == 0) {
                        Point point = new Point();
                        Display display = this.owner.getWindowManager().getDefaultDisplay();
                        display.getRealSize(point);
                        this.owner.screenWidth = point.x;
                        this.owner.screenHeight = point.y;
                        this.owner.surfaceWidth = this.owner.screenWidth;
                        this.owner.surfaceHeight = this.owner.screenHeight;
                    }

                    // Unlike the size-changed action, this recompute uses the frame size stored in
                    // state, not values from the intent.
                    int frameWidth = this.owner.state.frameWidth;
                    int frameHeight = this.owner.state.frameHeight;
                    if (frameHeight == 0) {
                        frameHeight = this.owner.screenHeight;
                    }

                    if (frameWidth == 0) {
                        frameWidth = this.owner.screenWidth;
                    }

                    float scale = (float) this.owner.screenWidth / (float) this.owner.screenHeight;
                    float frameScale = (float) frameWidth / (float) frameHeight;
                    if (this.owner.displayMode == 0) {
                        if (frameScale > scale) {
                            frameWidth = this.owner.screenWidth;
                            frameHeight = (int) ((float) this.owner.screenWidth / frameScale);
                        } else {
                            frameWidth = (int) ((float) this.owner.screenHeight * frameScale);
                            frameHeight = this.owner.screenHeight;
                        }
                    } else if (this.owner.displayMode != 1) {
                        if (this.owner.displayMode == 2) {
                            frameWidth = this.owner.screenWidth;
                            frameHeight = this.owner.screenHeight;
                        } else if (frameScale > scale) {
                            frameWidth = this.owner.screenWidth;
                            frameHeight = (int) ((float) this.owner.screenWidth / frameScale);
                        } else {
                            frameWidth = (int) ((float) this.owner.screenHeight * frameScale);
                            frameHeight = this.owner.screenHeight;
                        }
                    }

                    if (Math.abs(this.owner.surfaceWidth - frameWidth) < 10) {
                        Math.abs(this.owner.surfaceHeight - frameHeight);
                    }

                    // The surface size is overwritten and the view resized without first comparing
                    // against the current size.
                    this.owner.surfaceWidth = frameWidth;
                    this.owner.surfaceHeight = frameHeight;
                    if (!intent.getAction().equals("amlogicPort")) {
                        // Here every surfaceType other than textureView, amlogicPort included,
                        // resizes the SurfaceView.
                        if (this.owner.surfaceType.equals("textureView")) {
                            TextureView textureView = this.owner.textureView;
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, frameHeight, 17);
                            textureView.setLayoutParams(params);
                        } else {
                            SurfaceView surfaceView = this.owner.surfaceView;
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, frameHeight, 17);
                            surfaceView.setLayoutParams(params);
                        }
                    }
                    this.owner.state.layoutChanged = true;

                    // Same logo alpha rule as in the size-changed action, applied once the layout
                    // is marked changed.
                    if (this.owner.state.showLogo && this.owner.logoView != null) {
                        if (frameWidth > frameHeight) {
                            this.owner.logoView.setAlpha(0.0F);
                            this.owner.logoView.bringToFront();
                        } else {
                            this.owner.logoView.setAlpha(0.618F);
                            this.owner.logoView.bringToFront();
                        }
                    }
                }
            } else if (action.equals("com.hpplay.happyplay.MIRROR_OPTION_CHANGED")) {
                // This action string starts with com.hpplay.happyplay rather than the
                // com.hpplaysdk.happyplay prefix of the others, so senders must use it exactly as
                // written.
                this.owner.optionView.bringToFront();
                this.owner.optionView.setVisibility(View.VISIBLE);
            } else if (action.equals("com.hpplaysdk.happyplay.aw.CHECK_NET_ALARM") && !AppConfig.channel.equals("fengxing") && this.owner.state.netCheckEnabled) {
                // tipType is set to 3 before the panel is shown, for the owner code that reads it.
                this.owner.tipType = 3;
                if (this.owner.wifiPanel != null) {
                    this.owner.wifiPanel.setVisibility(View.VISIBLE);
                    this.owner.wifiPanel.bringToFront();
                }

                if (this.owner.timer != null) {
                    // netCheckTask first runs after 500 ms and then repeats every 500 ms on the
                    // owner's timer. It is skipped when no timer exists.
                    this.owner.timer.schedule(this.owner.netCheckTask, 500L, 500L);
                }
            }
        }
    }
}
