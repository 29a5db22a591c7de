/*
 * Runs the full-screen Android activity that displays an incoming screen-mirroring stream.
 * onCreate builds the whole view tree in code: a SurfaceView or TextureView chosen from the launch
 * intent's action, plus overlay text, a tip image, a logo, a spinner and a Wi-Fi hint panel. It
 * also registers a broadcast receiver and reads display preferences. The render target reaches the
 * player through the shared PlayerConfig singleton and, on the engine path, through
 * happyplay.func15; the lifecycle callbacks later withdraw it and stop the MediaCodec held in that
 * state. Periodic work runs as numbered messages on eventHandler, which onResume posts and
 * onPause, onStop and onDestroy remove, and every pause reports session statistics.
 */
package com.hpplay.player;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.happyplay.AppConfig;
import com.hpplay.happyplay.AppNavigator;
import com.hpplay.happyplay.DebugLog;
import com.hpplay.happyplay.DialogHelper;
import com.hpplay.happyplay.JDNS;
import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;
import com.hpplay.happyplay.happyplay;
import com.hpplay.compat.DeviceCompat;
import com.hpplay.lelink.ReportManager;
import com.hpplay.plist.PropertyListUtils;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Mirror extends Activity implements TextureView.SurfaceTextureListener {
    /**
     * Message code sent to eventHandler, with no delay, whenever the loading spinner is shown in
     * onCreate and onResume.
     */
    private static final int CHECK_TCL_PORT = 7;
    private static final String TAG = "MirrorPlayer";
    /**
     * Window in milliseconds for the double back press in onBackPressed: a second press within
     * 2000 ms of the first closes the activity.
     */
    final long TIME_SPAN = 2000;
    private AlphaAnimation fadeInAnim;
    private AlphaAnimation fadeOutAnim;
    /**
     * Assigned only when state.lastStatus is 0 in onCreate; useEngine records the same choice, and
     * every use of this field below is guarded by useEngine.
     */
    happyplay engine;
    ImageView optionView;
    ProgressBar loadingBar;
    ImageView wifiIcon;
    TextView wifiTipText;
    private LinearLayout wifiContainer;
    RelativeLayout wifiPanel;
    private PowerManager.WakeLock wakeLock;
    /**
     * True while this activity has handed a Surface to the renderer; it stops
     * onSurfaceTextureAvailable from wrapping a second Surface and keeps teardown from clearing
     * the surface twice.
     */
    boolean surfaceReady;
    TextView fpsText;
    TextView statusText;
    ImageView tipsView;
    private JDNS jdns;
    SurfaceView surfaceView;
    TextureView textureView;
    private FrameLayout rootLayout;
    SharedPreferences prefs;
    /**
     * Real display size in pixels, measured again on every onResume and copied into
     * state.videoWidth and videoHeight when a texture becomes available.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Stored display mode index, which onCreate reduces to the range 0 to 2 for non-negative
     * stored values.
     */
    int displayMode;
    private IntentFilter receiverFilter = null;
    /**
     * Registered in onCreate and unregistered in onDestroy only while receiverRegistered is true,
     * so an early finish before registration never calls unregisterReceiver.
     */
    private MirrorReceiver receiver = new MirrorReceiver(this);
    private boolean receiverRegistered = false;
    /**
     * Process-wide PlayerConfig instance; the flags written to it here are how the rest of the
     * player learns whether the mirror screen is visible, stopped or has a surface.
     */
    PlayerConfig state = PlayerConfig.getInstance();
    /**
     * Counter snapshots from the previous onResume; each rate is the growth since then, clamped at
     * zero if the counter went down.
     */
    int lastAudioBytes = 0;
    int lastVideoBytes = 0;
    int audioRate = 0;
    int videoRate = 0;
    int surfaceWidth = 0;
    int surfaceHeight = 0;
    /**
     * Set once the activity has begun closing; after that onBackPressed ignores further presses.
     */
    boolean finishing = false;
    private long lastBackPressTime = 0;
    long lastTotalBytes = 0;
    long bytesDelta = 0;
    String surfaceType = "";
    boolean useEngine = false;
    /**
     * Stays true until the first onResume that finds an active mirror with a known frame size,
     * which is the only time the 5G hint can be shown.
     */
    private boolean firstResume = true;
    ImageView logoView = null;
    /**
     * Compared case-insensitively with the InstallChannel metadata, and also with
     * AppConfig.channel, to enable the surface-creation broadcast and the centred tip image.
     */
    private String channelName = "tcl";
    /**
     * Install channel for which a TextureView gets the transform matrix in onCreate.
     */
    private String vendorChannel = "hualu";
    private boolean tipsShown = false;
    boolean enabled = true;
    /**
     * When true, OK or Enter opens the guide chosen by tipType; set through alignBoxBottom.
     */
    boolean keyArmed = false;
    int resetCounter = 0;
    int tickCount = 0;
    private int sessionId = 0;
    /**
     * Chooses the guide in dispatchKeyEvent: 1 opens AppNavigator.openGuide, 2 or 3 opens
     * openNetworkGuide, and any other value opens nothing.
     */
    int tipType = 0;
    int promptShowCount = 0;
    int counter = 0;
    boolean debugView = false;
    ValueAnimator animator;
    /**
     * Cancelled in onPause and onStop; a cancelled java.util.Timer accepts no more tasks, and this
     * field is assigned only here.
     */
    Timer timer = new Timer();
    int errorCount = 0;
    /**
     * Per-session statistics: reset in onResume, where startFirst and startSecond take the current
     * frame and drop counts, and averaged over sampleCount in onPause for the report.
     */
    int sumFirst = 0;
    int startFirst = 0;
    int sumSecond = 0;
    int sumThird = 0;
    int startSecond = 0;
    int sampleCount = 0;
    Handler mainHandler = new Handler();
    Runnable tipsRunnable = new HideViewTask(this);
    /**
     * Receives the numbered messages (1, 3, 5, 6, 7, 8, 10, 31) that the lifecycle methods post
     * and remove.
     */
    public Handler eventHandler = new MirrorHandler(this);
    TimerTask netCheckTask = new SendMessageTask(this);
    private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
    Thread workerThread = new Thread(new GameStartTask(this));

    /**
     * Decodes an image from the APK's assets. It returns null when the asset cannot be opened or
     * read, and also when BitmapFactory cannot decode it.
     */
    final Bitmap loadAssetBitmap(String fName) {
        Bitmap bmp = null;
        AssetManager am = getAssets();
        try {
            InputStream is = am.open(fName);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Downloads the network configuration text with a blocking GET, so it must be called off the
     * main thread, where Android rejects network I/O. It returns the trimmed body, or an empty
     * string on a non-200 status, a redirect, a bad URL or an I/O error.
     */
    public static String fetchNetworkConfig() {
        String assetConfStr = "";
        // The body is gathered in this fixed 1,048,576-byte buffer and then copied into an array
        // of exactly the length read.
        byte[] tempData = new byte[1048576];
        try {
            String s;
            // The port-8088 default applies only when AppConfig.buildType is exactly "debuge";
            // AppConfig.host may replace either default with the value stored under
            // happyplay_host_network.
            if (AppConfig.buildType.equals("debuge")) {
                s = AppConfig.host("happyplay_host_network", "http://api.service.example:8088") + "/?c=tv&a=tv_network&type=1";
            } else {
                s = AppConfig.host("happyplay_host_network", "http://api.service.example") + "/?c=tv&a=tv_network&type=1";
            }
            HttpURLConnection conn2 = (HttpURLConnection) new URL(s).openConnection();
            conn2.setRequestMethod("GET");
            conn2.setConnectTimeout(5000);
            conn2.connect();
            // Comparing the final URL with the requested one rejects any response that arrived
            // after a redirect.
            if (conn2.getResponseCode() == 200 && conn2.getURL().toString().equals(s)) {
                conn2.getContentLength();
                InputStream inputStream = conn2.getInputStream();
                byte[] tmpbuf = new byte[4096];
                int downLoadedSize = 0;
                while (true) {
                    int numread = inputStream.read(tmpbuf);
                    // read returns -1 at end of stream; a 0 also ends the loop.
                    if (numread <= 0) {
                        break;
                    }
                    System.arraycopy(tmpbuf, 0, tempData, downLoadedSize, numread);
                    downLoadedSize += numread;
                }
                byte[] b = new byte[downLoadedSize];
                System.arraycopy(tempData, 0, b, 0, downLoadedSize);
                assetConfStr = new String(b);
                inputStream.close();
            } else {
                assetConfStr = "";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return assetConfStr.trim();
    }

    private String getMetaOrDefault(String keyName, String defValue) {
        // Falls back to defValue only when readMetaData yields null.
        String infor = readMetaData(keyName);
        if (infor != null) {
            return infor;
        }
        return defValue;
    }

    private String readMetaData(String keyName) {
        // Reads a manifest meta-data value as text. An absent key, an absent meta-data bundle or
        // an unknown package all give "allcast", and a numeric value becomes its decimal text
        // through toString.
        String strChannelId = "allcast";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (!(info == null || info.metaData == null)) {
                Object channelId = info.metaData.get(keyName);
                if (channelId == null) {
                    strChannelId = "allcast";
                } else {
                    strChannelId = channelId.toString();
                }
            }
            return strChannelId;
        } catch (PackageManager.NameNotFoundException e) {
            return strChannelId;
        }
    }

    private static Bitmap decodeBase64Bitmap(String base64) {
        Bitmap result = null;
        try {
            // Flag 0 selects the default Base64 alphabet. The method returns null when the text is
            // not valid Base64 or the bytes are not an image BitmapFactory can read.
            byte[] input = Base64.decode(base64, 0);
            result = BitmapFactory.decodeByteArray(input, 0, input.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Animates the wifi panel from its own width to the width of the wifi icon.
    void animateWifiPanel() {
        // Runs for one second, from the panel's current width down to the icon's width. The two
        // listeners receive the end events and every animated value, and the new animator replaces
        // any earlier one held in this field.
        animator = ValueAnimator.ofInt(this.wifiPanel.getWidth(), this.wifiIcon.getWidth());
        animator.setDuration(1000L);
        animator.addListener(new MirrorAnimationListener(this));
        animator.addUpdateListener(new MirrorWidthListener(this));
        animator.start();
    }

    // Shows the wifi tip panel in the bottom-left corner with its text; armed lets OK open the
    // guide tipType names.
    void alignBoxBottom(boolean armed) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.wifiPanel.getLayoutParams();
        // Gravity 83 is BOTTOM|LEFT (80|3), which pins the panel to the bottom-left corner of
        // rootLayout. Only the tip text is made visible here; the panel's own visibility is left
        // unchanged.
        params.gravity = 83;
        this.wifiPanel.setLayoutParams(params);
        this.wifiTipText.setVisibility(View.VISIBLE);
        this.keyArmed = armed;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getKeyCode();
        // Action 1 is ACTION_UP, so the guide opens on key-down and on repeats, not on release.
        // The event is always passed on to super afterwards, so other handlers still see it.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() != 1) {
            if (!this.keyArmed) {
                return super.dispatchKeyEvent(event);
            }
            if (this.tipType == 1) {
                AppNavigator.openGuide(getApplicationContext());
                return super.dispatchKeyEvent(event);
            } else if (this.tipType == 2 || this.tipType == 3) {
                AppNavigator.openNetworkGuide(getApplicationContext());
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (!this.finishing) {
            Logger.info(TAG, "onBackPressed");
            // The first press, or any press more than 2000 ms after the last one, shows the hint
            // and records the time. Example: presses at 10,000 ms and 11,500 ms are 1,500 ms
            // apart, so the second one closes the activity.
            if (System.currentTimeMillis() - this.lastBackPressTime > this.TIME_SPAN) {
                String country = Locale.getDefault().getCountry();
                Toast toast;
                if (country.equals("CN")) {
                    toast = Toast.makeText(getApplicationContext(), "快速按两次返回键将退出!", 1);
                } else if (country.equals("TW")) {
                    toast = Toast.makeText(getApplicationContext(), "快速按兩次返回鍵將退出!", 1);
                } else {
                    toast = Toast.makeText(getApplicationContext(), "Press the two time to return key to exit!", 1);
                }
                // Toast duration 1 is LENGTH_LONG, and gravity 80 places the toast at the bottom
                // of the screen.
                toast.setGravity(80, 0, 0);
                toast.show();
                this.lastBackPressTime = System.currentTimeMillis();
                return;
            }
            // Before finishing, the shared stop flags are normalised. With no active mirror, stale
            // stop flags are cleared; with an active mirror whose video is still running, both
            // video and audio are marked stopped.
            if (!this.state.mirrorActive) {
                if (this.state.mirrorVideoStop) {
                    this.state.mirrorVideoStop = false;
                }
                if (this.state.mirrorAudioStop) {
                    this.state.mirrorAudioStop = false;
                }
            }
            if (this.state.mirrorActive && !this.state.mirrorVideoStop) {
                this.state.mirrorVideoStop = true;
                this.state.mirrorAudioStop = true;
            }
            this.finishing = true;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i;
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // For installs whose channel matches channelName, a broadcast asks for the surface view to
        // be created; onDestroy sends the matching destroy broadcast for every install.
        if (getMetaOrDefault("InstallChannel", "sdk").equalsIgnoreCase(this.channelName) || AppConfig.channel.contains(this.channelName)) {
            Logger.info(TAG, "send com.hpplay.happyplay.aw.createsurfaceview");
            sendBroadcast(new Intent("com.hpplay.happyplay.aw.createsurfaceview"));
        }
        Log.e(TAG, "creat mirror");
        sendBroadcast(new Intent("com.hpplay.happyplay.aw.LINK_STOP"));
        // Window features must be requested before setContentView, which runs later in this
        // method; feature 1 removes the title bar.
        requestWindowFeature(1);
        requestWindowFeature(5);
        // Flag 2 hides the navigation bar, and window flag 1024 makes the window fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(2);
        getWindow().setFlags(1024, 1024);
        if (AppConfig.channel.equals("letv")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        this.rootLayout = new FrameLayout(this);
        // Both layouts fill the parent: -1 is MATCH_PARENT, gravity 48 is TOP and 17 is CENTER.
        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(-1, -1, 48);
        this.rootLayout.setLayoutParams(rootParam);
        this.rootLayout.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(-1, -1, 17);
        // The launch intent's action picks the render target. "textureView" gives a TextureView
        // with this activity as its listener; every other action, or no intent, gives a
        // SurfaceView driven by surfaceCallback, and surfaceType records which action chose it.
        Intent intent = getIntent();
        if (intent == null) {
            this.surfaceView = new SurfaceView(this);
            this.surfaceType = "surfaceView";
            this.surfaceView.setLayoutParams(contentParam);
            this.rootLayout.addView(this.surfaceView);
        } else if (intent.getAction().equals("amlogicPort")) {
            this.surfaceType = "amlogicPort";
            this.surfaceView = new SurfaceView(this);
            this.surfaceView.setLayoutParams(contentParam);
            this.rootLayout.addView(this.surfaceView);
            Log.e(TAG, "creat mSurfaceType=" + this.surfaceType);
        } else if (intent.getAction().equals("textureView")) {
            this.textureView = new TextureView(this);
            this.surfaceType = "textureView";
            this.textureView.setLayoutParams(contentParam);
            this.rootLayout.addView(this.textureView);
        } else {
            this.surfaceView = new SurfaceView(this);
            this.surfaceType = "surfaceView";
            this.surfaceView.setLayoutParams(contentParam);
            this.rootLayout.addView(this.surfaceView);
        }
        if (intent == null) {
            // The holder callback is attached before setContentView puts the view on screen, so
            // the first surfaceCreated event cannot be missed.
            this.surfaceView.getHolder().addCallback(this.surfaceCallback);
            this.surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        } else if (intent.getAction().equals("amlogicPort")) {
            Log.e(TAG, "creat addCallback=");
            this.surfaceView.getHolder().addCallback(this.surfaceCallback);
            this.surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        } else if (intent.getAction().equals("textureView")) {
            this.textureView.setSurfaceTextureListener(this);
        } else {
            this.surfaceView.getHolder().addCallback(this.surfaceCallback);
            this.surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        this.fpsText = new TextView(this);
        // Overlays are added after the video view, so FrameLayout draws them on top of it; -2 is
        // WRAP_CONTENT and gravity 85 is BOTTOM|RIGHT.
        FrameLayout.LayoutParams wrapperParam = new FrameLayout.LayoutParams(-2, -2, 85);
        this.fpsText.setLayoutParams(wrapperParam);
        this.fpsText.setTextColor(-1);
        this.fpsText.setTextSize(24.0f);
        this.rootLayout.addView(this.fpsText);
        // A black cover over the video that starts invisible. It is added without layout params,
        // so FrameLayout gives it the default size that fills the parent.
        this.optionView = new ImageView(this);
        this.optionView.setBackgroundColor(Color.BLACK);
        this.optionView.setVisibility(View.INVISIBLE);
        this.rootLayout.addView(this.optionView);
        // Applies only to a TextureView on installs whose channel matches vendorChannel.
        if (getMetaOrDefault("InstallChannel", "sdk").equalsIgnoreCase(this.vendorChannel) && this.surfaceType.equals("textureView")) {
            Matrix matrix = new Matrix();
            matrix.setScale(1.0f, 1.0f, 540.0f, 0.0f);
            this.textureView.setTransform(matrix);
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The tip image is shown unless state.tipsDisabled is set, and only for installs matching
        // channelName through the metadata or through AppConfig.channel. Its image is the two
        // DeviceCompat byte arrays joined end to end and decoded as one.
        if (!this.state.tipsDisabled && (getMetaOrDefault("InstallChannel", "sdk").equalsIgnoreCase(this.channelName) || AppConfig.channel.equalsIgnoreCase(this.channelName))) {
            opt.inJustDecodeBounds = true;
            byte[] recvBytes = DeviceCompat.pngBytes();
            byte[] customBytes = DeviceCompat.getData();
            byte[] bytes = new byte[(recvBytes.length + customBytes.length)];
            System.arraycopy(recvBytes, 0, bytes, 0, recvBytes.length);
            System.arraycopy(customBytes, 0, bytes, recvBytes.length, customBytes.length);
            this.tipsView = new ImageView(this);
            // The tip is 145 by 145 pixels, centred, drawn at 61.8% opacity and brought in front
            // of the other overlays.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(145, 145, 17);
            this.tipsView.setLayoutParams(p);
            this.tipsView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            this.tipsView.setAlpha(0.618f);
            this.rootLayout.addView(this.tipsView);
            this.tipsView.bringToFront();
        }
        // The corner logo is built from Base64 text assembled from several byte payloads chosen by
        // language (zh or any other). That text is decoded, re-encoded as PNG and decoded again
        // into the ImageView.
        if (this.state.showLogo) {
            String logoKey = null;
            new BitmapFactory.Options().inJustDecodeBounds = true;
            this.logoView = new ImageView(this);
            // The logo is 118 by 56 pixels in the top-right corner (gravity 53 is TOP|RIGHT), 10
            // px from the top and 30 px from the right.
            FrameLayout.LayoutParams pLogo = new FrameLayout.LayoutParams(118, 56, 53);
            pLogo.topMargin = 10;
            pLogo.rightMargin = 30;
            this.logoView.setLayoutParams(pLogo);
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage();
            locale.getCountry().toLowerCase();
            if ("zh".equals(lang)) {
                try {
                    logoKey = new String(PropertyListUtils.getPayloadA(), "UTF-8");
                    logoKey = new StringBuilder(String.valueOf(logoKey)).append(new String(PropertyListUtils.getPayloadB(), "UTF-8")).toString();
                    logoKey = new StringBuilder(String.valueOf(logoKey)).append(new String(PropertyListUtils.getPayloadC(), "UTF-8")).toString();
                    logoKey = new StringBuilder(String.valueOf(logoKey)).append(new String(new byte[]{105, 73, 88, 79, 56, 118, 107, 72, 85, 66, 115, 101, 100, 47,
                            10, 81, 71, 109, 80, 121, 97, 43, 72, 113, 83, 86, 67, 57, 77, 99, 81, 115, 110, 87, 81, 90,
                            102, 109, 98, 121, 67, 43, 43, 52, 119, 71, 110, 109, 52, 118, 111, 67, 57, 55, 77, 65, 68,
                            121, 78, 100, 116, 111, 115, 87, 50, 80, 71, 73, 106, 86, 118, 72, 74, 49, 56, 49, 122, 76,
                            99, 51, 81, 88, 101, 71, 90, 111, 73, 113, 68, 55, 112, 10, 121, 54, 98, 84, 67, 113, 102,
                            89, 105, 110, 82, 51, 85, 84, 82, 119, 101, 87, 76, 109, 48, 77, 74, 71, 80, 56, 101, 65,
                            115, 86, 97, 70, 113, 111, 118, 103, 111, 86, 120, 70, 97, 110, 83, 47, 121, 101, 49, 102,
                            73, 106, 109, 112, 54, 70, 67, 102, 81, 56, 87, 120, 78, 122, 86, 105, 72, 47, 79, 85, 109,
                            88, 50, 79, 69, 71, 73, 81, 10, 73, 99, 111, 116, 104, 71, 121, 80, 113, 109, 84, 109, 117,
                            121, 108, 105, 50, 115, 122, 117, 73, 73, 112, 52, 67, 49, 72, 80, 71, 84, 81, 110, 113, 51,
                            55, 102, 79, 113, 114, 70, 47, 68, 110, 97, 119, 80, 51, 101, 122, 109, 98, 101, 114, 116,
                            116, 79, 80, 48, 80, 122, 109, 99, 106, 53, 70, 108, 88, 84, 76, 77, 77, 117, 116, 43, 122,
                            106, 10, 87, 97, 78, 70, 82, 116, 113, 117, 79, 74, 67, 117, 88, 88, 65, 102, 98, 82, 120,
                            75, 68, 73, 55, 99, 55, 105, 117, 116, 43, 111, 54, 111, 122, 120, 76, 119, 54, 67, 109,
                            121, 119, 99, 114, 118, 51, 106, 121, 56, 76, 117, 107, 89, 48, 74, 49, 52, 90, 122, 102,
                            81, 48, 83, 103, 119, 49, 113, 43, 110, 101, 103, 113, 66, 53, 81, 80, 108, 10, 49, 110, 90,
                            83, 89, 87, 103, 69, 47, 119, 47, 115, 116, 55, 106, 83, 76, 107, 121, 90, 49, 65, 65, 65,
                            65, 65, 66, 74, 82, 85, 53, 69, 114, 107, 74, 103, 103, 103, 61, 61, 10}, "UTF-8")).toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    logoKey = new String(DialogHelper.getPayloadOne(), "UTF-8");
                    logoKey = new StringBuilder(String.valueOf(logoKey)).append(new String(DialogHelper.getPayloadTwo(), "UTF-8")).toString();
                    logoKey = new StringBuilder(String.valueOf(logoKey)).append(new String(DialogHelper.getPayloadThree(), "UTF-8")).toString();
                    logoKey = new StringBuilder(String.valueOf(logoKey)).append(new String(DialogHelper.getPayloadFour(), "UTF-8")).toString();
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
            }
            // logoKey stays null only if the first UTF-8 conversion throws; in that case the image
            // from DeviceCompat.createPngImageBytes is used.
            if (logoKey == null) {
                this.logoView.setImageBitmap(BitmapFactory.decodeByteArray(DeviceCompat.createPngImageBytes(), 0, DeviceCompat.createPngImageBytes().length));
            } else {
                Bitmap logo = decodeBase64Bitmap(logoKey);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the bytes
                // produced.
                logo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bits = baos.toByteArray();
                this.logoView.setImageBitmap(BitmapFactory.decodeByteArray(bits, 0, bits.length));
            }
            this.logoView.setAlpha(0.618f);
            this.rootLayout.addView(this.logoView);
            this.logoView.bringToFront();
        }
        // With AppConfig.mode 1 and the matching channel, a centred spinner is shown and message 7
        // is sent at once; onResume repeats both steps.
        if (AppConfig.mode == 1 && AppConfig.channel.equals("tcl")) {
            this.loadingBar = new ProgressBar(this);
            FrameLayout.LayoutParams bparam = new FrameLayout.LayoutParams(145, 145, 17);
            this.loadingBar.setLayoutParams(bparam);
            this.rootLayout.addView(this.loadingBar);
            this.loadingBar.setVisibility(View.VISIBLE);
            this.eventHandler.sendEmptyMessageDelayed(CHECK_TCL_PORT, 0);
        }
        // Hint panel: ids 1, 2 and 3 let the RelativeLayout rules refer to the children. The text
        // sits to the right of the icon (rule 1 with id 3) and is centred horizontally (rule 14),
        // and all three children align to the bottom (rule 12).
        this.wifiPanel = new RelativeLayout(this);
        this.wifiTipText = new TextView(this);
        this.wifiTipText.setId(1);
        this.wifiContainer = new LinearLayout(this);
        this.wifiContainer.setId(2);
        this.wifiIcon = new ImageView(this);
        this.wifiIcon.setId(3);
        Bitmap wifiBitmap = loadAssetBitmap("wifi1.png");
        this.wifiIcon.setImageBitmap(wifiBitmap);
        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(160, 160);
        iconParam.addRule(12, -1);
        RelativeLayout.LayoutParams contentParam2 = new RelativeLayout.LayoutParams(-2, 120);
        contentParam2.addRule(12, -1);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(-2, 100);
        textParam.addRule(12, -1);
        textParam.addRule(1, 3);
        textParam.addRule(14, -1);
        textParam.leftMargin = 10;
        // The text's bottom margin scales 15 px per 1080 px of display height. A 720 px display
        // gives 720*15/1080 = 10, and a height of zero or less falls back to 15.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        i = display.getHeight();
        if (i <= 0) {
            textParam.bottomMargin = 15;
        } else {
            textParam.bottomMargin = (int) (((float) (i * 15)) / 1080.0f);
        }
        this.wifiTipText.setTextColor(-1);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("图标闪,表示路由信号差,按“确认键”看优化方案      ");
        // Highlights characters 13 to 17, which are the quoted key name in the hint; flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        spanBuilder.setSpan(new ForegroundColorSpan(-3368704), 13, 18, 33);
        this.wifiTipText.setMaxLines(1);
        this.wifiTipText.setText(spanBuilder);
        this.wifiTipText.setTextSize(28.0f);
        this.wifiTipText.setPadding(0, 0, 0, 15);
        this.wifiTipText.getPaint().setFakeBoldText(true);
        this.wifiIcon.bringToFront();
        Drawable wifiBg = new BitmapDrawable(loadAssetBitmap("wifiback.png"));
        this.wifiPanel.setBackground(wifiBg);
        this.wifiPanel.addView(this.wifiContainer, contentParam2);
        this.wifiPanel.addView(this.wifiTipText, textParam);
        this.wifiPanel.addView(this.wifiIcon, iconParam);
        // The panel is 150 px tall, wraps its width, sits at the bottom-left and starts invisible.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(-2, 150, 83);
        this.rootLayout.addView(this.wifiPanel, layout);
        this.wifiPanel.setVisibility(View.INVISIBLE);
        // The whole view tree is installed in one call, after every child has been added.
        setContentView(this.rootLayout);
        this.jdns = JDNS.getInstance();
        // Without a JDNS instance the activity closes immediately and skips the receiver
        // registration and preference reads below.
        if (this.jdns == null) {
            finish();
            return;
        }
        this.fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        this.fadeInAnim.setDuration(500);
        this.fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        this.fadeOutAnim.setDuration(300);
        // -2 marks an orientation not yet recorded. Because state is shared, only the first mirror
        // activity to get here saves the requested orientation.
        if (this.state.originalOrientation == -2) {
            this.state.originalOrientation = getRequestedOrientation();
        }
        this.state.mirrorVisible = true;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.displayMode = this.prefs.getInt("mirror_display_mode_index", 0);
        // Reduces the stored index to 0 to 2. For example, 1921 becomes 1 after both modulos,
        // while 5 survives them and is then reset to 0.
        this.displayMode %= 1920;
        this.displayMode %= 16;
        if (this.displayMode > 2) {
            this.displayMode = 0;
        }
        this.state.showFps = this.prefs.getBoolean("happyplay_is_show_fps", false);
        this.surfaceReady = false;
        // lastStatus 0 selects the happyplay engine as the renderer; any other value leaves
        // rendering to the MediaCodec held in state.
        if (this.state.lastStatus == 0) {
            this.useEngine = true;
            this.engine = happyplay.getInstance();
        }
        // Among the actions listened for is MIRROR_STOP, which onStop itself broadcasts in one
        // mode.
        this.receiverFilter = new IntentFilter();
        this.receiverFilter.addAction("com.hpplaysdk.happyplay.MIRROR_STOP");
        this.receiverFilter.addAction("com.hpplaysdk.happyplay.MIRROR_SIZE_CHANGED");
        this.receiverFilter.addAction("com.hpplaysdk.happyplay.MIRROR_DISPLAYMODE_CHANGED");
        this.receiverFilter.addAction("com.hpplaysdk.happyplay.MIRROR_TIPS_DISABLED");
        this.receiverFilter.addAction("com.hpplay.happyplay.MIRROR_OPTION_CHANGED");
        this.receiverFilter.addAction("com.hpplaysdk.happyplay.aw.CHECK_NET_ALARM");
        registerReceiver(this.receiver, this.receiverFilter);
        this.receiverRegistered = true;
        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
            Properties prop = new Properties();
            prop.setProperty("start", "MirrorActivitystart");
            StatService.trackCustomKVEvent(this, "mirror", prop);
            prop = new Properties();
            prop.setProperty("start", "ServiceLinkStart");
            StatService.trackCustomKVEvent(this, "ServiceLink", prop);
        }
        // A delay of zero means tipsRunnable is never posted from here.
        if (this.state.logoHideDelay != 0) {
            this.mainHandler.postDelayed(this.tipsRunnable, this.state.logoHideDelay);
        }
        Logger.info(TAG, "created");
        this.resetCounter = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag limits the unregister to one call, and skips it entirely when onCreate returned
        // before registering.
        if (this.receiverRegistered) {
            this.receiverRegistered = false;
            unregisterReceiver(this.receiver);
        }
        Logger.info(TAG, "destroyed");
        DebugLog.info(TAG, "destroyed");
        this.state.mirrorDestroyed = true;
        // Exit time is stored in milliseconds since the epoch.
        this.state.mirrorExitTime = System.currentTimeMillis();
        if (this.eventHandler.hasMessages(5)) {
            this.eventHandler.removeMessages(5);
        }
        getMetaOrDefault("InstallChannel", "sdk");
        // The last disconnect time is kept only when both keep-alive and auto-reconnect are
        // enabled.
        if (!this.state.keepAliveEnabled || !this.state.autoReconnect) {
            this.state.lastDisconnectTime = 0;
            Logger.info(TAG, "LastDisconnectTime=" + this.state.lastDisconnectTime);
        }
        sendBroadcast(new Intent("com.hpplay.happyplay.aw.destorysurfaceview"));
        Logger.info(TAG, "send com.hpplay.happyplay.aw.destorysurfaceview");
        // In every mode except AppConfig.mode 1 with the matching channel, onPause has already
        // released the surface and codec, so only the stop flags are normalised here, as in
        // onBackPressed. In that one mode onPause skips its teardown, so the teardown happens here
        // instead.
        if (AppConfig.mode != 1 || !AppConfig.channel.equals("fengxing")) {
            if (!this.state.mirrorActive) {
                if (this.state.mirrorVideoStop) {
                    this.state.mirrorVideoStop = false;
                }
                if (this.state.mirrorAudioStop) {
                    this.state.mirrorAudioStop = false;
                }
            }
            if (this.state.mirrorActive && !this.state.mirrorVideoStop) {
                this.state.mirrorVideoStop = true;
                this.state.mirrorAudioStop = true;
            }
            this.finishing = true;
        } else {
            this.state.mirrorVisible = false;
            this.state.mirrorResumed = false;
            if (this.eventHandler.hasMessages(1)) {
                this.eventHandler.removeMessages(1);
            }
            if (this.eventHandler.hasMessages(5)) {
                this.eventHandler.removeMessages(5);
            }
            if (this.useEngine) {
                // The Surface given to engine.func15 is withdrawn by passing null, and the shared
                // previewSurface is cleared along with it.
                if (this.surfaceReady) {
                    this.surfaceReady = false;
                    this.engine.func15(null);
                    this.state.previewSurface = null;
                }
            } else {
                // codecStarted is cleared before stop and release, so any other teardown path
                // skips the codec. Exceptions from either call are swallowed so the rest of the
                // teardown still runs.
                if (this.state.mediaCodec != null && this.state.codecStarted) {
                    Logger.info(TAG, "stop");
                    this.state.codecStarted = false;
                    try {
                        this.state.mediaCodec.stop();
                    } catch (IllegalStateException e) {
                    } catch (NullPointerException e2) {
                    }
                    Logger.info(TAG, "release");
                    try {
                        this.state.mediaCodec.release();
                    } catch (IllegalStateException e3) {
                    } catch (NullPointerException e4) {
                    }
                    Logger.info(TAG, "released");
                }
                // When none of isSecure, isStarted and isActive is set while mirroring is active
                // with video still running, the session's video and audio are marked stopped.
                if (!this.state.isSecure && !this.state.isStarted && !this.state.isActive && this.state.mirrorActive && !this.state.mirrorVideoStop) {
                    Logger.warn(TAG, "Wow,The Third Apk Run or Actived, Mirror Session Ended!!!");
                    this.state.mirrorVideoStop = true;
                    this.state.mirrorAudioStop = true;
                }
            }
            this.state.mirrorStopped = true;
            // Message 5 is removed and then sent again, so exactly one is pending.
            if (this.eventHandler.hasMessages(5)) {
                this.eventHandler.removeMessages(5);
            }
            this.eventHandler.sendEmptyMessage(5);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the wake lock that onResume acquires anew on every resume, which keeps acquire
        // and release paired.
        this.wakeLock.release();
        // The mode-1 channel that onStop and onDestroy handle themselves skips this whole block.
        if (AppConfig.mode != 1 || !AppConfig.channel.equals("fengxing")) {
            Logger.info(TAG, "onPause");
            this.state.mirrorVisible = false;
            this.state.mirrorResumed = false;
            if (this.eventHandler.hasMessages(1)) {
                this.eventHandler.removeMessages(1);
            }
            if (this.eventHandler.hasMessages(5)) {
                this.eventHandler.removeMessages(5);
            }
            if (this.eventHandler.hasMessages(8)) {
                this.eventHandler.removeMessages(8);
            }
            if (this.eventHandler.hasMessages(10)) {
                this.eventHandler.removeMessages(10);
            }
            if (this.useEngine) {
                if (this.surfaceReady) {
                    this.surfaceReady = false;
                    this.engine.func15(null);
                    this.state.previewSurface = null;
                }
            } else {
                // For AppConfig.mode 1 with this channel, the codec is only marked as not started;
                // it is neither stopped nor released.
                if (AppConfig.mode == 1 && AppConfig.channel.equals("letv")) {
                    Logger.info(TAG, "** stop");
                    this.state.codecStarted = false;
                } else if (this.state.mediaCodec != null && this.state.codecStarted) {
                    Logger.info(TAG, "stop");
                    this.state.codecStarted = false;
                    try {
                        this.state.mediaCodec.stop();
                    } catch (IllegalStateException e) {
                    } catch (NullPointerException e2) {
                    }
                    Logger.info(TAG, "release");
                    try {
                        this.state.mediaCodec.release();
                    } catch (IllegalStateException e3) {
                    } catch (NullPointerException e4) {
                    }
                    Logger.info(TAG, "released");
                }
                if (!this.state.isSecure && !this.state.isStarted && !this.state.isActive && this.state.mirrorActive && !this.state.mirrorVideoStop) {
                    Logger.warn(TAG, "Wow,The Third Apk Run or Actived, Mirror Session Ended!!!");
                    this.state.mirrorVideoStop = true;
                    this.state.mirrorAudioStop = true;
                }
            }
            this.state.mirrorStopped = true;
            if (this.eventHandler.hasMessages(5)) {
                this.eventHandler.removeMessages(5);
            }
            this.eventHandler.sendEmptyMessage(5);
            if (this.eventHandler.hasMessages(31)) {
                this.eventHandler.removeMessages(31);
            }
            // StatService is called for two channels, and MobclickAgent for all the others.
            if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
                StatService.onPause(this);
            }
            Logger.info(TAG, "onPaused");
        }
        if (!AppConfig.channel.equals("letv") && !AppConfig.channel.equals("konka")) {
            MobclickAgent.onPause(this);
            HashMap<String, String> hashMap = new HashMap<>();
            // timeoutMillis holds the resume time in seconds, so LELINK_TIME is the visible
            // duration in seconds. A resume at 1,000 s and a pause at 1,090 s give 90.
            hashMap.put("LELINK_TIME", "" + ((System.currentTimeMillis() / 1000) - this.state.timeoutMillis));
            MobclickAgent.onEvent(getApplicationContext(), "MIRROR_STOP", hashMap);
            Log.e(TAG, "MIRROR STOP RESPORTED!!!!!");
        }
        int avgRender = 0;
        // The cast applies to renderTimeTotal before the division. A total of 5,000 over 200
        // frames gives 25, and either counter at zero gives 0.
        if (this.state.renderTimeTotal > 0 && this.state.renderFrameCount > 0) {
            avgRender = (int) this.state.renderTimeTotal / this.state.renderFrameCount;
        }
        this.state.statusText = "" + avgRender;
        int avgFirst = 0;
        // Averages use the counters reset in onResume; with no samples they stay 0 instead of
        // dividing by zero.
        if (this.sumFirst > 0 && this.sampleCount > 0) {
            avgFirst = this.sumFirst / this.sampleCount;
        }
        int avgThird = 0;
        if (this.sumThird > 0 && this.sampleCount > 0) {
            avgThird = this.sumThird / this.sampleCount;
        }
        ReportManager reporter = ReportManager.getInstance();
        getApplicationContext();
        // The report carries the seconds since resume, the random sessionId from onResume, the
        // three averages, the raw sumSecond and errorCount.
        reporter.reportEvent("Mirror", "onStop", "", this.state.clientName, this.state.clientModel, (System.currentTimeMillis() / 1000) - this.state.timeoutMillis, this.sessionId, avgRender, this.state.clientVersion, avgThird, this.sumSecond, avgFirst, this.errorCount);
        if (AppConfig.channel.equals("tcl")) {
            Intent it = new Intent();
            it.setAction("com.hpplaysdk.happyplay.LAUNCHER_FORCE_STOP");
            getApplicationContext().sendBroadcast(it);
        }
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates a new wake lock on each resume, paired with the release in onPause, so the
        // screen stays on while the mirror is visible.
        this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(268435482, "123");
        this.wakeLock.acquire();
        this.state.mirrorDestroyed = false;
        Logger.info(TAG, "onResume");
        DebugLog.info(TAG, "onResume");
        Point size = new Point();
        // getRealSize includes the areas used by system bars, so it gives the full display
        // resolution.
        getWindowManager().getDefaultDisplay().getRealSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;
        this.surfaceWidth = this.screenWidth;
        this.surfaceHeight = this.screenHeight;
        // Each rate is the counter's growth since the previous resume, clamped at 0 if the counter
        // went down.
        this.videoRate = this.state.videoBytes - this.lastVideoBytes;
        if (this.videoRate < 0) {
            this.videoRate = 0;
        }
        this.lastVideoBytes = this.state.videoBytes;
        this.audioRate = this.state.frameCount - this.lastAudioBytes;
        if (this.audioRate < 0) {
            this.audioRate = 0;
        }
        this.lastAudioBytes = this.state.frameCount;
        this.bytesDelta = this.state.dropCount - this.lastTotalBytes;
        if (this.bytesDelta < 0) {
            this.bytesDelta = 0;
        }
        this.lastTotalBytes = this.state.dropCount;
        if (this.state.mirrorActive && this.state.frameWidth != 0 && this.state.frameHeight != 0) {
            if (this.state.showFps) {
                // Traces: video growth of 600 shows as 300, and frame-counter growth of 40,960
                // shows as 20K.
                this.fpsText.setText("" + this.bytesDelta + "/" + (this.videoRate / 2) + "/" + (this.audioRate / 2048) + "K");
            } else {
                this.fpsText.setVisibility(View.INVISIBLE);
            }
            // Message 3 is sent only when an active mirror has a known frame size.
            this.eventHandler.sendEmptyMessage(3);
            if (this.firstResume) {
                // Wi-Fi channels 1 to 14 are the 2.4 GHz band, so on those channels the 5G hint
                // stays for 10 s before message 1 arrives. Above 14, message 1 follows after 100
                // ms.
                if (this.state.wifiChannel > 14) {
                    this.eventHandler.sendEmptyMessageDelayed(1, 100L);
                } else {
                    if (this.fpsText.getVisibility() == 4) {
                        this.fpsText.setVisibility(View.VISIBLE);
                    }
                    String country = Locale.getDefault().getCountry();
                    if (country.equals("CN")) {
                        this.fpsText.setText("建议使用5G路由器/接入5G频段");
                    } else if (country.equals("TW") || country.equals("HK")) {
                        this.fpsText.setText("建議使用5G路由器/接入5G頻段");
                    } else {
                        this.fpsText.setText("5G Router/Band Recommend");
                    }
                    this.eventHandler.sendEmptyMessageDelayed(1, 10000L);
                }
                this.firstResume = false;
            } else {
                this.eventHandler.sendEmptyMessageDelayed(1, 100L);
            }
        }
        // Messages 6 and 8 start one second after every resume; message 5 is removed first so only
        // one is pending.
        this.eventHandler.sendEmptyMessageDelayed(6, 1000);
        this.eventHandler.sendEmptyMessageDelayed(8, 1000);
        this.resetCounter = 0;
        this.state.mirrorVisible = true;
        this.state.mirrorResumed = true;
        if (this.eventHandler.hasMessages(5)) {
            this.eventHandler.removeMessages(5);
        }
        this.eventHandler.sendEmptyMessage(5);
        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
            StatService.onResume(this);
        }
        if (AppConfig.mode == 1 && AppConfig.channel.equals("tcl")) {
            // loadingBar exists only under the same condition that created it in onCreate.
            this.loadingBar.setVisibility(View.VISIBLE);
            this.eventHandler.sendEmptyMessageDelayed(CHECK_TCL_PORT, 0);
        }
        if (AppConfig.mode == 1 && AppConfig.channel.equals("letv")) {
            sendBroadcast(new Intent("android.intent.action.LETVMESSAGE.TRIGGER"));
        }
        if (!AppConfig.channel.equals("letv") && !AppConfig.channel.equals("konka")) {
            MobclickAgent.onResume(this);
            MobclickAgent.onEvent(getApplicationContext(), "MIRROR_START");
            Log.e(TAG, "MIRROR START RESPORTED!!!!!");
        }
        // Session statistics restart from the current frame and drop counts, and message 31
        // follows after 2 s.
        this.sumFirst = 0;
        this.errorCount = 0;
        this.sumThird = 0;
        this.sumSecond = 0;
        this.startSecond = 0;
        this.startFirst = 0;
        this.sampleCount = 0;
        this.startFirst = this.state.frameCount;
        this.startSecond = this.state.dropCount;
        this.eventHandler.sendEmptyMessageDelayed(31, 2000);
        // A random id from 0 to 999,999,998 links this resume report to the one sent from onPause.
        this.sessionId = new Random().nextInt(999999999);
        ReportManager reporter = ReportManager.getInstance();
        getApplicationContext();
        reporter.reportEvent("Mirror", "onResumed", "", this.state.clientName, this.state.clientModel, 0, this.sessionId, 0, this.state.clientVersion, 0, 0, 0, 0);
        // Stored in seconds; onPause subtracts it from the current second count.
        this.state.timeoutMillis = System.currentTimeMillis() / 1000;
        Logger.info(TAG, "onResumed");
        DebugLog.info(TAG, "onResumed");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled here as well as in onPause, whichever runs first.
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
            Properties prop = new Properties();
            prop.setProperty("stop", "MirrorActivitystop");
            StatService.trackCustomKVEvent(this, "mirror", prop);
            StatService.onStop(this);
        }
        // Only for AppConfig.mode 1 with this channel. The stop is announced by broadcast, which
        // this activity's own receiver also listens for; the surface or codec is then released as
        // in onPause, message 5 is sent again and the activity finishes.
        if (AppConfig.mode == 1 && AppConfig.channel.equals("fengxing")) {
            sendBroadcast(new Intent("com.hpplaysdk.happyplay.MIRROR_STOP"));
            this.state.mirrorVisible = false;
            this.state.mirrorResumed = false;
            if (this.eventHandler.hasMessages(1)) {
                this.eventHandler.removeMessages(1);
            }
            if (this.eventHandler.hasMessages(5)) {
                this.eventHandler.removeMessages(5);
            }
            if (this.useEngine) {
                if (this.surfaceReady) {
                    this.surfaceReady = false;
                    this.engine.func15(null);
                    this.state.previewSurface = null;
                }
            } else {
                if (this.state.mediaCodec != null && this.state.codecStarted) {
                    Logger.info(TAG, "stop");
                    this.state.codecStarted = false;
                    try {
                        this.state.mediaCodec.stop();
                    } catch (IllegalStateException e) {
                    } catch (NullPointerException e2) {
                    }
                    Logger.info(TAG, "release");
                    try {
                        this.state.mediaCodec.release();
                    } catch (IllegalStateException e3) {
                    } catch (NullPointerException e4) {
                    }
                    Logger.info(TAG, "released");
                }
                if (!this.state.isSecure && !this.state.isStarted && !this.state.isActive && this.state.mirrorActive && !this.state.mirrorVideoStop) {
                    Logger.warn(TAG, "Wow,The Third Apk Run or Actived, Mirror Session Ended!!!");
                    this.state.mirrorVideoStop = true;
                    this.state.mirrorAudioStop = true;
                }
            }
            this.state.mirrorStopped = true;
            if (this.eventHandler.hasMessages(5)) {
                this.eventHandler.removeMessages(5);
            }
            this.eventHandler.sendEmptyMessage(5);
            finish();
        }
        Logger.info(TAG, "onStop");
        DebugLog.info(TAG, "onStop");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Resizes the TextureView to the reported texture size, centred in rootLayout.
        this.textureView.setLayoutParams(new FrameLayout.LayoutParams(width, height, 17));
        Logger.info(TAG, "onSurfaceTextureAvailable Created");
        // surfaceReady prevents a second Surface being wrapped around the same texture if this
        // callback repeats.
        if (!this.surfaceReady) {
            Surface mSurface = new Surface(surface);
            // On the engine path the Surface goes to engine.func15 and into state.previewSurface;
            // otherwise only state.surface receives it.
            if (this.useEngine) {
                this.surfaceReady = true;
                this.engine.func15(mSurface);
                this.state.previewSurface = mSurface;
            } else {
                this.surfaceReady = true;
            }
            // The video size comes from the screen size measured in the last onResume, not from
            // width and height.
            this.state.videoWidth = this.screenWidth;
            this.state.videoHeight = this.screenHeight;
            this.state.surface = mSurface;
        }
        // These shared flags are set on every call, even when surfaceReady was already true.
        this.state.surfaceReady = true;
        this.state.surfaceCreated = true;
        this.state.layoutChanged = true;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.info(TAG, "onSurfaceTextureDestroyed Destroyed");
        // On the engine path the engine's Surface is withdrawn with null and textureView is set to
        // null, so later code cannot rely on that field.
        if (this.surfaceReady) {
            if (this.useEngine) {
                this.surfaceReady = false;
                this.engine.func15(null);
                this.state.previewSurface = null;
                this.textureView = null;
            } else {
                this.surfaceReady = false;
            }
            this.state.surface = null;
        }
        this.state.surfaceReady = false;
        this.state.surfaceCreated = false;
        this.state.layoutChanged = false;
        // Returning true tells TextureView to release the SurfaceTexture after this call, so
        // nothing may draw into it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Size changes are only logged; the layout set in onSurfaceTextureAvailable stays as it
        // is.
        Logger.info(TAG, "onSurfaceTextureSizeChanged " + width + "," + height);
    }

    /**
     * Per-frame updates get no handling here.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
