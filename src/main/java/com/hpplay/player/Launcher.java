/*
 * Shows a full-screen activity during a session. onCreate builds a dark FrameLayout with a
 * bottom-centered title and a bottom-right subtitle, marks PlayerConfig as recording, and
 * registers LauncherReceiver for two stop actions. onResume clears and re-queues handler messages
 * 5 and 6, and onPause clears them, so at most one of each is pending. A back press broadcasts
 * stop requests to the mirroring and video players, depending on the shared PlayerConfig flags,
 * before finishing. onDestroy unregisters the receiver and either stamps or zeroes the last
 * disconnect time depending on the channel.
 */
package com.hpplay.player;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hpplay.happyplay.AppConfig;
import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;
import com.tencent.stat.StatService;

import java.util.Locale;

public class Launcher extends Activity {
    public Handler handler = new LauncherHandler(this);
    PlayerConfig appState = PlayerConfig.getInstance();
    int currentDelay = 4;
    private FrameLayout container;
    private TextView titleView;
    private TextView subtitleView;
    private LauncherReceiver receiver = new LauncherReceiver(this);
    private IntentFilter receiverFilter = null;
    // 等待时间
    int defaultDelay = 4;
    // 渠道信息
    private String installChannel;
    // 默认渠道
    private String defaultChannel = "tcl";

    /**
     * Returns the named manifest meta-data value as text. A missing package, a missing meta-data
     * bundle or a missing key all give "allcast".
     */
    private String getMetaData(final String name) {
        Object value = null;
        final PackageManager pm = this.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                value = info.metaData.get(name);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            return "allcast";
        }
        if (value == null) {
            return "allcast";
        }
        return value.toString();
    }

    private String getMetaDataOrDefault(final String key, final String defaultValue) {
        String value = getMetaData(key);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Sends the surface-creation broadcast only when InstallChannel matches one channel name,
     * ignoring case. Called from both onCreate and onResume.
     */
    private void sendCreateSurfaceIntent() {
        final String type = getMetaDataOrDefault("InstallChannel", "sdk");
        if (type.equalsIgnoreCase("tcl")) {
            Logger.debug("Launcher", "send com.hpplay.happyplay.aw.createsurfaceview");
            sendBroadcast(new Intent("com.hpplay.happyplay.aw.createsurfaceview"));
        }
    }

    @Override
    public void onBackPressed() {
        Logger.info("Launcher", "onBackPressed");
        // Each broadcast is sent independently, so both can go out before the activity finishes.
        if (appState.mirrorAudioRunning || appState.mirrorActive) {
            sendBroadcast(new Intent("com.hpplaysdk.happyplay.MIRROR_FORCE_STOP"));
        }
        if (appState.isSecure || appState.videoPlaying) {
            sendBroadcast(new Intent("com.hpplaysdk.happyplay.STOPPLAYER_FROMAUDIO"));
        }
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("Launcher", "onCreate");
        sendCreateSurfaceIntent();
        // Set here and cleared in onDestroy.
        appState.isRecording = true;
        installChannel = getMetaDataOrDefault("InstallChannel", "sdk");
        // Window features must be requested before setContentView, which is called further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        container = new FrameLayout(this);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        container.setLayoutParams(params);
        container.setBackgroundColor(Color.parseColor("#ff14161A"));
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        titleView = new TextView(this);
        final FrameLayout.LayoutParams titleViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        titleViewLayoutParams.bottomMargin = 48;
        titleView.setLayoutParams(titleViewLayoutParams);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(48);

        subtitleView = new TextView(this);
        final FrameLayout.LayoutParams subtitleViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM);
        subtitleView.setLayoutParams(subtitleViewLayoutParams);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(32);
        final String countryName = Locale.getDefault().getCountry();

        container.addView(titleView);
        container.addView(subtitleView);

        setContentView(container);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity instance.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.hpplaysdk.happyplay.LAUNCHER_STOP");
        receiverFilter.addAction("com.hpplaysdk.happyplay.LAUNCHER_FORCE_STOP");
        registerReceiver(receiver, receiverFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        Logger.info("Launcher", "destroyed");
        appState.isRecording = false;
        // If either the install channel or AppConfig.channel matches the default channel (ignoring
        // case), the disconnect time becomes now; otherwise it is cleared to 0.
        if (installChannel.equalsIgnoreCase(defaultChannel)
                || AppConfig.channel.equalsIgnoreCase("tcl")) {
            appState.lastDisconnectTime = System.currentTimeMillis();
            if (PlayerConfig.sessionCount != 0 && PlayerConfig.retryCount == 0) {
                PlayerConfig.isDebugMode = true;
            }
        } else {
            appState.lastDisconnectTime = 0;
        }
        PlayerConfig.isDebugMode = false;
        appState.isHidden = false;
        Logger.info("Launcher", "mirror2tving=" + PlayerConfig.isDebugMode + ",LastDisconnectTime="
                + appState.lastDisconnectTime + ",interval=" + appState.pollInterval);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // false while paused and set to true again in onResume.
        appState.isDebugOverlay = false;
        Logger.info("Launcher", "onPause");

        // Repeats removeMessages until hasMessages reports none left for that code.
        while (handler.hasMessages(5)) {
            handler.removeMessages(5);
        }
        while (handler.hasMessages(6)) {
            handler.removeMessages(6);
        }
        // Statistics pause and resume are reported only for two channel values.
        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
            StatService.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("Launcher", "onResume");
        sendCreateSurfaceIntent();
        appState.isDebugOverlay = true;

        while (handler.hasMessages(5)) {
            handler.removeMessages(5);
        }
        while (handler.hasMessages(6)) {
            handler.removeMessages(6);
        }
        // With the default of 4, message 5 fires after 4000 ms and message 6 after 1000 ms. Any
        // older copies are removed first.
        currentDelay = defaultDelay;
        handler.sendEmptyMessageDelayed(5, defaultDelay * 1000);
        handler.sendEmptyMessageDelayed(6, 1000);
        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
            StatService.onResume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("Launcher", "onStop");
    }

}
