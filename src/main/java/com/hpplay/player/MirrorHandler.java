/*
 * Runs the Mirror player's UI jobs, one per message code, reading counters from mirror.state and
 * keeping running totals on Mirror. Several cases re-post themselves on mirror.eventHandler to
 * form periodic loops: 1 every 2 s, 5 every 200 ms, 7 every 500 ms, 8 every 20 ms, 10 every 500
 * ms, 21 every second and 31 every 2 s. Cases 10 and 30 blink the wifi icon 19 times and then
 * shrink or animate the wifi panel. Case 21 keeps the icon in step with dispatchMode.
 */
package com.hpplay.player;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.youku.util.log.Logger;

final class MirrorHandler extends Handler {
    Mirror mirror;
    MirrorHandler(Mirror mirror) {
        super();
        this.mirror = mirror;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                Intent intent = new Intent("com.hpplaysdk.happyplay.MIRROR_SIZE_CHANGED");
                Bundle bundle = new Bundle();
                // The decoded frame's size and rotation, for the receiver to fit the surface.
                bundle.putInt("WIDTH", mirror.state.frameWidth);
                bundle.putInt("HEIGHT", mirror.state.frameHeight);
                bundle.putInt("ROTATION", mirror.state.frameRotation);
                intent.putExtras(bundle);
                mirror.sendBroadcast(intent);
                break;
            }
            case 1: {
                // Each rate is the growth since the previous tick, 2 s earlier. If a counter went
                // down, the result is clamped to 0 so the display never shows a negative value.
                mirror.videoRate = mirror.state.videoBytes - mirror.lastVideoBytes;
                if (mirror.videoRate < 0) {
                    mirror.videoRate = 0;
                }
                mirror.lastVideoBytes = mirror.state.videoBytes;
                mirror.audioRate = mirror.state.frameCount - mirror.lastAudioBytes;
                if (mirror.audioRate < 0) {
                    mirror.audioRate = 0;
                }
                mirror.lastAudioBytes = mirror.state.frameCount;
                mirror.bytesDelta = mirror.state.dropCount - mirror.lastTotalBytes;
                if (mirror.bytesDelta < 0) {
                    mirror.bytesDelta = 0;
                }
                mirror.lastTotalBytes = mirror.state.dropCount;
                if (mirror.state.showFps) {
                    if (mirror.fpsText.getVisibility() == View.INVISIBLE) {
                        mirror.fpsText.setVisibility(View.VISIBLE);
                    }
                    // Dividing by 2 turns each 2 s delta into a per-second value, and audioRate is
                    // divided by 2048 instead. For example, deltas of 10, 60 and 409600 display as
                    // "5/30/200K".
                    mirror.fpsText.setText(mirror.bytesDelta / 2 + "/" + mirror.videoRate / 2 + "/" + mirror.audioRate / 2048 + "K");
                } else {
                    if (mirror.fpsText.getVisibility() == View.VISIBLE) {
                        mirror.fpsText.setVisibility(View.INVISIBLE);
                    }
                }
                mirror.eventHandler.sendEmptyMessageDelayed(1, 2000);
                break;
            }
            case 5:
                // While the session is active, this re-checks every 200 ms. Once it is inactive,
                // it logs and falls through into case 12, which finishes the activity.
                if (mirror.state.mirrorActive) {
                    mirror.eventHandler.sendEmptyMessageDelayed(5, 200);
                    break;
                } else {
                    Logger.info("MirrorPlayer", "Mirror Session Died, Should Finish");
                }
                // a dead session goes on to finish the activity
            case 12: {
                // This is also reached directly by message 12, which GameStartTask posts.
                mirror.finish();
                break;
            }
            case 6: {
                if (mirror.tipsView != null) {
                    if (!mirror.state.isMultiSession) {
                        mirror.tipsView.setVisibility(View.VISIBLE);
                    } else {
                        mirror.tipsView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
            case 7: {
                // The loading bar hides once more than 1 video byte has been counted. Until then,
                // it polls every 500 ms.
                if (mirror.state.videoBytes > 1) {
                    mirror.loadingBar.setVisibility(View.INVISIBLE);
                } else {
                    mirror.eventHandler.sendEmptyMessageDelayed(7, 500);
                }
                break;
            }
            case 8:
                // The loop only continues while debugView is true. Once debugView is false it
                // stops, and it needs a new message 8 to restart.
                if (mirror.debugView) {
                    if (mirror.state.endOffset > 1000) {
                        // The value is divided by 1000 with integer division, and anything up to
                        // 1000 shows "0MS". For example, 25400 displays "25MS".
                        mirror.statusText.setText(mirror.state.endOffset / 1000 + "MS");
                    } else {
                        mirror.statusText.setText("0MS");
                    }
                    mirror.eventHandler.sendEmptyMessageDelayed(8, 20);
                }
                break;
            case 10:
                Log.e("MirrorPlayer", "!!!!!!!!!! SHOWPROMPTNET isShowNum=" + mirror.promptShowCount);
                // promptShowCount increments before the checks, so ticks 1 to 19 blink the icon,
                // alternating wifi4 and wifi3 by parity. Tick 20 stops the loop and runs the
                // shrink animation.
                if (mirror.enabled) {
                    mirror.promptShowCount++;
                    mirror.alignBoxBottom(true);
                    mirror.tipType = 3;
                    if (mirror.promptShowCount == 20) {
                        // Any queued 10 is dropped and the case breaks without re-posting, which
                        // ends the blink loop.
                        mirror.eventHandler.removeMessages(10);
                        // shrinks the wifi panel down to the icon width
                        ValueAnimator mValueAnimator = ValueAnimator.ofInt(mirror.wifiPanel.getWidth(), mirror.wifiIcon.getWidth());
                        mValueAnimator.setDuration(1000);
                        // When the animation ends, WifiAnimationListener restores the panel
                        // background and starts case 21. WifiWidthListener applies each animated
                        // width to the panel.
                        mValueAnimator.addListener(new WifiAnimationListener(this));
                        mValueAnimator.addUpdateListener(new WifiWidthListener(this));
                        mValueAnimator.start();
                        break;
                    }
                    if (mirror.promptShowCount < 20) {
                        mirror.wifiPanel.setVisibility(View.VISIBLE);
                        if (mirror.promptShowCount % 2 == 0) {
                            mirror.wifiIcon.setImageBitmap(mirror.loadAssetBitmap("wifi4.png"));
                        } else {
                            mirror.wifiIcon.setImageBitmap(mirror.loadAssetBitmap("wifi3.png"));
                        }
                    }
                    mirror.eventHandler.sendEmptyMessageDelayed(10, 500);
                }
                break;
            case 11:
                mirror.animator.start();
                break;
            case 20:
                // GONE also removes the tip text from layout, so the panel takes its place.
                mirror.wifiTipText.setVisibility(View.GONE);
                mirror.wifiPanel.setVisibility(View.VISIBLE);
                break;
            case 31:
                // Every 2 s this records samples. errorCount keeps the largest frameCount rise in
                // any interval, while sumFirst adds the rise only when a previous sample exists.
                // For example, readings of 100 and then 250 give errorCount 150 and sumFirst 150.
                // The first rise of 100 counts toward the maximum but not toward the sum.
                mirror.sampleCount++;
                if (mirror.errorCount < mirror.state.frameCount - mirror.startFirst) {
                    mirror.errorCount = mirror.state.frameCount - mirror.startFirst;
                }
                if (mirror.startFirst > 0) {
                    mirror.sumFirst += mirror.state.frameCount - mirror.startFirst;
                }
                mirror.startFirst = mirror.state.frameCount;
                // dropCount is handled the same way: sumSecond holds the largest interval rise and
                // sumThird the total of the later rises.
                if (mirror.sumSecond < mirror.state.dropCount - mirror.startSecond) {
                    mirror.sumSecond = mirror.state.dropCount - mirror.startSecond;
                }
                if (mirror.startSecond > 0) {
                    mirror.sumThird += mirror.state.dropCount - mirror.startSecond;
                }
                mirror.startSecond = mirror.state.dropCount;
                mirror.eventHandler.sendEmptyMessageDelayed(31, 2000);
                break;
            case 29:
                // This moves the box to the bottom and sets tip type 3 without blinking.
                mirror.alignBoxBottom(true);
                mirror.tipType = 3;
                break;
            case 30:
                // Message 30 arrives from SendMessageTask's timer. It blinks like case 10 but
                // never re-posts itself; at the 20th tick it animates the panel and cancels the
                // timer. Counts above 20 change nothing.
                mirror.alignBoxBottom(true);
                mirror.tipType = 3;
                mirror.promptShowCount++;
                if (mirror.promptShowCount == 20) {
                    mirror.animateWifiPanel();
                    if (mirror.timer != null) {
                        mirror.timer.cancel();
                        mirror.timer = null;
                    }
                }
                if (mirror.promptShowCount < 20) {
                    if (mirror.wifiPanel.getVisibility() != View.VISIBLE) {
                        mirror.wifiPanel.setVisibility(View.VISIBLE);
                    }
                    // This keeps the panel drawn above its siblings while it blinks.
                    mirror.wifiPanel.bringToFront();
                    if (mirror.promptShowCount % 2 == 0) {
                        mirror.wifiIcon.setImageBitmap(mirror.loadAssetBitmap("wifi4.png"));
                    } else {
                        mirror.wifiIcon.setImageBitmap(mirror.loadAssetBitmap("wifi3.png"));
                    }
                }
                break;
            case 21:
                // tipType follows dispatchMode. Modes 1 and 2 show fixed icons and reset the
                // counter, and mode 3 alternates wifi3 and wifi4 each second. Any other mode
                // leaves the icon unchanged, and the case always re-posts after one second.
                mirror.tipType = mirror.state.dispatchMode;
                if (mirror.state.dispatchMode == 1) {
                    mirror.wifiIcon.setImageBitmap(mirror.loadAssetBitmap("wifi1.png"));
                    mirror.counter = 0;
                } else if (mirror.state.dispatchMode == 2) {
                    mirror.counter = 0;
                    mirror.wifiIcon.setImageBitmap(mirror.loadAssetBitmap("wifi2.png"));
                } else if (mirror.state.dispatchMode == 3) {
                    mirror.counter++;
                    if (mirror.counter % 2 == 0) {
                        mirror.wifiIcon.setImageBitmap(mirror.loadAssetBitmap("wifi4.png"));
                    } else {
                        mirror.wifiIcon.setImageBitmap(mirror.loadAssetBitmap("wifi3.png"));
                    }
                }
                mirror.eventHandler.sendEmptyMessageDelayed(21, 1000);
                break;
        }
    }
}
