/*
 * Runs as an Android Service that listens for clients on up to three server sockets, hands each
 * accepted connection to a session task on an executor, and answers clients with text messages
 * built by HTTPResponse. onCreate has to do its steps in order: it registers a broadcast receiver
 * whose events land in onPlaybackBroadcast, picks a hardware video decoder, binds the sockets in
 * initSockets, and only then starts its worker threads. onDestroy sets stopped, closes every
 * session socket and listener, and resets mirror state. State is shared through the PlayerConfig
 * singleton in config, which the accept loops, the receiver and the stop paths all read and write,
 * and through sessions, which maps a session id to its sockets, status, port and token for the
 * send helpers. decrypt turns an AES-CTR stream back into plain bytes and keeps keystream state
 * between calls, so initCipher or initCipherFromPrefs must run first.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dd.plist.BinaryPropertyListWriter;
import com.hpplay.lelink.FloatWindowSmallView;
import com.hpplay.compat.DeviceInfo;
import com.hpplay.lelink.FloatWindowManager;
import com.hpplay.music.LaunchThread;
import com.hpplay.player.Launcher;
import com.dd.plist.PropertyListParser;
import com.tencent.stat.StatService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class mainServer extends Service {
    private static boolean closed = false;
    /**
     * Interval and count that the nettest broadcast handler overwrites, using 10 and 5 when its
     * extras are missing. They are static, so every instance shares them.
     */
    static int netTestSpace = 20;
    static int netTestTimes = 3;
    /**
     * Bytes most recently handed to writeMessage. clearPendingMessage sets it to null, and
     * writeMessage reads it right after starting its write thread to decide what to return.
     * Because it is static, all sockets share this one slot.
     */
    static byte[] pendingMessage = null;
    HTTPResponse httpResponse;
    JDNS deviceInfo;
    Handler handler;
    Runnable runnable;
    PlayerConfig config;
    SharedPreferences prefs;
    String cacheDirPath;
    /**
     * Key and IV used by initCipher; initCipherFromPrefs takes config's key and IV instead. Both
     * must be set before initCipher is called.
     */
    byte[] aesKey;
    byte[] aesIv;
    private SecretKeySpec keySpec;
    MediaPlayer mediaPlayer;
    String installChannel;
    /**
     * AES in CTR mode with no padding, set up in encrypt mode. CTR only XORs a keystream, so the
     * same operation also decrypts, and decrypt relies on that.
     */
    private Cipher cipher;
    happyplay happyPlayCodec;
    hisivideo hisiVideo;
    hisimirror hisiMirror;
    byte[] scratch;
    byte[] scratchBuffer;
    Context appContext;
    AudioManager audioManager;
    /**
     * Set by initSockets from deviceInfo.getFun3. A value of zero makes initSockets open no socket
     * and return false, which makes onCreate stop the service.
     */
    private int funFlag = 0;
    private Thread workerThreadA = null;
    private Thread workerThreadB = null;
    private Thread workerThreadC = null;
    private Thread spareThread = null;
    /**
     * Reply path of last resort. getSocketForSession returns it when no session matches,
     * sendSlideshowOk always writes to it, and sendStatus may use it when it is given a null
     * socket.
     */
    Socket twoWaySocket = null;
    List pendingList = new ArrayList<>();
    int retryCounter = 0;
    /**
     * Listening sockets created by initSockets. Each is read by its own accept loop, and onDestroy
     * closes them. mirror2Socket exists only when AppConfig.mode is 0.
     */
    ServerSocket airplaySocket = null;
    ServerSocket mirrorSocket = null;
    ServerSocket mirror2Socket = null;
    private ServerSocket unusedServerSocket = null;
    private ServerSocketChannel serverChannel = null;
    private Selector selector = null;
    /**
     * One ClientSession per session id, found by a linear search on name and added by
     * addSessionSocket. onDestroy holds sessionLock while it closes their channels.
     */
    List<ClientSession> sessions = new ArrayList<>();
    /**
     * RequestResult2 entries for the password branch of checkAuth: one per client address, stored
     * in message, with its success flag. Entries are added here and never removed.
     */
    List authList = new ArrayList<>();
    ExecutorService airplayExecutor = null;
    ExecutorService mirrorExecutor = null;
    /**
     * Filled from the QUERY_AIRPLAY_STATUS broadcast extras. playerSessionId then decides which
     * socket the status replies go to.
     */
    String playerSessionId = "";
    String currentSessionId = "";
    String playerStatus = "";
    String playerReason = "";
    private LaunchThread launchThread = null;
    /**
     * Set to true by onDestroy. Each accept loop tests it once per iteration, so a loop blocked
     * inside accept only leaves once its socket closes.
     */
    boolean stopped = false;
    int sequence = 0;
    private final Lock sessionLock = new ReentrantLock();
    int funId = -1;
    int retryLimit = 5;
    /**
     * Slide index sent in slideshow requests and OK messages when the caller does not pass one.
     */
    int slideIndex = 1;
    String pendingSessionId = "";
    /**
     * Receiver, filter and a registration flag, so that onDestroy unregisters only what onCreate
     * registered.
     */
    private MainServerPlaybackReceiver playbackReceiver;
    private IntentFilter receiverFilter;
    private boolean receiverRegistered;
    String pendingTag;
    String pendingPlatform;
    /**
     * CTR keystream state for decrypt. counterBlock holds the last keystream block, and
     * counterOffset counts how many of its trailing bytes are still unused, from 0 to 15.
     */
    byte[] counterBlock;
    private int counterOffset;
    byte[] keyBuffer;
    int keyBufferSize;
    byte[] ivBuffer;
    int ivBufferSize;
    FileOutputStream updateFile;
    /**
     * 3 * 1024 * 1024 = 3145728 bytes.
     */
    int maxBufferBytes;
    private boolean fastStart;
    /**
     * Placeholder size of 1280 by 720. onCreate replaces it with the display metrics, but only
     * after findAvcDecoder has already used it to build the format it queries.
     */
    int screenWidth;
    int screenHeight;
    private boolean forcedFlag;
    private boolean pausedFlag;
    int lastCommand;
    boolean audioPlaying;
    boolean authorizedOnce;
    aaceld registry;
    List clientList;
    /**
     * Name of the hardware AVC decoder found in onCreate. When it has no name, both mirror accept
     * loops close every new connection and send message 7 to mainHandler.
     */
    String mirrorCodec;
    public int statusA;
    public int statusB;
    public int statusC;
    int counterB;
    int counterC;
    int counterD;
    int counterE;
    boolean dirty;
    int requestCount;
    long lastRequestTime;
    /**
     * Reset to 0, together with requestCount, when the player reports STOPPED.
     */
    int videoFrames;
    boolean videoStopPending;
    int slideCount;
    int featureFlags;
    int framesPlayed;
    private int keyCode;
    int screenMode;
    int displayMode;
    /**
     * Checked against each mirror client address before a session starts. The VIDEO_STOP broadcast
     * resets it.
     */
    String blockedHosts;
    String startCommand;
    public long lastCheckedTime;
    boolean tclSignalSent;
    String channelTcl;
    String channelSlide;
    /**
     * Set by the two storage-source broadcasts and polled by startSlideShowSurface and
     * startTclLauncher, which clear it before they send their own broadcast.
     */
    boolean storageReady;
    boolean replayRequested;
    private String changhongChannel;
    /**
     * Answer flags for waitForChangHongAnswer. The mirroring answer broadcast sets
     * changhongAnswered and copies support_flag into changhongSupported. changhongSupported starts
     * as true and keeps its last value when no answer arrives.
     */
    boolean changhongAnswered;
    boolean changhongSupported;
    private String amlogicChannel;
    public OnSlideShowEventListener slideShowListener;
    public OnAirPlayEventListener airPlayListener;
    /**
     * Built in the constructor with this. watchdogHandler carries message 111, which both the
     * STOPPED path and onDestroy remove. mainHandler receives the numbered messages sent
     * throughout the class.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener;
    Handler watchdogHandler;
    Handler mainHandler;
    // The video session's playlist, one MediaInfo per item (title the content url, path the
    // session id, subtitle the item id), and what was played last.
    List<MediaInfo> playList = new ArrayList<>();
    String airplayUrl = "";
    String lastPlayUrl = "";
    String mediaInfo = "";
    int reportId = 0;
    long mirrorStartTime = 0L;
    // Seconds the QR code overlay timer has run for the current video.
    int qrShowTime = 0;
    // How often a slideshow connection is checked, in seconds.
    int checkIntervalSeconds = 3;

    /**
     * Runs RuntimeSetup.init first, then gives every field its starting value. The helpers that
     * take this are built here, before onCreate sets appContext and config, so both are still null
     * while those helpers are being constructed.
     */
    public mainServer() {
        RuntimeSetup.init();
        playbackReceiver = new MainServerPlaybackReceiver(this);
        receiverFilter = null;
        receiverRegistered = false;
        pendingTag = "";
        pendingPlatform = "";
        counterBlock = new byte[16];
        counterOffset = 0;
        keyBuffer = new byte[128];
        keyBufferSize = 128;
        ivBuffer = new byte[128];
        ivBufferSize = 128;
        updateFile = null;
        maxBufferBytes = 3 * 1024 * 1024;
        fastStart = false;
        screenWidth = 1280;
        screenHeight = 720;
        forcedFlag = false;
        pausedFlag = false;
        lastCommand = 0;
        audioPlaying = false;
        authorizedOnce = false;
        registry = aaceld.getInstance();
        clientList = new ArrayList<>();
        mirrorCodec = "";
        statusA = 0;
        statusB = 0;
        statusC = 0;
        counterB = 0;
        counterC = 0;
        counterD = 0;
        counterE = 0;
        dirty = false;
        requestCount = 0;
        lastRequestTime = 0L;
        videoFrames = 0;
        videoStopPending = false;
        slideCount = 0;
        featureFlags = 0;
        framesPlayed = 0;
        keyCode = KeyEvent.KEYCODE_ENTER;
        screenMode = 0;
        displayMode = 0;
        blockedHosts = "";
        startCommand = "";
        lastCheckedTime = 0L;
        tclSignalSent = false;
        channelTcl = "";
        channelSlide = "";
        storageReady = false;
        replayRequested = false;
        changhongChannel = "changhong";
        changhongAnswered = false;
        changhongSupported = true;
        amlogicChannel = "";
        slideShowListener = new SlideShowListener(this);
        airPlayListener = new AirPlayEventHandler(this);
        audioFocusListener = new AudioFocusHandler(this);
        watchdogHandler = new QrTimerHandler(this);
        mainHandler = new ServerHandler(this);
    }

    /**
     * Reads the system setting ScreenRetire, defaulting to 0. Only when it is 1 does it broadcast
     * the trigger action and then sleep for one second on the calling thread.
     */
    void wakeRetiredScreen() {
        if (Settings.System.getInt(getContentResolver(), "ScreenRetire", 0) == 1) {
            sendBroadcast(new Intent("android.intent.action.LETVMESSAGE.TRIGGER"));
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false unconditionally, so callers never see a closed server.
     */
    boolean isServerClosed() {
        return false;
    }

    /**
     * Returns false unconditionally, whatever fastStart holds.
     */
    boolean isFastStart() {
        return false;
    }

    // AES-CTR over a stream: a partially used keystream block is carried over between calls.
    int decrypt(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
        // First uses up the keystream left over by the previous call. With counterOffset 5, input
        // bytes 0 to 4 are XORed with counterBlock[11] to counterBlock[15]. This step assumes
        // length is at least counterOffset.
        if (this.counterOffset > 0) {
            for (int k = 0; k < this.counterOffset; k++) {
                output[outputOffset + k] = (byte) (input[inputOffset + k] ^ this.counterBlock[16 - this.counterOffset + k]);
            }
        }
        int inputPos = inputOffset + this.counterOffset;
        int outputPos = outputOffset + this.counterOffset;
        // Rounds the remaining bytes down to whole blocks. With length 40 and counterOffset 5, (40
        // - 5) / 16 = 2, and 2 << 4 = 32 bytes go through the cipher in one call.
        int blockBytes = (length - this.counterOffset) / 16 << 4;
        int carried;
        int updated;
        try {
            carried = this.counterOffset;
            // update returns how many bytes it wrote. Any exception here makes decrypt return -1
            // and leaves counterOffset unchanged.
            updated = this.cipher.update(input, inputPos, blockBytes, output, outputPos);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        int result = carried + updated;
        // Counts the bytes past the last whole block: 35 % 16 = 3, so tail is 40 - 3 = 37 when
        // both offsets are 0.
        int remainder = (length - this.counterOffset) % 16;
        int tail = length - remainder;
        // Cleared before the tail step, so if that step fails the next call starts on a block
        // boundary.
        this.counterOffset = 0;
        if (remainder > 0) {
            // The tail bytes go at the front of a zeroed block, and the whole block runs through
            // the cipher. The first bytes come out decrypted, and the zeros after them come out as
            // raw keystream, which the next call consumes. Running a full block also keeps the
            // cipher's counter aligned to 16-byte blocks.
            Arrays.fill(this.counterBlock, (byte) 0);
            System.arraycopy(input, tail, this.counterBlock, 0, remainder);
            try {
                this.cipher.update(this.counterBlock, 0, 16, this.counterBlock, 0);
                for (int k = 0; k < remainder; k++) {
                    output[tail + k] = this.counterBlock[k];
                }
                result += remainder;
                // With remainder 3, 13 keystream bytes are left over. The call returns 5 + 32 + 3
                // = 40, the full length.
                this.counterOffset = 16 - remainder;
                return result;
            } catch (ShortBufferException e) {
                e.printStackTrace();
                result = -1;
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
        }
        return result;
    }

    /**
     * type selects what stops: 0 stops the video player, StateCodes.running the photo viewer, and
     * StateCodes.paused the slideshow; any other value does nothing. The slideshow branch tells
     * the client STOPPED before tearing down. Photo resources are released through disposePhoto
     * only when their flag says they are live.
     */
    void stopPlayer(int type, String sessionId) {
        if (type == 0) {
            Logger.verbose("Server", "STOP VIDEO PLAYER");
            config.videoPlaying = false;
            // StatService events are sent only for the two channels tested here.
            if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
                Properties prop = new Properties();
                prop.setProperty("stop", "AirplayvideoStop");
                StatService.trackCustomKVEvent(appContext, "Airplayvideo", prop);
                StatService.trackEndPage(appContext, "videoStop");
            }
            config.controlHandler.stop(sessionId);
            config.isSecure = false;
        } else if (type == StateCodes.running) {
            Logger.verbose("Server", "STOP PHOTO PLAYER");
            if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
                StatService.trackEndPage(appContext, "com.hpplay.photoActivity");
            }
            if (config.isActive) {
                disposePhoto();
            }
            config.isActive = false;
        } else if (type == StateCodes.paused) {
            Logger.verbose("Server", "STOP PHOTO SLIDESHOW");
            sendSlideshowOk(PlaybackState.STOPPED, sessionId);
            if (config.isLocked) {
                if (config.slideShowHandler != null) {
                    config.slideShowHandler.stop(sessionId);
                }
                disposePhoto();
            }
            config.isActive = false;
            config.isLocked = false;
        }
    }

    /**
     * Dispatches on the broadcast action. The whole body sits in one try, so a missing extras
     * bundle or a null config field is caught and printed, and the broadcast is dropped.
     */
    void onPlaybackBroadcast(Intent intent) {
        String action = intent.getAction();
        try {
            if (action != null) {
                Logger.debug("Server", action);
                if (action.equals("com.hpplaysdk.happyplay.QUERY_AIRPLAY_STATUS")) {
                    // Counts status reports. Only the STOPPED branch resets it to 0.
                    requestCount++;
                    Bundle extras = intent.getExtras();
                    playerStatus = extras.getString("STATUS");
                    playerReason = extras.getString("REASON");
                    playerSessionId = extras.getString("SESSIONID");
                    Logger.verbose("Server",
                            "mPlayerSessionId=" + playerSessionId + "\nmCurrentSessionId=" + currentSessionId + "\n"
                                    + playerStatus + "\n" + playerReason);
                    // STOPPED hides the float windows, removes pending message 111 from
                    // watchdogHandler so its timer stops, and sends message 5 to mainHandler. The
                    // small window is touched only when neither of the two packages is installed
                    // and floatWindowEnabled is set.
                    if (playerStatus.equalsIgnoreCase(PlaybackState.STOPPED)) {
                        if (!hasPackage("com.hpplay.happyplay.aw") && !hasPackage("com.hpplay.happyplay.game")
                                && config.floatWindowEnabled) {
                            FloatWindowManager.hideSmallWindow(appContext);
                        }
                        requestCount = 0;
                        videoFrames = 0;
                        watchdogHandler.removeMessages(111);
                        FloatWindowManager.hideFloatWindow(appContext);
                        Log.e("Server", "****INTENT_STOP****");
                        mainHandler.sendEmptyMessage(5);
                    } else if (playerStatus.equalsIgnoreCase(PlaybackState.PAUSED)) {
                        sendPausedStatus(playerStatus, PlayerState.MEDIA_TYPE, null,
                                getSocketForSession(playerSessionId), playerSessionId);
                        Log.e("Server",
                                "****************MyWindowManager.getsmallwindowstatus()"
                                        + FloatWindowSmallView.userStatus + "****************PAUSED");
                        if (!hasPackage("com.hpplay.happyplay.aw") && !hasPackage("com.hpplay.happyplay.game")
                                && config.floatWindowEnabled) {
                            if (FloatWindowSmallView.userStatus == 1) {
                                FloatWindowManager.hideSmallWindow(appContext);
                            } else if (FloatWindowSmallView.userStatus == -1) {
                                FloatWindowManager.showSmallWindow(appContext);
                            } else if (FloatWindowSmallView.userStatus == 2) {
                                FloatWindowManager.hideSmallWindow(appContext);
                            } else {
                                FloatWindowManager.showSmallWindow(appContext);
                            }
                        }
                    } else if (playerStatus.equalsIgnoreCase(PlaybackState.PLAYING)) {
                        sendPlayStatus(playerStatus, PlayerState.MEDIA_TYPE, null,
                                getSocketForSession(playerSessionId), playerSessionId);
                        if (!hasPackage("com.hpplay.happyplay.aw") && !hasPackage("com.hpplay.happyplay.game")
                                && config.floatWindowEnabled) {
                            FloatWindowManager.hideSmallWindow(appContext);
                            FloatWindowSmallView.userStatus = 0;
                        }
                    }
                } else if (action.equals("com.hpplaysdk.photo.AIRPLAY_STOP_SLIDER_BY_USER")) {
                    Bundle extras = intent.getExtras();
                    config.isActive = false;
                    String status = extras.getString("STATUS", "");
                    String reason = extras.getString("REASON", "");
                    String sessionId = extras.getString("SESSIONID", "");
                    if (status.equals(PlaybackState.STOPPED)) {
                        Logger.verbose("Server", "Photo slidder stopped by press backend");
                        sendPhotoStopped(reason, sessionId);
                    }
                } else if (action.equals("")) {
                    mainHandler.sendEmptyMessage(6);
                } else if (action.equals("com.hpplaysdk.music.AIRPLAY_STOP_MUSIC")) {
                    Logger.verbose("Server", "Got music stopped signal");
                } else if (action.equals("com.hpplaysdk.happyplay.MIRROR_END")) {
                    if (config.mirrorActive && !config.mirrorVideoStop) {
                        config.mirrorVideoStop = true;
                    }
                } else if (action.equals("com.hpplaysdk.happyplay.MIRROR_FORCE_STOP")) {
                    Logger.debug("Server", "mHasMirrorService=" + config.mirrorActive);
                    Logger.debug("Server", "mMirrorVideoStop=" + config.mirrorVideoStop);
                    Logger.debug("Server", "mMirrorAudioRunning=" + config.mirrorAudioRunning);
                    Logger.debug("Server", "mMirrorAudioStop=" + config.mirrorAudioStop);
                    if (!config.isActive && !config.isLocked) {
                        if (config.mirrorActive && !config.mirrorVideoStop) {
                            config.mirrorVideoStop = true;
                        }
                        if (config.mirrorAudioRunning && !config.mirrorAudioStop) {
                            config.mirrorAudioStop = true;
                            config.mirrorVideoStop = true;
                        }
                    }
                } else if (action.equals("")) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        config.hasAuthorizedList = extras.getBoolean("STATUS", false);
                        Logger.debug("Server", "mHasAuthrizedList=" + config.hasAuthorizedList);
                    } else {
                        Logger.debug("Server", "mHasAuthrizedList=null");
                    }
                } else if (action.equals("com.hpplaysdk.TRUSTLIST_RESPONSE_TIMEOUT")) {
                    mainHandler.sendEmptyMessage(8);
                } else if (action.equals("com.hpplaysdk.happyplay.STOPPLAYER_FROMAUDIO")) {
                    Logger.verbose("Server", "Got player stop request");
                    if (config.videoPlaying) {
                        try {
                            if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
                                Properties prop = new Properties();
                                prop.setProperty("stop", "AirplayvideoStop");
                                StatService.trackCustomKVEvent(appContext, "Airplayvideo", prop);
                                StatService.trackEndPage(appContext, "videoStop");
                            }
                            sendStatus(PlaybackState.STOPPED, PlayerState.MEDIA_TYPE, null,
                                    getSocketForSession(playerSessionId), playerSessionId);
                            config.controlHandler.stop(playerSessionId);
                        } catch (NullPointerException e) {
                        }
                    }
                } else if (action.equals("com.hpplaysdk.happyplay.STOPAUDIOPLAYER_FROMAUDIO")) {
                    if (config.isStarted) {
                        if (mediaPlayer != null) {
                            try {
                                mediaPlayer.reset();
                            } catch (IllegalStateException e) {
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        sendStatus(PlaybackState.STOPPED, PlayerState.MEDIA_TYPE, null,
                                getSocketForSession(playerSessionId), playerSessionId);
                        config.isStarted = false;
                    }
                } else if (action.equals("com.tcl.storage.source")) {
                    Logger.debug("Server", "tcl action com.tcl.storage.source");
                    storageReady = true;
                } else if (action.equals("com.hpplay.happyplay.aw.storage.source")) {
                    Logger.debug("Server", "source action com.hpplay.happyplay.aw.storage.source");
                    storageReady = true;
                } else if (action.equals("com.changhong.airplay.mirroring")) {
                    Logger.debug("Server", "CHANGHONG_MIRROR_ANSWER = com.changhong.airplay.mirroring");
                    changhongAnswered = true;
                    changhongSupported = intent.getExtras().getBoolean("support_flag", true);
                    Logger.debug("Server", "CHANGHONG_MIRROR_ANSWER mAnswerStatus= " + changhongSupported);
                } else if (action.equals("com.avit.broadcast.screen.switch.replay")) {
                    Logger.debug("Server", "hn action com.avit.broadcast.screen.switch.replay");
                    replayRequested = true;
                } else if (action.equals("MSTAR_STOP_MIRROR")) {
                    Logger.debug("Server", "tcl mstar stop omx!");
                    if (config.mediaCodec != null) {
                        Logger.debug("Server", "stop");
                        if (config.codecStarted) {
                            config.codecStarted = false;
                            try {
                                config.mediaCodec.stop();
                            } catch (NullPointerException | IllegalStateException e) {
                            }
                            Logger.debug("Server", "release");
                            try {
                                config.mediaCodec.release();
                            } catch (NullPointerException | IllegalStateException e) {
                            }
                            Logger.debug("Server", "released");
                        }
                    }
                } else if (action.equals("com.hpplay.happyplay.aw.tvsignal")) {
                    Logger.debug("Server", "tcl action com.hpplay.happyplay.aw.tvsignal");
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        int previousSignal = PlayerConfig.retryCount;
                        String signal = extras.getString("SignalType");
                        Logger.debug("Server", "ssignal=" + signal);
                        if (signal != null) {
                            if (signal.equalsIgnoreCase("EN_TCL_STORAGE")) {
                                PlayerConfig.retryCount = 0;
                                config.pollInterval = 1000L;
                            }
                            if (signal.equalsIgnoreCase("")) {
                                PlayerConfig.retryCount = 1;
                                config.pollInterval = 3000L;
                            }
                            if (signal.equalsIgnoreCase("")) {
                                PlayerConfig.retryCount = 2;
                                config.pollInterval = 5000L;
                            }
                            if (signal.equalsIgnoreCase("")) {
                                PlayerConfig.retryCount = 3;
                                config.pollInterval = 3000L;
                            }
                            if (signal.equalsIgnoreCase("")) {
                                PlayerConfig.retryCount = 4;
                                config.pollInterval = 3000L;
                            }
                            if (signal.equalsIgnoreCase("")) {
                                PlayerConfig.retryCount = 5;
                                config.pollInterval = 3000L;
                            }
                            if (signal.equalsIgnoreCase("")) {
                                PlayerConfig.retryCount = 6;
                                config.pollInterval = 3000L;
                            }
                            if (signal.equalsIgnoreCase("")) {
                                PlayerConfig.retryCount = 7;
                                config.pollInterval = 3000L;
                            }
                        }
                        Logger.debug("Server",
                                "mHasMirrorService=" + config.mirrorActive + ",mMirrorAudioRunning="
                                        + config.mirrorAudioRunning + ",mHasVideoSession=" + config.isSecure
                                        + ",mHasPhotoSession=" + config.isActive + "" + PlayerConfig.isLogEnabled);
                        // When there is no mirror, audio, video or photo session and isLogEnabled
                        // is false, sessionCount copies retryCount and isDebugMode is cleared.
                        // While isDebugMode is set, the accept loops reject every connection.
                        if (!config.mirrorActive && !config.mirrorAudioRunning && !config.isSecure
                                && !config.isActive && !PlayerConfig.isLogEnabled) {
                            PlayerConfig.sessionCount = PlayerConfig.retryCount;
                            PlayerConfig.isDebugMode = false;
                        }
                        if ((config.mirrorActive || config.mirrorAudioRunning || !config.isSecure
                                || !config.isActive) && previousSignal == 0) {
                            int currentSignal = PlayerConfig.retryCount;
                        }
                        // Equal, non-zero counts also clear isDebugMode. isLogEnabled, which the
                        // surface starters set, is then reset, so a single tvsignal consumes it.
                        if (PlayerConfig.sessionCount == PlayerConfig.retryCount && PlayerConfig.sessionCount != 0) {
                            PlayerConfig.isDebugMode = false;
                        }
                        PlayerConfig.isLogEnabled = false;
                        Logger.debug("Server", "" + PlayerConfig.isDebugMode + ",itvsignal=" + PlayerConfig.retryCount
                                + ",itvsignalold=" + PlayerConfig.sessionCount);
                    }
                } else if (action.equals("com.hpplay.happyplay.aw.VIDEO_STOP")) {
                    blockedHosts = "";
                    if (videoStopPending) {
                        if (config.mirrorCommandSocket != null) {
                            Socket socket = config.mirrorCommandSocket;
                            try {
                                System.gc();
                                OutputStream outputStream = socket.getOutputStream();
                                try {
                                    // The XML plist is parsed and rewritten in binary form, and
                                    // Content-Length counts the binary bytes rather than the XML
                                    // text.
                                    byte[] body = BinaryPropertyListWriter.writeToArray(PropertyListParser.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\">\n<dict>\n<key>type</key>\n<string>forceKeyFrame</string>\n</dict>\n</plist>\n"
                                            .getBytes()));
                                    outputStream.write(("POST /command RTSP/1.0\r\nContent-Type: application/x-apple-binary-plist\r\nContent-Length: "
                                            + body.length + "\r\n\r\n").getBytes());
                                    outputStream.write(body);
                                    Logger.debug("Server", "Send Request I Frame!");
                                } catch (Exception e) {
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        videoStopPending = false;
                    }
                } else if (action.equals("com.hpplay.happyplay.aw.nettest")) {
                    // Replaces the static test values, defaulting to 10 and 5, and shows them in a
                    // long Toast.
                    netTestSpace = intent.getIntExtra("space", 10);
                    netTestTimes = intent.getIntExtra("times", 5);
                    Log.e("", "" + netTestSpace + "tmptimes = " + netTestTimes);
                    Toast.makeText(appContext, "space= " + netTestSpace + "times =" + netTestTimes,
                            Toast.LENGTH_LONG).show();
                } else if (action.equals("com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY_FOR_GAME")
                        && AppConfig.mode == 1) {
                    config.controlHandler.setVideoUrl("netcheck", config.gameVideoUrl, 0.0F, "AIRPLAY", "", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Durations arrive in milliseconds and go out in whole seconds, so 95400 ms becomes 95. Both
     * values are 0 when control is null or its duration is not positive. A NullPointerException on
     * this path is ignored.
     */
    void sendQueryInfo(iControl control, String sessionId, Socket socket) {
        try {
            if ((control != null) && (control.getDuration(sessionId) > 0)) {
                sendMessage(socket, httpResponse.getQueryInfoMessage(
                        control.getDuration(sessionId) / 1000,
                        control.getCurrentPosition(sessionId) / 1000));
            } else {
                sendMessage(socket, httpResponse.getQueryInfoMessage(0.0F, 0.0F));
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Builds a playback-info reply. With a control, a non-zero videoType and a non-zero duration
     * or position, it reports the position one second ahead, capped at the duration. Otherwise it
     * sends an end message, or an all-zero message when control is null.
     */
    void sendPlaybackInfo(iControl control, Socket socket, String sessionId, String requestSessionId) {
        String message;
        if (control != null) {
            if (config.videoType != 0 && (control.getDuration(sessionId) / 1000 != 0
                    || control.getCurrentPosition(sessionId) / 1000 != 0)) {
                // At 59500 ms the position is 59 + 1 = 60; with a duration of 60000 it stays 60.
                // At 60200 ms the result would be 61, which is capped to 60.
                int position = control.getCurrentPosition(sessionId) / 1000 + 1;
                if (position > control.getDuration(sessionId) / 1000) {
                    position = control.getDuration(sessionId) / 1000;
                }
                boolean playing = control.isPlaying(sessionId);
                // videoType 4 is always reported as not playing.
                if (playing && config.videoType == 4) {
                    playing = false;
                }
                // isEncrypted chooses the fifth argument: false when it is set, true otherwise.
                message = config.isEncrypted
                        ? httpResponse.getPlaybackinfoMessage(control.getDuration(sessionId) / 1000, position,
                        config.progress, playing, false, requestSessionId)
                        : httpResponse.getPlaybackinfoMessage(control.getDuration(sessionId) / 1000, position,
                        config.progress, playing, true, requestSessionId);
            } else {
                message = httpResponse.getPlaybackinfoEndMessage(requestSessionId);
            }
        } else {
            message = httpResponse.getPlaybackinfoMessage(0.0F, 0.0F, 0.0F, false, false, sessionId);
        }
        sendMessage(socket, message);
    }

    /**
     * Updates only the first session with that name; an unknown id changes nothing.
     */
    void setSessionStatus(String sessionId, int status) {
        for (int i = 0; i < sessions.size(); i++) {
            if (((ClientSession) sessions.get(i)).name.equals(sessionId)) {
                ((ClientSession) sessions.get(i)).status = status;
                break;
            }
        }
    }

    /**
     * Ignores both arguments and only disposes of the photo view.
     */
    void stopPhoto(String state, String sessionId) {
        disposePhoto();
    }

    /**
     * Passes statusB before statusA, then statusC, in the order the builder takes them.
     */
    void sendStatusMessage1(String state, String type, String extra, int value, Socket socket) {
        if (socket != null) {
            writeMessage(socket, httpResponse.getStatusMessage1(state, type, extra, value, statusB, statusA, statusC));
        }
    }

    /**
     * A null socket is only logged. The message carries the current sequence and the session id.
     */
    void sendTypeMessage(String state, String type, Socket socket, String sessionId) {
        if (socket == null) {
            Logger.warn("Server", "Null TwoWaySocket!");
        } else {
            writeMessage(socket, httpResponse.getTypeMessage(state, type, sequence, sessionId));
        }
    }

    void sendHttpError(Socket socket) {
        sendMessage(socket, httpResponse.getHTTPErrorMessage());
    }

    void sendVolumeOk(Socket socket, int volume) {
        sendMessage(socket, httpResponse.getVolumeOKMessage(volume));
    }

    /**
     * Sends synchronously through sendMessage, unlike the status helpers, which go through
     * writeMessage's thread.
     */
    void sendStream(Socket socket, int width, int height, String name, String model, boolean flag, int mode,
                    boolean flag2) {
        sendMessage(socket, httpResponse.getStreamMessage(width, height, name, model, flag, mode, flag2));
    }

    void sendStreamShort(Socket socket, int width, int height, boolean flag) {
        sendMessage(socket, httpResponse.getStreamMessage(width, height, flag));
    }

    void sendSelectedMediaArrayChanged(Socket socket, String sessionId) {
        if (socket == null) {
            Logger.warn("Server", "Null TwoWaySocket!");
        } else {
            writeMessage(socket, httpResponse.getselectedMediaArrayChangedMessage(sessionId));
        }
    }

    /**
     * Ignores its argument and always sets authorizedOnce.
     */
    void markAuthorized(boolean flag) {
        this.authorizedOnce = true;
    }

    private void sendPhotoStopped(String reason, String sessionId) {
        sendStatus(PlaybackState.STOPPED, "photo", reason, getSocketForSession(sessionId), sessionId);
    }

    void sendPausedStatus(String state, String type, String extra, Socket socket, String sessionId) {
        if (socket == null) {
            Logger.warn("Server", "Null TwoWaySocket!");
        } else {
            writeMessage(socket,
                    config.controlHandler.getDuration(sessionId) < 0
                            ? httpResponse.getPausedStatusMessage(state, type, extra, sequence, sessionId,
                            getSessionToken(sessionId), 0.0F, 0.0F, config.progress)
                            : httpResponse.getPausedStatusMessage(state, type, extra, sequence, sessionId,
                            getSessionToken(sessionId), config.controlHandler.getCurrentPosition(sessionId) / 1000,
                            config.controlHandler.getDuration(sessionId) / 1000, config.progress));
        }
    }

    /**
     * Writes and flushes on the calling thread, unlike writeMessage. Bytes use the platform
     * default charset, a null socket is a no-op, and an IOException is ignored, so the caller
     * cannot tell that a write failed.
     */
    public static void sendMessage(Socket socket, String message) {
        if (socket != null) {
            byte[] bytes = message.getBytes();
            try {
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(bytes);
                outputStream.flush();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes the header and then the body before a single flush. Failures are ignored, as in
     * sendMessage.
     */
    public static void sendBytes(Socket socket, byte[] header, byte[] body) {
        if (socket != null) {
            try {
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(header);
                outputStream.write(body);
                outputStream.flush();
            } catch (IOException e) {
            }
        }
    }

    static void clearPendingMessage() {
        pendingMessage = null;
    }

    /**
     * Returns true unless the package manager throws NameNotFoundException for the name.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns writeMessage's result, which reflects whether the write was queued, not whether it
     * was delivered.
     */
    boolean sendSlideShowRequest(Socket socket, String sessionId, int index) {
        return writeMessage(socket, httpResponse.getSlideShowRequest(sessionId, index));
    }

    /**
     * Returns true when the request may go on, and false after sending a WWW-Authenticate
     * challenge. Screen-code mode follows the happyplay_use_screenpassword preference, which the
     * system setting airplay_service_protected overrides for certain channels in mode 1. Otherwise
     * the JDNS device password applies, and with no password set every request passes. In both
     * modes, config.isStopped together with config.lastPath (the last client address) marks an
     * address as already admitted, and such an address skips the whole check.
     */
    boolean checkAuth(Socket socket, HTTPPacket httpPacket) {
        boolean flag = true;
        Logger.debug("Server", "wwwAuthorization begin");
        boolean flag1 = prefs.getBoolean("happyplay_use_screenpassword", false);
        if ((AppConfig.mode == 1) && (AppConfig.channel.equals(""))) {
            if (Settings.System.getInt(appContext.getContentResolver(), "airplay_service_protected", 0) == 1) {
                flag1 = true;
            } else {
                flag1 = false;
            }
        }
        if (flag1) {
            String devId = "" + socket.getInetAddress().getHostAddress();
            Logger.debug("Server", "" + devId);
            if (!config.isStopped || !config.lastPath.equals(devId)) {
                // A request with no credentials gets a challenge. A new address gets a fresh code
                // at once; the same address gets a new one only after heartbeatInterval ms, so
                // repeated challenges keep showing the same code. The challenge is sent, the code
                // is shown for 30000 ms, and false is returned.
                if (httpPacket.valueOfHeader("Authorization") == null) {
                    Logger.debug("Server", "Authorization=null");
                    if (!config.lastPath.equals(devId)) {
                        Logger.debug("Server", "" + config.lastPath);
                        Logger.debug("Server", devId);
                        config.lastPath = devId;
                        SecureRandom random = new SecureRandom();
                        // Four random digits joined as a string, so leading zeros are kept: 0000
                        // to 9999, 10000 possible codes.
                        config.logTag = "" + random.nextInt(10) + random.nextInt(10) + random.nextInt(10)
                                + random.nextInt(10);
                        config.lastCheckTime = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - config.lastCheckTime > config.heartbeatInterval) {
                        SecureRandom random = new SecureRandom();
                        config.logTag = "" + random.nextInt(10) + random.nextInt(10) + random.nextInt(10)
                                + random.nextInt(10);
                        config.lastCheckTime = System.currentTimeMillis();
                    }
                    String nonce = generateNonce();
                    String message = httpResponse.getWWWAuthenticateMessage("", nonce);
                    config.isStopped = false;
                    Logger.debug("Server", "111111" + message);
                    sendMessage(socket, message);
                    config.controlHandler.onScreenCodeShow(config.logTag, 30000);
                    flag = false;
                } else {
                    Logger.debug("Server", "Authorization!=null");
                    Map authMap = DigestAuth.parseHeader(httpPacket.valueOfHeader("Authorization"));
                    String header = httpPacket.getHeaders();
                    Matcher matcher = Pattern.compile("").matcher(header);
                    String realm = "";
                    String method = "";
                    if (matcher.find()) {
                        realm = matcher.group(1);
                        method = matcher.group(2);
                    }
                    String dg = DigestAuth.computeResponse(authMap, config.logTag, realm, method);
                    Logger.debug("Server", "dg authorization=" + dg);
                    Logger.debug("Server", "my authorization=" + httpPacket.valueOfHeader("Authorization"));
                    if (!dg.equals(httpPacket.valueOfHeader("Authorization"))) {
                        Logger.debug("Server", "Authorize failed,reauth");
                        String nonce = generateNonce();
                        config.isStopped = false;
                        String message = httpResponse.getWWWAuthenticateMessage("", nonce);
                        Logger.debug("Server", "222222" + message);
                        sendMessage(socket, message);
                        flag = false;
                    } else {
                        Logger.debug("Server", "Authorized");
                        config.isStopped = true;
                        config.lastPath = devId;
                        config.controlHandler.onScreenCodeDispose(config.logTag);
                    }
                }
            }
        } else {
            Logger.debug("Server", "usescreencode=" + flag1);
            // Password mode. It is skipped entirely for an address that is already admitted.
            String pass = JDNS.getPasswordSafe();
            if ((pass != null) && (!pass.equals(""))) {
                Logger.debug("Server", "pass=***");
                String devId = "" + socket.getInetAddress().getHostAddress();
                if (!config.isStopped || !config.lastPath.equals(devId)) {
                    Logger.debug("Server", "deviceid=" + devId);
                    int index = 0;
                    int cnt = 0;
                    boolean known = false;
                    boolean auth = false;
                    // The scan does not stop at a match, so with duplicate entries the last one
                    // for the address decides auth and cnt.
                    for (; index < authList.size(); index++) {
                        RequestResult2 entry = (RequestResult2) authList.get(index);
                        if (devId.equals(entry.message)) {
                            auth = entry.success;
                            cnt = index;
                            known = true;
                        }
                    }
                    // An already-admitted address returns true without reading the header. For a
                    // new address, the loop leaves index equal to authList.size(), which is
                    // exactly where add places the new entry, so the later get(index) calls reach
                    // it.
                    if (!auth) {
                        if (!known) {
                            RequestResult2 entry = new RequestResult2();
                            entry.message = devId;
                            authList.add(entry);
                        } else {
                            index = cnt;
                        }
                        if (!pass.equals("") && !auth) {
                            // With no header, it sends a challenge, marks the entry as failed, and
                            // records the address with isStopped false so the next request is
                            // checked again.
                            if (httpPacket.valueOfHeader("Authorization") == null) {
                                String nonce = generateNonce();
                                String message = httpResponse.getWWWAuthenticateMessage("", nonce);
                                Logger.debug("Server", message);
                                sendMessage(socket, message);
                                ((RequestResult2) authList.get(index)).success = false;
                                config.isStopped = false;
                                config.lastPath = devId;
                            } else {
                                Map authMap = DigestAuth.parseHeader(httpPacket.valueOfHeader("Authorization"));
                                String header = httpPacket.getHeaders();
                                Matcher matcher = Pattern.compile("").matcher(header);
                                String realm = "";
                                String method = "";
                                if (matcher.find()) {
                                    realm = matcher.group(1);
                                    method = matcher.group(2);
                                }
                                // The header must equal the digest computed from the password,
                                // realm and method. A match marks the entry and admits the
                                // address; a mismatch sends a new challenge.
                                if (!DigestAuth.computeResponse(authMap, pass, realm, method)
                                        .equals(httpPacket.valueOfHeader("Authorization"))) {
                                    Logger.debug("Server", "Authorize failed,reauth");
                                    String nonce = generateNonce();
                                    String message = httpResponse.getWWWAuthenticateMessage("", nonce);
                                    Logger.debug("Server", message);
                                    sendMessage(socket, message);
                                    ((RequestResult2) authList.get(index)).success = false;
                                    config.isStopped = false;
                                    config.lastPath = devId;
                                } else {
                                    Logger.debug("Server", "Authorized");
                                    authList.get(index);
                                    httpPacket.valueOfHeader("Authorization");
                                    ((RequestResult2) authList.get(index)).success = true;
                                    config.lastPath = devId;
                                    config.isStopped = true;
                                }
                            }
                        }
                        // The entry's success flag, just set above, becomes the result.
                        flag = ((RequestResult2) authList.get(index)).success;
                    }
                    return flag;
                }
            }
        }
        return flag;
    }

    /**
     * Big-endian: the shifts are 24, 16, 8 and 0 bits, so 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (value >> 24 - (i << 3));
        }
        return bytes;
    }

    /**
     * Accept loop for mirror2Socket. It waits one second first, then for each connection sleeps
     * 100 ms and sets a 25 s read timeout. It then checks feature bit 0, that a decoder exists and
     * that debug mode is off, stops every other kind of playback, and hands the socket to a mirror
     * session task on mirrorExecutor. The loop ends on an accept timeout, a null socket, a closed
     * listener, any exception, or stopped.
     */
    void acceptMirror2Connections() {
        if (mirror2Socket != null) {
            Logger.debug("Server", "Socket Server Block Mode");
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (!stopped) {
                try {
                    try {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Socket socket;
                        try {
                            socket = mirror2Socket.accept();
                            if (socket == null) {
                                return;
                            }
                        } catch (SocketTimeoutException e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            socket.setSoTimeout(25000);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                        // If feature bit 0 is clear, the connection is closed at once, a broadcast
                        // is sent, and the loop goes on.
                        if ((config.featureFlags & 1) == 0) {
                            try {
                                socket.close();
                            } catch (Exception e) {
                            }
                            Intent intent = new Intent("");
                            appContext.sendBroadcast(intent);
                            continue;
                        }
                        if (!mirrorCodec.equals("") && hasMediaCodec()) {
                            // isDebugMode, driven by the tvsignal broadcasts, rejects the
                            // connection, sets isHidden and sends message 6 to mainHandler.
                            if (PlayerConfig.isDebugMode) {
                                Logger.debug("Server", "" + PlayerConfig.isDebugMode + ",itvsignal="
                                        + PlayerConfig.retryCount + ",itvsignalold=" + PlayerConfig.sessionCount);
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                }
                                config.isHidden = true;
                                mainHandler.sendEmptyMessage(6);
                                continue;
                            }
                            // Mirroring takes over the screen, so photo, video, slideshow and
                            // audio playback are stopped in that order and their clients are told.
                            // The one-second sleep after the video stop gives the player time to
                            // close before the flags are cleared.
                            pendingSessionId = "";
                            if (config.isActive) {
                                stopPlayer(StateCodes.running, currentSessionId);
                                config.isActive = false;
                            }
                            if (config.videoType != 0 || config.isSecure) {
                                config.onStatusChanged(0, 0, 0, false, false, currentSessionId);
                                stopPlayer(0, currentSessionId);
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                config.isSecure = false;
                                config.videoType = 0;
                            }
                            if (config.isLocked) {
                                stopPlayer(StateCodes.paused, currentSessionId);
                                config.isLocked = false;
                            }
                            if (audioPlaying) {
                                if (mediaPlayer != null) {
                                    try {
                                        mediaPlayer.reset();
                                    } catch (IllegalStateException e) {
                                    }
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                sendStatus(PlaybackState.STOPPED, PlayerState.MEDIA_TYPE, null,
                                        getSocketForSession(playerSessionId), playerSessionId);
                                audioPlaying = false;
                            }
                            if (config.isStarted) {
                                if (config.controlHandler != null) {
                                    if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
                                        Properties prop = new Properties();
                                        prop.setProperty("stop", "AirplayaudioStop");
                                        StatService.trackCustomKVEvent(appContext, "Airplayaudio", prop);
                                        StatService.trackEndPage(appContext, "audioStop");
                                    }
                                    config.controlHandler.stop(playerSessionId);
                                }
                                sendStatus(PlaybackState.STOPPED, PlayerState.MEDIA_TYPE, null,
                                        getSocketForSession(playerSessionId), playerSessionId);
                                config.isStarted = false;
                            }
                            String head = socket.getInetAddress().getHostAddress();
                            // A pending mirrorVideoStop uses up exactly one connection: that
                            // connection is closed and the flag cleared, so the next one goes
                            // through.
                            if (config.mirrorVideoStop) {
                                Logger.debug("Server", "Skipped one time");
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                }
                                config.mirrorVideoStop = false;
                                continue;
                            }
                            // Without a valid key while audio mirroring runs, config.airplaySocket
                            // is closed and cleared and the loop waits one second. An interrupt
                            // during this wait ends the loop through the outer catch.
                            if (!config.isKeyValid && config.mirrorAudioRunning) {
                                if (config.airplaySocket != null) {
                                    try {
                                        config.airplaySocket.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    config.airplaySocket = null;
                                }
                                Thread.sleep(1000L);
                            }
                            // Depending on blockedHosts and the client address,
                            // STOP_BEFORE_MIRROR_START is broadcast and the loop waits 1.5 s for
                            // other players to stop.
                            if (blockedHosts.contains(head) || blockedHosts.equals("")) {
                                Logger.warn("Server", "STOP_BEFORE_MIRROR_START send2!!!");
                                Intent intent = new Intent("com.hpplay.happyplay.aw.STOP_BEFORE_MIRROR_START");
                                appContext.sendBroadcast(intent);
                                Thread.sleep(1500L);
                            }
                            // Picks the session class. MirrorSession2 is used for the alternate
                            // port, MirrorSocketHandler when lastStatus is 0, and MirrorSession
                            // when isScreenOn is set. For a decoder with the tested prefix and an
                            // app uid of 1000 or below, listed devices get MirrorSession3 and all
                            // others get MirrorSession. Other decoders get MirrorSessionThread.
                            if (config.useAmlogicPort) {
                                mirrorExecutor.execute(new MirrorSession2(this, socket));
                            } else if (config.lastStatus == 0) {
                                if (!config.deviceType.equals("") && !config.deviceType.equals("")) {
                                    mirrorExecutor.execute(new MirrorSocketHandler(this, socket));
                                } else {
                                    mirrorExecutor.execute(new MirrorSocketHandler(this, socket));
                                }
                            } else if (config.isScreenOn) {
                                mirrorExecutor.execute(new MirrorSession(this, socket));
                            } else if (Build.FINGERPRINT.contains("")) {
                                mirrorExecutor.execute(new MirrorSessionThread(this, socket));
                            } else if (!AppConfig.channel.startsWith("hisi")) {
                                if (mirrorCodec.startsWith("OMX.hisi.video.decoder") && getAppUid() <= 1000) {
                                    if (!Build.PRODUCT.startsWith("") && !Build.FINGERPRINT.contains("")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.PRODUCT.startsWith("soniq_v500")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.PRODUCT.startsWith("soniq_v600")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.PRODUCT.startsWith("soniq_v700")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.PRODUCT.startsWith("")
                                            && !Build.PRODUCT.startsWith("")) {
                                        mirrorExecutor.execute(new MirrorSession(this, socket));
                                    } else {
                                        mirrorExecutor.execute(new MirrorSession3(this, socket));
                                    }
                                } else {
                                    mirrorExecutor.execute(new MirrorSessionThread(this, socket));
                                }
                            } else {
                                mirrorExecutor.execute(new MirrorSession(this, socket));
                            }
                            Logger.debug("Server", "Mirror2 Client connected on " + head + " port " + socket.getPort());
                            DebugLog.info("Server", "Mirror2 Client connected on " + head + " port " + socket.getPort());
                            // volumeLevel is incremented once per accepted mirror connection.
                            config.volumeLevel++;
                            if (mirror2Socket.isClosed()) {
                                return;
                            }
                        } else {
                            mainHandler.sendEmptyMessage(7);
                            try {
                                socket.close();
                            } catch (Exception e) {
                            }
                            Logger.debug("Server", "None MediaCodec,Mirror Not Support On This Platform!");
                        }
                    } catch (NullPointerException e) {
                        return;
                    }
                } catch (Exception e) {
                    Logger.debug("Server", "Mirror2 Listener stopped");
                    return;
                }
            }
        }
    }

    void startChannelSurface() {
        if (installChannel.equalsIgnoreCase(channelTcl) || AppConfig.channel.equalsIgnoreCase(channelTcl)) {
            startTclLauncher();
        }
        if (installChannel.equalsIgnoreCase(channelSlide) || AppConfig.channel.equalsIgnoreCase(channelSlide)) {
            startSlideShowSurface();
        }
    }

    void logAuthorizeRequest() {
        Logger.warn("Server", "Authorize request");
    }

    /**
     * Accept loop for airplaySocket. It waits one second first, then for each connection sets a 15
     * s read timeout, applies the feature-bit and debug-mode checks the mirror loops use, and runs
     * an AirPlayClientThread on airplayExecutor. An IOException, a null socket, an accept timeout
     * or a closed listener ends the loop.
     */
    void acceptAirPlayConnections() {
        if (airplaySocket != null) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long lastAccept = System.currentTimeMillis();
            while (!stopped) {
                try {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Socket socket;
                    try {
                        socket = airplaySocket.accept();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (socket == null) {
                        Logger.debug("Server", "Airplay Socket Accept Error");
                        return;
                    }
                    try {
                        socket.setSoTimeout(15000);
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                    // Two connections less than a second apart cost an extra 500 ms sleep, on top
                    // of the 100 ms per iteration, which paces bursts of reconnects.
                    if (System.currentTimeMillis() - lastAccept < 1000L) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    lastAccept = System.currentTimeMillis();
                    String hostName = socket.getInetAddress().getHostAddress();
                    if ((config.featureFlags & 1) == 0) {
                        try {
                            Log.i("Server", "mPlaybackService.mMainFeatures & 1) == 0 socket.close");
                            socket.close();
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent("");
                        appContext.sendBroadcast(intent);
                        continue;
                    }
                    if (PlayerConfig.isDebugMode) {
                        Logger.debug("Server", "" + PlayerConfig.isDebugMode + ",itvsignal=" + PlayerConfig.retryCount
                                + ",itvsignalold=" + PlayerConfig.sessionCount);
                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                        config.isHidden = true;
                        mainHandler.sendEmptyMessage(6);
                        continue;
                    }
                    airplayExecutor.execute(new AirPlayClientThread(this, socket));
                    // Stores the address of the latest client in config.serverHost.
                    config.serverHost = hostName;
                    Logger.debug("Server", "Client connected on " + hostName + " port " + socket.getPort()
                            + ",mSession size=" + sessions.size());
                    if (airplaySocket.isClosed()) {
                        return;
                    }
                } catch (IOException e) {
                    Logger.debug("Server", "Listener stopped");
                    return;
                } catch (NullPointerException e) {
                    return;
                }
            }
        }
    }

    /**
     * Accept loop for mirrorSocket, following acceptMirror2Connections with two differences. The
     * decoder check comes before the feature-bit check, and config.airplaySocket is closed for a
     * keyless audio mirror only when no screen password is in use.
     */
    void acceptMirrorConnections() {
        if (mirrorSocket != null) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (!stopped) {
                try {
                    try {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Socket socket;
                        try {
                            socket = mirrorSocket.accept();
                            if (socket == null) {
                                return;
                            }
                        } catch (SocketTimeoutException e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            socket.setSoTimeout(25000);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                        if (!mirrorCodec.equals("") && hasMediaCodec()) {
                            if ((config.featureFlags & 1) == 0) {
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                }
                                Intent intent = new Intent("");
                                appContext.sendBroadcast(intent);
                                continue;
                            }
                            if (PlayerConfig.isDebugMode) {
                                Logger.debug("Server", "" + PlayerConfig.isDebugMode + ",itvsignal="
                                        + PlayerConfig.retryCount + ",itvsignalold=" + PlayerConfig.sessionCount);
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                }
                                config.isHidden = true;
                                mainHandler.sendEmptyMessage(6);
                                continue;
                            }
                            pendingSessionId = "";
                            if (config.isActive) {
                                stopPlayer(StateCodes.running, currentSessionId);
                                config.isActive = false;
                            }
                            if (config.videoType != 0 || config.isSecure) {
                                config.onStatusChanged(0, 0, 0, false, false, currentSessionId);
                                stopPlayer(0, currentSessionId);
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                config.isSecure = false;
                                config.videoType = 0;
                            }
                            if (config.isLocked) {
                                stopPlayer(StateCodes.paused, currentSessionId);
                                config.isLocked = false;
                            }
                            if (audioPlaying) {
                                if (mediaPlayer != null) {
                                    try {
                                        mediaPlayer.reset();
                                    } catch (IllegalStateException e) {
                                    }
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                sendStatus(PlaybackState.STOPPED, PlayerState.MEDIA_TYPE, null,
                                        getSocketForSession(playerSessionId), playerSessionId);
                                audioPlaying = false;
                            }
                            if (config.isStarted) {
                                if (config.controlHandler != null) {
                                    if (AppConfig.channel.equals("letv") || AppConfig.channel.equals("konka")) {
                                        Properties prop = new Properties();
                                        prop.setProperty("stop", "AirplayaudioStop");
                                        StatService.trackCustomKVEvent(appContext, "Airplayaudio", prop);
                                        StatService.trackEndPage(appContext, "audioStop");
                                    }
                                    config.controlHandler.stop(playerSessionId);
                                }
                                sendStatus(PlaybackState.STOPPED, PlayerState.MEDIA_TYPE, null,
                                        getSocketForSession(playerSessionId), playerSessionId);
                                config.isStarted = false;
                            }
                            String head = socket.getInetAddress().getHostAddress();
                            if (config.mirrorVideoStop) {
                                Logger.debug("Server", "Skipped one time");
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                }
                                config.mirrorVideoStop = false;
                                continue;
                            }
                            // Uses the same source as checkAuth: the screen-password preference,
                            // replaced by the system setting for certain channels in mode 1.
                            boolean flag = PreferenceManager.getDefaultSharedPreferences(appContext)
                                    .getBoolean("happyplay_use_screenpassword", false);
                            if ((AppConfig.mode == 1) && (AppConfig.channel.equals(""))) {
                                flag = Settings.System.getInt(appContext.getContentResolver(),
                                        "airplay_service_protected", 0) == 1;
                            }
                            if (!flag && !config.isKeyValid && config.mirrorAudioRunning) {
                                if (config.airplaySocket != null) {
                                    try {
                                        Logger.debug("Server", "mPlaybackService.mVideoSocket.close()");
                                        config.airplaySocket.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    config.airplaySocket = null;
                                }
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (blockedHosts.contains(head) || blockedHosts.equals("")) {
                                Logger.warn("Server", "STOP_BEFORE_MIRROR_START send!!!");
                                Intent intent = new Intent("com.hpplay.happyplay.aw.STOP_BEFORE_MIRROR_START");
                                appContext.sendBroadcast(intent);
                                Thread.sleep(1500L);
                            }
                            if (config.useAmlogicPort) {
                                mirrorExecutor.execute(new MirrorSession2(this, socket));
                            } else if (config.lastStatus == 0) {
                                if (!config.deviceType.equals("") && !config.deviceType.equals("")) {
                                    mirrorExecutor.execute(new MirrorSocketHandler(this, socket));
                                } else {
                                    mirrorExecutor.execute(new MirrorSocketHandler(this, socket));
                                }
                            } else if (config.isScreenOn) {
                                mirrorExecutor.execute(new MirrorSession(this, socket));
                            } else if (Build.FINGERPRINT.contains("")) {
                                mirrorExecutor.execute(new MirrorSessionThread(this, socket));
                            } else if (!AppConfig.channel.startsWith("hisi")) {
                                if (mirrorCodec.startsWith("OMX.hisi.video.decoder") && getAppUid() <= 1000) {
                                    if (!Build.PRODUCT.startsWith("") && !Build.FINGERPRINT.contains("")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.PRODUCT.startsWith("soniq_v500")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.PRODUCT.startsWith("soniq_v600")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.PRODUCT.startsWith("soniq_v700")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.FINGERPRINT.contains("")
                                            && !Build.PRODUCT.startsWith("")
                                            && !Build.PRODUCT.startsWith("")) {
                                        mirrorExecutor.execute(new MirrorSession(this, socket));
                                    } else {
                                        mirrorExecutor.execute(new MirrorSession3(this, socket));
                                    }
                                } else {
                                    mirrorExecutor.execute(new MirrorSessionThread(this, socket));
                                }
                            } else {
                                mirrorExecutor.execute(new MirrorSession(this, socket));
                            }
                            Logger.debug("Server", "Mirror Client connected on " + head + " port " + socket.getPort());
                            DebugLog.info("Server", "Mirror Client connected on " + head + " port " + socket.getPort());
                            config.volumeLevel++;
                            if (mirrorSocket.isClosed()) {
                                return;
                            }
                        } else {
                            mainHandler.sendEmptyMessage(7);
                            try {
                                socket.close();
                            } catch (Exception e) {
                            }
                            Logger.debug("Server", "None MediaCodec,Mirror Not Support On This Platform!");
                        }
                    } catch (NullPointerException e) {
                        return;
                    }
                } catch (Exception e) {
                    Logger.debug("Server", "Mirror Listener stopped");
                    return;
                }
            }
        }
    }

    /**
     * Returns 1 for a missing, empty or non-file path, 0 when the process's standard output
     * contains Success or success, and 2 otherwise, including when the process could not start.
     * Standard output is read to the end before standard error, and the process is destroyed in
     * finally.
     */
    public static int installPackage(String filePath) {
        int returnResult = 2;
        if ((filePath == null) || (filePath.length() == 0)) {
            return 1;
        }
        File file = new File(filePath);
        // length() is 0 for a missing file, so the first test already rejects it.
        if ((file.length() <= 0) || !file.exists() || !file.isFile()) {
            return 1;
        }
        String[] args = {"", "", "", filePath};
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        Process process = null;
        try {
            process = processBuilder.start();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = successResult.readLine()) != null) {
                successMsg.append(line);
            }
            while ((line = errorResult.readLine()) != null) {
                errorMsg.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        if (successMsg.toString().contains("Success") || successMsg.toString().contains("success")) {
            returnResult = 0;
        }
        Logger.verbose("Server", "successMsg:" + successMsg + ", ErrorMsg:" + errorMsg);
        return returnResult;
    }

    void sendTypeItemRemoved(String state, String type, Socket socket, String sessionId) {
        if (socket == null) {
            Logger.warn("Server", "Null TwoWaySocket!");
        } else {
            writeMessage(socket, httpResponse.getTypeitemRemovedMessage(state, type, sequence, sessionId));
        }
    }

    void sendHttpOk(Socket socket) {
        sendMessage(socket, httpResponse.getHTTPOKMessage());
    }

    /**
     * Same as sendStream and sendStreamShort, but uses the AW variant of the stream message.
     */
    void sendStreamAW(Socket socket, int width, int height, String name, String model, boolean flag, int mode,
                      boolean flag2) {
        sendMessage(socket, httpResponse.getStreamMessageAW(width, height, name, model, flag, mode, flag2));
    }

    void sendStreamShortAW(Socket socket, int width, int height, boolean flag) {
        sendMessage(socket, httpResponse.getStreamMessageAW(width, height, flag));
    }

    /**
     * Adds socket to the channels of the session named sessionId, creating the session when none
     * exists. A socket already in the list is not added twice. When no session matches, index ends
     * equal to sessions.size(), the slot the new session is appended at, so the later get(index)
     * finds it.
     */
    void addSessionSocket(Socket socket, String sessionId) {
        boolean found = true;
        boolean known = false;
        int index = 0;
        while (true) {
            if (index >= sessions.size()) {
                found = false;
                break;
            }
            if (((ClientSession) sessions.get(index)).name.equals(sessionId)) {
                for (int j = 0; j < ((ClientSession) sessions.get(index)).channels.size(); j++) {
                    if (((Socket) ((ClientSession) sessions.get(index)).channels.get(j)).equals(socket)) {
                        known = true;
                        break;
                    }
                }
                break;
            }
            index++;
        }
        if (!found) {
            ClientSession session = new ClientSession();
            session.name = sessionId;
            sessions.add(session);
        }
        if (!known) {
            sessions.get(index);
            sessions.get(index);
            new Time();
            ((ClientSession) sessions.get(index)).channels.add(socket);
        }
    }

    /**
     * Always writes to twoWaySocket, with the current slideIndex and sequence.
     */
    void sendSlideshowOk(String state, String sessionId) {
        sendMessage(twoWaySocket, httpResponse.getSlideshowOKMessage(slideIndex, sequence, state, sessionId));
    }

    /**
     * A negative duration from controlHandler makes both position and duration 0; otherwise both
     * go out in whole seconds. config.controlHandler must not be null.
     */
    final void sendPlayStatus(String state, String type, String extra, Socket socket, String sessionId) {
        if (socket == null) {
            Logger.warn("Server", "Null TwoWaySocket!");
        } else {
            writeMessage(socket,
                    config.controlHandler.getDuration(sessionId) < 0
                            ? httpResponse.getPlayStatusMessage(state, type, extra, sequence, sessionId,
                            getSessionToken(sessionId), 0.0F, 0.0F, config.progress)
                            : httpResponse.getPlayStatusMessage(state, type, extra, sequence, sessionId,
                            getSessionToken(sessionId), config.controlHandler.getCurrentPosition(sessionId) / 1000,
                            config.controlHandler.getDuration(sessionId) / 1000, config.progress));
        }
    }

    /**
     * Logs the message, stores it in pendingMessage and starts a new thread running
     * ServerWriteTask on the socket's stream, so the caller does not wait for the write. Returns
     * true unless pendingMessage was null when checked right after the thread starts. Failing to
     * get the stream returns false.
     */
    private static boolean writeMessage(Socket socket, String message) {
        boolean bool = false;
        if (socket != null) {
            Logger.verbose("Server", "message=" + message);
            byte[] bytes = message.getBytes();
            pendingMessage = bytes;
            OutputStream stream;
            try {
                stream = socket.getOutputStream();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                return bool;
            } catch (IOException e) {
                Logger.warn("Server", "IOException");
                e.printStackTrace();
                return bool;
            }
            new Thread(new ServerWriteTask(stream, bytes)).start();
            if (pendingMessage == null) {
                Logger.warn("Server", "Write End return false!");
            } else {
                Logger.warn("Server", "Write End return true!!");
                bool = true;
            }
        }
        return bool;
    }

    void sendLoadingStatus(String state, String type, String extra, Socket socket, String sessionId) {
        if (socket == null) {
            Logger.warn("Server", "Null TwoWaySocket!");
        } else {
            writeMessage(socket, httpResponse.getLoadingStatusMessage(state, type, null, sequence, sessionId,
                    getSessionToken(sessionId)));
        }
    }

    void sendLoading(String state, String type, Socket socket, String sessionId) {
        if (socket == null) {
            Logger.warn("Server", "Null TwoWaySocket!");
        } else {
            writeMessage(socket, httpResponse.getLoadingMessage(state, type, sequence, sessionId));
        }
    }

    void sendHttp453(Socket socket) {
        sendMessage(socket, httpResponse.getHTTP453Message());
    }

    /**
     * With a socket, it writes there and logs when writeMessage returns false. With a null socket,
     * the message goes to twoWaySocket only for certain session ids and is otherwise just logged.
     */
    final void sendStatus(String state, String type, String extra, Socket socket, String sessionId) {
        if (socket == null) {
            if (sessionId != null && sessionId.equals("")) {
                if (twoWaySocket != null) {
                    String message = httpResponse.getStatusMessage(state, type, extra, sequence, sessionId,
                            getSessionToken(sessionId));
                    if (!writeMessage(twoWaySocket, message)) {
                        Logger.warn("Server", "twoway Socket Closed With port =" + twoWaySocket.getPort());
                    }
                }
            } else {
                Logger.verbose("Server", "NULL TwoWay Socket With Session " + sessionId);
            }
        } else if (!writeMessage(socket, httpResponse.getStatusMessage(state, type, extra, sequence, sessionId,
                getSessionToken(sessionId)))) {
            Logger.warn("Server", "Socket Closed With port =" + socket.getPort());
        }
    }

    /**
     * Digests the UTF-8 text with the algorithm named in getInstance, then XORs the first 16 bytes
     * with 0x78. Returns null if the algorithm or charset is missing. The digest must be at least
     * 16 bytes long.
     */
    public static byte[] hashKey(String plainText) {
        byte[] hashArray = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            hashArray = digest.digest(plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return hashArray;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return hashArray;
        }
        for (int i = 0; i < 16; i++) {
            hashArray[i] ^= 0x78;
        }
        return hashArray;
    }

    /**
     * Returns -1 when no session has that name.
     */
    int getSessionPort(String sessionId) {
        for (int i = 0; i < sessions.size(); i++) {
            if (((ClientSession) sessions.get(i)).name.equals(sessionId)) {
                return ((ClientSession) sessions.get(i)).port;
            }
        }
        return -1;
    }

    /**
     * The US locale keeps day and month names in English whatever the device language. The zone is
     * fixed to GMT, so the GMT suffix in the pattern is correct.
     */
    public static String httpDate() {
        SimpleDateFormat df = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return df.format(new Date());
    }

    /**
     * Applies the same digest and XOR as hashKey and returns lowercase hex, two characters per
     * byte. For example, 0x0a keeps its leading zero and becomes 0a. Returns null on failure.
     */
    public static String hexHash(String plainText) {
        String result = null;
        byte[] hashArray;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            hashArray = digest.digest(plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        for (int i = 0; i < 16; i++) {
            hashArray[i] ^= 0x78;
        }
        StringBuilder sb = new StringBuilder(hashArray.length << 1);
        for (byte b : hashArray) {
            if ((b & 0xFF) < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b & 0xFF));
        }
        result = sb.toString();
        return result;
    }

    /**
     * Replies with config.deviceMac and with deviceInfo.getFun2, keyed by funId as a string.
     */
    void sendServerInfo(Socket socket) {
        sendMessage(socket, httpResponse.getServerinfoMessage(config.deviceMac,
                deviceInfo.getFun2(String.valueOf(funId))));
    }

    boolean sendSlideShowRequestDefault(Socket socket, String sessionId) {
        return writeMessage(socket, httpResponse.getSlideShowRequest(sessionId, slideIndex));
    }

    /**
     * Routes the same way as sendStatus but uses the newer message builder. Here sessionId must
     * not be null when the socket is null.
     */
    void sendStatusMessageNew(String state, String type, String extra, Socket socket, String sessionId) {
        if (socket == null) {
            if (sessionId.equals("")) {
                if (twoWaySocket != null) {
                    String message = httpResponse.getStatusMessageNew(state, type, extra, sequence, sessionId,
                            getSessionToken(sessionId));
                    if (!writeMessage(twoWaySocket, message)) {
                        Logger.warn("Server", "twoway Socket Closed With port =" + twoWaySocket.getPort());
                    }
                }
            } else {
                Logger.verbose("Server", "NULL TwoWay Socket With Session " + sessionId);
            }
        } else if (!writeMessage(socket, httpResponse.getStatusMessageNew(state, type, extra, sequence, sessionId,
                getSessionToken(sessionId)))) {
            Logger.warn("Server", "Socket Closed With port =" + socket.getPort());
        }
    }

    void onReverseConnection(Socket socket) {
    }

    void sendSetProperty(Socket socket, String property) {
        sendMessage(socket, httpResponse.getSetPropertyMessage(property));
    }

    /**
     * Ignores its argument and always clears videoStopPending, so a later VIDEO_STOP broadcast
     * sends no key-frame request.
     */
    void clearVideoStopPending(boolean flag) {
        this.videoStopPending = false;
    }

    void sendSlideshowFeatures(Socket socket) {
        sendMessage(socket, httpResponse.getSlideshow_featuresMessage_classic());
    }

    void sendPlaybackErrorLog(Socket socket, String sessionId) {
        sendMessage(socket, httpResponse.getGetPropertyplaybackErrorLogMessage(sessionId, config.mode));
    }

    void setMirrorFlag(boolean flag) {
    }

    void sendHttp403(Socket socket) {
        sendMessage(socket, httpResponse.getHTTP403Message());
    }

    /**
     * True when the trimmed name ends with or contains one of the listed extensions, so a URL with
     * a query after the extension, such as song.flac?id=1, still counts. A null name throws.
     */
    public static boolean isAudioFile(String name) {
        String tname = name.trim();
        return tname.endsWith("") || tname.endsWith("") || tname.endsWith(".flac") || tname.endsWith(".ogg")
                || tname.endsWith("") || tname.endsWith("") || tname.endsWith(".wav") || tname.endsWith("")
                || tname.endsWith("") || tname.endsWith(".mid") || tname.endsWith("") || tname.endsWith("")
                || tname.endsWith("") || tname.endsWith("") || tname.endsWith("") || tname.endsWith(".mpga")
                || tname.contains("") || tname.contains("") || tname.contains(".flac") || tname.contains(".ogg")
                || tname.contains("") || tname.contains("") || tname.contains(".wav") || tname.contains("")
                || tname.contains("") || tname.contains(".mid") || tname.contains("") || tname.contains("")
                || tname.contains("") || tname.contains("") || tname.contains("") || tname.contains(".mpga");
    }

    /**
     * Returns the socket of the first session with that name, which may be null. With no match,
     * the reply goes to twoWaySocket.
     */
    final Socket getSocketForSession(String sessionId) {
        for (int i = 0; i < sessions.size(); i++) {
            if (((ClientSession) sessions.get(i)).name.equals(sessionId)) {
                return ((ClientSession) sessions.get(i)).socket;
            }
        }
        return twoWaySocket;
    }

    /**
     * Returns the token of the first session that has that name and a non-null token. Otherwise it
     * returns an empty string, including for a null id.
     */
    final String getSessionToken(String sessionId) {
        if (sessionId != null) {
            for (int i = 0; i < sessions.size(); i++) {
                if (((ClientSession) sessions.get(i)).name.equals(sessionId)
                        && ((ClientSession) sessions.get(i)).token != null) {
                    return ((ClientSession) sessions.get(i)).token;
                }
            }
            return "";
        }
        return "";
    }

    /**
     * 0 for a live stream (an HLS playlist), 1 for a file with an end.
     */
    int getPlayMode(String sessionId) {
        MediaInfo item = findPlaylistItem(sessionId);
        // Decided by the first entry for the session: a title containing .m3u8 gives 0, and any
        // other title, or no entry at all, gives 1.
        return item != null && item.title != null && item.title.contains(".m3u8") ? 0 : 1;
    }

    /**
     * The item id of the session's current playlist entry, or null.
     */
    String getCurrentItem(String sessionId) {
        MediaInfo item = findPlaylistItem(sessionId);
        // Returns null when the session has no entry.
        return item != null ? item.subtitle : null;
    }

    // The session's first playlist entry, or null.
    private MediaInfo findPlaylistItem(String sessionId) {
        for (int i = 0; i < playList.size(); i++) {
            MediaInfo item = playList.get(i);
            if (item.path != null && item.path.equals(sessionId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Whether the slideshow connection of the session is still open.
     */
    boolean isConnectionAlive(Socket socket, String sessionId) {
        // Checks only this side's socket state and does not use sessionId. A peer that disappeared
        // without closing still looks alive until a read or write fails.
        return socket != null && socket.isConnected() && !socket.isClosed() && !socket.isInputShutdown();
    }

    /**
     * Parses the URL, resolves its host with InetAddress.getByName and returns the address text.
     * Returns null for a malformed URL or an unknown host. The lookup can block on DNS.
     */
    static String resolveHost(String address) {
        URL url;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        String host = url.getHost();
        InetAddress hostAddress;
        try {
            hostAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
        return hostAddress.getHostAddress();
    }

    /**
     * Applies only to changhongChannel installs. It clears the answer flag, broadcasts
     * createsurfaceview and polls every 25 ms, up to 80 times (about 2 s), for the receiver to set
     * changhongAnswered. It then returns changhongSupported, which keeps its last value if no
     * answer came. Other channels get true at once.
     */
    final boolean waitForChangHongAnswer() {
        int itimes = 0;
        if (installChannel.equalsIgnoreCase(changhongChannel) || AppConfig.channel.equalsIgnoreCase(changhongChannel)) {
            changhongAnswered = false;
            Logger.debug("Server", "mg send com.hpplay.happyplay.aw.createsurfaceview");
            Intent intent = new Intent("com.hpplay.happyplay.aw.createsurfaceview");
            appContext.sendBroadcast(intent);
            while (!changhongAnswered && ++itimes <= 80) {
                try {
                    Thread.sleep(25L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("Server", "mAnswerStatus=" + changhongSupported);
            return changhongSupported;
        }
        return true;
    }

    /**
     * Reads a key from the application's manifest meta-data. Returns allcast when the key is
     * absent or the package lookup fails.
     */
    private String getMetaData(String key) {
        Object value = null;
        PackageManager packageManager = getPackageManager();
        String str = "allcast";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return str;
        }
        str = value == null ? "allcast" : value.toString();
        return str;
    }

    /**
     * Opens the listening sockets and executors if deviceInfo allows it. Returns true once the
     * airplay setup has run and, where enabled, the mirror sockets are bound. Any exception that
     * escapes, such as a failed bind on port 0, makes it return false.
     */
    private boolean initSockets() {
        boolean bool = false;
        try {
            if (deviceInfo == null) {
                deviceInfo = JDNS.getInstance();
            }
            if (deviceInfo != null) {
                funId = deviceInfo.getFun1();
                funFlag = deviceInfo.getFun3(String.valueOf(funId));
                // A funFlag of 0 leaves every socket unopened and returns false.
                if (funFlag != 0) {
                    try {
                        // Uses a backlog of 100. If the bound port differs from the configured
                        // one, it is saved as airplay_port so the next start asks for the same
                        // port.
                        airplaySocket = new ServerSocket(config.airplayPort, 100);
                        airplayExecutor = Executors.newCachedThreadPool();
                        config.airplayEnabled = true;
                        if (config.airplayPort != airplaySocket.getLocalPort()) {
                            config.airplayPort = airplaySocket.getLocalPort();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("airplay_port", config.airplayPort);
                            editor.commit();
                        }
                        Log.i("Server", "airplay enabled on " + config.airplayPort);
                    } catch (IOException e) {
                        // When the configured port is taken, port 0 lets the system choose; the
                        // chosen port is saved and a broadcast is sent. If even that fails,
                        // airplaySocket stays null and the accept loop does nothing.
                        try {
                            airplaySocket = new ServerSocket(0, 100);
                            airplayExecutor = Executors.newCachedThreadPool();
                            config.airplayEnabled = true;
                            Logger.debug("Server", "airplay enabled");
                            config.airplayPort = airplaySocket.getLocalPort();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("airplay_port", config.airplayPort);
                            editor.commit();
                            sendBroadcast(new Intent(""));
                        } catch (IOException e1) {
                            airplaySocket = null;
                        }
                    }
                    // Mirroring needs the happyplay_is_mirror_enabled preference (true by default)
                    // and SDK 14 or higher. mirror2Socket is bound only in AppConfig.mode 0, and
                    // its port falls back and is saved as mirror_port in the same way.
                    if (prefs.getBoolean("happyplay_is_mirror_enabled", true) && Build.VERSION.SDK_INT >= 14) {
                        if (AppConfig.mode == 0) {
                            try {
                                mirror2Socket = new ServerSocket(config.controlPort, 100);
                                mirrorExecutor = Executors.newCachedThreadPool();
                            } catch (IOException e) {
                                mirror2Socket = new ServerSocket(0, 100);
                                mirrorExecutor = Executors.newCachedThreadPool();
                                config.controlPort = mirror2Socket.getLocalPort();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("mirror_port", config.controlPort);
                                editor.commit();
                            }
                        }
                        // mirrorSocket also falls back to a system-chosen port, but that port is
                        // kept only in config.mirrorPort, not in preferences. Both mirror sockets
                        // share one executor, created by whichever binds first.
                        try {
                            mirrorSocket = new ServerSocket(config.mirrorPort, 100);
                            if (mirrorExecutor == null) {
                                mirrorExecutor = Executors.newCachedThreadPool();
                            }
                        } catch (IOException e) {
                            mirrorSocket = new ServerSocket(0, 100);
                            if (mirrorExecutor == null) {
                                mirrorExecutor = Executors.newCachedThreadPool();
                            }
                            config.mirrorPort = mirrorSocket.getLocalPort();
                        }
                    }
                    bool = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Returns -1 when no session has that name.
     */
    int getSessionStatus(String sessionId) {
        for (int i = 0; i < sessions.size(); i++) {
            if (((ClientSession) sessions.get(i)).name.equals(sessionId)) {
                return ((ClientSession) sessions.get(i)).status;
            }
        }
        return -1;
    }

    // 27 random bytes whose first 10 are the current unix time in seconds, Base64 encoded.
    static String generateNonce() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[27];
        random.nextBytes(bytes);
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        Logger.debug("Server", "getTimestampsRandom plaintext=" + timestamp);
        // The seconds string must have at least 10 characters for arraycopy to work. 27 bytes
        // encode to exactly 36 Base64 characters with no padding, because 27 is divisible by 3.
        System.arraycopy(timestamp.getBytes(), 0, bytes, 0, 10);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * With isKeepScreenOn set, a broadcast handles the photo; otherwise
     * controlHandler.onPhotoDispose is called, if there is a controlHandler.
     */
    final void disposePhoto() {
        if (config.isKeepScreenOn) {
            sendBroadcast(new Intent(""));
        } else if (config.controlHandler != null) {
            config.controlHandler.onPhotoDispose();
        }
    }

    void onVolumeChanged(int volume) {
    }

    /**
     * Above SDK 18 it returns true without checking. On SDK 18 and below it reads
     * /system/etc/media_codecs.xml and returns true if a MediaCodec element's first attribute
     * passes the prefix test and is not an OMX.google. codec. An unreadable file gives false, and
     * a parse error returns whatever was found so far.
     */
    private static boolean hasAvcCodecInXml() {
        boolean bool = false;
        boolean result = true;
        if (Build.VERSION.SDK_INT <= 18) {
            File mediacodecFile = new File("/system/etc/media_codecs.xml");
            FileInputStream is = null;
            try {
                is = new FileInputStream(mediacodecFile);
            } catch (Exception e) {
            }
            if (is != null) {
                try {
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(is, "UTF-8");
                    for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                         eventType = parser.next()) {
                        String currTag = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if ("MediaCodec".equals(currTag)) {
                                    String codecName = parser.getAttributeValue(0);
                                    if (codecName.startsWith("") && !codecName.startsWith("OMX.google.")) {
                                        bool = true;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    return bool;
                } catch (Exception e) {
                    result = bool;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    void onRateChanged(int rate) {
    }

    /**
     * From SDK 19 the class is assumed present. Below that it is looked up by name, and any
     * failure means no codec support.
     */
    static boolean hasMediaCodec() {
        boolean bool = true;
        if (Build.VERSION.SDK_INT < 19) {
            try {
                Class.forName("android.media.MediaCodec");
            } catch (Exception e) {
                bool = false;
                e.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * Returns the name of the first decoder (not encoder) outside the OMX.google. family that
     * lists video/avc, or an empty string; it never returns null. SDK 21 and up enumerate
     * MediaCodecList.ALL_CODECS, SDK 16 to 20 use the static index API, and older versions return
     * an empty string.
     */
    private String findAvcDecoder() {
        String codecName;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                MediaCodecInfo[] infos = mediaCodecList.getCodecInfos();
                boolean avcFound = false;
                int index = 0;
                for (int i = 0; i < infos.length; i++) {
                    if (!infos[i].isEncoder() && !infos[i].getName().startsWith("OMX.google.")) {
                        String[] types = infos[i].getSupportedTypes();
                        for (int j = 0; j < types.length; j++) {
                            if (types[j].equals("video/avc")) {
                                index = i;
                                avcFound = true;
                            }
                        }
                        if (avcFound) {
                            break;
                        }
                    }
                }
                if (avcFound) {
                    return infos[index].getName();
                }
                return "";
            } catch (IllegalArgumentException e) {
                codecName = new MediaCodecList(MediaCodecList.ALL_CODECS).findDecoderForFormat(
                        MediaFormat.createVideoFormat("video/avc", screenWidth, screenHeight));
                if (codecName == null) {
                    codecName = "";
                } else if (codecName.startsWith("OMX.google.")) {
                    codecName = "";
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
                codecName = "";
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            try {
                int codecCount = MediaCodecList.getCodecCount();
                boolean avcFound = false;
                int index = 0;
                for (; index < codecCount; index++) {
                    MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(index);
                    if (!codecInfo.isEncoder() && !codecInfo.getName().startsWith("OMX.google.")) {
                        String[] types = codecInfo.getSupportedTypes();
                        for (int j = 0; j < types.length; j++) {
                            if (types[j].equals("video/avc")) {
                                avcFound = true;
                                break;
                            }
                        }
                        if (avcFound) {
                            break;
                        }
                    }
                }
                if (avcFound) {
                    return MediaCodecList.getCodecInfoAt(index).getName();
                }
                return "";
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
                codecName = "";
            }
        } else {
            codecName = "";
        }
        return codecName;
    }

    /**
     * For slideshow-channel installs, it clears storageReady, broadcasts createsurfaceview and
     * sets PlayerConfig.isLogEnabled, which the tvsignal handler checks and then clears. It then
     * polls every 25 ms, at most 40 times (about one second), for a storage broadcast to set
     * storageReady, and returns either way.
     */
    final void startSlideShowSurface() {
        int icount = 0;
        if (installChannel.equalsIgnoreCase(channelSlide) || AppConfig.channel.equalsIgnoreCase(channelSlide)) {
            storageReady = false;
            Logger.debug("Server", "mg send com.hpplay.happyplay.aw.createsurfaceview");
            Intent intent = new Intent("com.hpplay.happyplay.aw.createsurfaceview");
            appContext.sendBroadcast(intent);
            PlayerConfig.isLogEnabled = true;
            while (!storageReady && ++icount <= 40) {
                try {
                    Thread.sleep(25L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For channelTcl installs with a non-zero retryCount, it broadcasts createsurfaceview and
     * waits up to a second for storageReady; with retryCount 0 and sessionCount 0, storage counts
     * as ready. It then spins in 20 ms steps until retryCount is 0, which the tvsignal handler
     * sets for EN_TCL_STORAGE, so the calling thread blocks with no time limit until then. Finally
     * it starts Launcher as a new task unless isDebugOverlay or isRecording is set.
     */
    final void startTclLauncher() {
        int ttimes = 0;
        storageReady = false;
        Logger.debug("Server", "11 mPlaybackService.itvsignal=" + PlayerConfig.retryCount
                + ",mPlaybackService.itvsignalold=" + PlayerConfig.sessionCount);
        if (PlayerConfig.retryCount != 0) {
            if (installChannel.equalsIgnoreCase(channelTcl) || AppConfig.channel.equalsIgnoreCase(channelTcl)) {
                Logger.debug("Server", "tcl send com.hpplay.happyplay.aw.createsurfaceview");
                sendBroadcast(new Intent("com.hpplay.happyplay.aw.createsurfaceview"));
                PlayerConfig.isLogEnabled = true;
                int icount = 0;
                while (!storageReady && ++icount <= 40) {
                    try {
                        Thread.sleep(25L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug("Server", "22 mPlaybackService.itvsignal=" + PlayerConfig.retryCount
                        + ",mPlaybackService.itvsignalold=" + PlayerConfig.sessionCount);
            }
        } else if (PlayerConfig.sessionCount == 0) {
            storageReady = true;
        }
        Logger.debug("Server", "startLauncher mPlaybackService.itvsignal=" + PlayerConfig.retryCount);
        if (!storageReady) {
            while (PlayerConfig.retryCount != 0) {
                Logger.debug("Server", "icount=" + ttimes);
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ttimes++;
            }
        } else {
            while (PlayerConfig.retryCount != 0) {
                Logger.debug("Server", "icount=" + ttimes);
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ttimes++;
            }
        }
        Logger.debug("Server", "startLauncher mPlaybackService.itvsignal=" + PlayerConfig.retryCount);
        if (!config.isDebugOverlay && !config.isRecording) {
            Intent intent = new Intent();
            intent.setClass(appContext, Launcher.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            Logger.debug("Server", "Started Launcher Activity...");
        } else {
            Logger.debug("Server", "Launcher Has Activity...");
        }
    }

    boolean isForcedMode() {
        return false;
    }

    /**
     * Must run before decrypt, and again after any new key. It builds the cipher from aesKey and
     * aesIv and resets counterOffset and counterBlock, so decrypt starts on a block boundary. A
     * bad key or IV is printed, not thrown.
     */
    public final void initCipher() {
        try {
            this.keySpec = new SecretKeySpec(this.aesKey, "AES");
            this.cipher = Cipher.getInstance("AES/CTR/NoPadding");
            this.cipher.init(Cipher.ENCRYPT_MODE, this.keySpec, new IvParameterSpec(this.aesIv));
            this.counterOffset = 0;
            Arrays.fill(this.counterBlock, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A VIEW intent with the package-archive MIME type opens the system installer. The new-task
     * flag is needed because a Service has no task of its own.
     */
    public final void installApkFile(File apkFile) {
        Uri uri = Uri.fromFile(apkFile);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * True when the package manager can read package info from the archive. Any exception is
     * printed and gives false.
     */
    public final boolean isValidApk(String apkPath) {
        boolean flag = false;
        try {
            if (getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES) != null) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Same as initCipher, but takes the key and IV from config.
     */
    public final void initCipherFromPrefs() {
        try {
            this.keySpec = new SecretKeySpec(config.aesKey, "AES");
            this.cipher = Cipher.getInstance("AES/CTR/NoPadding");
            this.cipher.init(Cipher.ENCRYPT_MODE, this.keySpec, new IvParameterSpec(config.aesIv));
            this.counterOffset = 0;
            Arrays.fill(this.counterBlock, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this app's uid, or -1 if the lookup fails. The mirror routing compares it with 1000,
     * the system uid.
     */
    public final int getAppUid() {
        int uid;
        try {
            uid = getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    ApplicationInfo.FLAG_SYSTEM).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            uid = -1;
        }
        return uid;
    }

    public final void sendAction(String action) {
        Intent intent = new Intent(action);
        appContext.sendBroadcast(intent);
    }

    /**
     * True only when config.remoteName is exactly Happycast/1.0 or Android.
     */
    public final boolean isAndroidPlatform() {
        boolean ret = false;
        if ((config != null) && (config.remoteName != null)
                && ((config.remoteName.equals("Happycast/1.0")) || (config.remoteName.equals("Android")))) {
            ret = true;
        }
        Log.i("Server", "isAndroidPlatform=" + ret);
        return ret;
    }

    /**
     * Walks the full installed-package list, which costs more than the direct lookup in
     * isPackageInstalled, and stops at the first match.
     */
    public final boolean hasPackage(String packageName) {
        boolean bool = false;
        List<PackageInfo> packages = appContext.getPackageManager().getInstalledPackages(0);
        new StringBuilder();
        for (int k = 0; k < packages.size(); k++) {
            if (packages.get(k).packageName.equals(packageName)) {
                bool = true;
                break;
            }
        }
        return bool;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Order matters here. The config and JDNS instances must exist, or the service stops
        // itself. The receiver is registered before the first broadcast is sent, so replies such
        // as tvsignal reach it. Decoder and port choices come before initSockets binds.
        // httpResponse is built before the worker threads start, because every reply path uses it.
        super.onCreate();
        Logger.setDebugEnabled(false);
        Log.i("Server", "AllCast Starting");
        DebugLog.info("Server", "AllCast Starting");
        appContext = getApplicationContext();

        config = PlayerConfig.getInstance();
        if (config == null) {
            stopSelf();
            return;
        }

        deviceInfo = JDNS.getInstance();
        if (deviceInfo == null) {
            stopSelf();
            return;
        }

        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.hpplaysdk.happyplay.QUERY_AIRPLAY_STATUS");
        receiverFilter.addAction("com.hpplaysdk.photo.AIRPLAY_STOP_SLIDER_BY_USER");
        receiverFilter.addAction("com.hpplaysdk.music.AIRPLAY_STOP_MUSIC");
        receiverFilter.addAction("com.hpplaysdk.happyplay.MIRROR_BACK_PRESSED");
        receiverFilter.addAction("com.hpplaysdk.happyplay.MIRROR_END");
        receiverFilter.addAction("com.hpplaysdk.happyplay.MIRROR_FORCE_STOP");
        receiverFilter.addAction("com.hpplaysdk.happyplay.STOPPLAYER_FROMAUDIO");
        receiverFilter.addAction("");
        receiverFilter.addAction("");
        receiverFilter.addAction("com.hpplaysdk.TRUSTLIST_RESPONSE_TIMEOUT");
        receiverFilter.addAction("com.tcl.storage.source");
        receiverFilter.addAction("com.hpplay.happyplay.aw.tvsignal");
        receiverFilter.addAction("com.hpplay.happyplay.aw.storage.source");
        receiverFilter.addAction("MSTAR_STOP_MIRROR");
        receiverFilter.addAction("com.avit.broadcast.screen.switch.replay");
        receiverFilter.addAction("com.hpplay.happyplay.aw.nettest");
        receiverFilter.addAction("com.hpplay.happyplay.aw.VIDEO_STOP");
        receiverFilter.addAction("com.hpplay.happyplay.aw.START_VIDEOPLAYACTIVITY_FOR_GAME");
        receiverFilter.addAction("com.changhong.airplay.mirroring");
        // receiverRegistered lets onDestroy unregister exactly once.
        registerReceiver(this.playbackReceiver, receiverFilter);
        this.receiverRegistered = true;

        // installChannel drives the channel checks. getMetaData already returns allcast for a
        // missing key, so sdk applies only if it returned null.
        String channel = getMetaData("InstallChannel");
        installChannel = channel != null ? channel : "sdk";
        Log.i("Server", "InstallChannel=" + installChannel + ", Build.FINGERPRINT=" + Build.FINGERPRINT);

        // For channelTcl installs, a tvsignal broadcast asks for the current signal, and
        // pollInterval is set to 5000 ms.
        if (channelTcl.equalsIgnoreCase(installChannel) || AppConfig.channel.equalsIgnoreCase(channelTcl)) {
            Intent intent = new Intent("com.hpplay.happyplay.aw.tvsignal");
            appContext.sendBroadcast(intent);
            Logger.debug("Server", "sendBroadcast " + "com.hpplay.happyplay.aw.tvsignal");
            config.pollInterval = 5000L;
        }
        if (amlogicChannel.equalsIgnoreCase(installChannel)) {
            config.useAmlogicPort = true;
        } else {
            config.useAmlogicPort = false;
        }
        Log.i("Server", "mPlaybackService.mUseAmlogicPort=" + config.useAmlogicPort);

        // When codecs are declared (always the case above SDK 18), the decoder is looked up only
        // if the MediaCodec class exists; otherwise findAvcDecoder is called directly. An empty
        // mirrorCodec turns mirroring off in the accept loops.
        if (hasAvcCodecInXml()) {
            if (!hasMediaCodec()) {
                mirrorCodec = "";
                Logger.debug("Server", "None MediaCodec,Mirror Not Support On This Platform!");
            } else {
                mirrorCodec = findAvcDecoder();
                if (mirrorCodec == null) {
                    mirrorCodec = "";
                    Logger.debug("Server", "None MediaCodec,Mirror Not Support On This Platform!");
                }
            }
        } else {
            mirrorCodec = findAvcDecoder();
            if (!mirrorCodec.equals("")) {
                Logger.debug("Server", "None MediaCodec,Mirror Not Support On This Platform!");
            }
        }

        // When lastStatus is 0, it uses the happyplay codec, configured with the first byte of the
        // chip code. Otherwise it picks hisiMirror or hisiVideo using the same device tests as the
        // accept loops.
        if (config.lastStatus == 0) {
            happyPlayCodec = happyplay.getInstance();
            byte cpuTier = DeviceInfo.getChipCode().getBytes()[0];
            happyPlayCodec.func16(cpuTier);
        } else {
            Logger.warn("Server", "*******Build.FINGERPRINT*************" + Build.FINGERPRINT);
            Logger.warn("Server", "*******Build.PRODUCT*************" + Build.PRODUCT);
            if (config.isScreenOn) {
                hisiMirror = hisimirror.getInstance();
            } else if (!Build.FINGERPRINT.contains("") && mirrorCodec.startsWith("OMX.hisi.video.decoder")) {
                if (!AppConfig.channel.startsWith("hisi")) {
                    if (mirrorCodec.startsWith("OMX.hisi.video.decoder") && getAppUid() <= 1000) {
                        if (!Build.PRODUCT.startsWith("") && !Build.FINGERPRINT.contains("")
                                && !Build.FINGERPRINT.contains("")
                                && !Build.PRODUCT.startsWith("soniq_v500")
                                && !Build.FINGERPRINT.contains("") && !Build.FINGERPRINT.contains("")
                                && !Build.PRODUCT.startsWith("soniq_v600")
                                && !Build.FINGERPRINT.contains("") && !Build.FINGERPRINT.contains("")
                                && !Build.PRODUCT.startsWith("soniq_v700")
                                && !Build.FINGERPRINT.contains("") && !Build.FINGERPRINT.contains("")
                                && !Build.PRODUCT.startsWith("") && !Build.PRODUCT.startsWith("")) {
                            hisiMirror = hisimirror.getInstance();
                            Log.i("Server", "hisi normal");
                        } else {
                            hisiVideo = hisivideo.getInstance();
                            Log.i("Server", "");
                        }
                    }
                } else {
                    hisiMirror = hisimirror.getInstance();
                    Log.i("Server", "hisi normal");
                }
            }
        }

        // Forces maxFps to 30 on the listed products.
        if (config.maxFps != 30 && (Build.PRODUCT.startsWith("MagicBox2")
                || Build.PRODUCT.startsWith("MagicBox_M16C") || Build.PRODUCT.startsWith(""))) {
            config.maxFps = 30;
        }

        // The real screen size is read only after findAvcDecoder has run, so that query used the
        // 1280 by 720 placeholder.
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // A uid above 1000 is only logged here; startup continues.
        if (getAppUid() > 1000) {
            Log.i("Server", "Not Support The App!!!");
        }

        // In AppConfig.mode 1, the mirror port is fixed before initSockets binds it (7100 unless a
        // channel test picks another), and autoReconnect is set.
        if ((AppConfig.mode == 1) && (AppConfig.channel.equals(""))) {
            config.mirrorPort = 7030;
            config.autoReconnect = true;
        } else if ((AppConfig.mode == 1) && (AppConfig.channel.equals(""))) {
            config.mirrorPort = 7050;
            config.autoReconnect = true;
        } else if ((AppConfig.mode == 1) && (AppConfig.channel.equals(""))) {
            config.autoReconnect = true;
        } else if (AppConfig.mode == 1) {
            config.mirrorPort = 7100;
            config.autoReconnect = true;
        }

        // Without sockets there is nothing to serve, so the service stops itself.
        if (!initSockets()) {
            Logger.debug("Server", "AllCast Created Error");
            stopSelf();
            return;
        }
        // In mode 1, controlPort follows mirrorPort. mirror2Socket is not bound in that mode, so
        // this changes no binding.
        if ((AppConfig.mode == 1) && (AppConfig.channel.equals(""))) {
            config.controlPort = config.mirrorPort;
        } else if ((AppConfig.mode == 1) && (AppConfig.channel.equals(""))) {
            config.controlPort = config.mirrorPort;
        } else if (AppConfig.mode == 1) {
            config.controlPort = config.mirrorPort;
        }
        cacheDirPath = getCacheDir().getAbsolutePath();
        // Deletes the files directly inside deviceVersion + /cache/ on each start. Subdirectories
        // that still hold files are left in place.
        File cacheDir = new File(String.valueOf(config.deviceVersion) + "/cache/");
        if (cacheDir.isDirectory()) {
            File[] childList = cacheDir.listFiles();
            for (int i = 0; i < childList.length; i++) {
                childList[i].delete();
            }
        }

        httpResponse = new HTTPResponse();

        // Worker thread A always starts. B starts only with mirroring enabled on SDK 14 or higher,
        // and C additionally only in mode 0, the same conditions under which initSockets binds
        // mirrorSocket and mirror2Socket.
        workerThreadA = new ServerWorkerThreadA(this);
        workerThreadA.start();

        if (prefs.getBoolean("happyplay_is_mirror_enabled", true) && Build.VERSION.SDK_INT >= 14) {
            workerThreadB = new ServerWorkerThreadB(this);
            workerThreadB.start();
            if (AppConfig.mode == 0) {
                workerThreadC = new ServerWorkerThreadC(this);
                workerThreadC.start();
            }
        }

        launchThread = new LaunchThread(getApplicationContext());
        launchThread.start();
        // Message 3 goes to mainHandler once startup is done, and isWifiConnected is set.
        mainHandler.sendEmptyMessage(3);
        config.isWifiConnected = true;
        Log.i("Server", "AllCast Started");
        // In mode 1, when neither companion package is installed, it sends a
        // CHECK_DOWN_COMPLETEAPK broadcast tagged BootReceiver.
        if ((AppConfig.mode == 1) && !AppConfig.channel.equals("") && !hasPackage("com.hpplay.happyplay.aw")
                && !hasPackage("com.hpplay.happyplay.game")) {
            Intent intent = new Intent("com.hpplaysdk.happyplay.aw.CHECK_DOWN_COMPLETEAPK");
            Bundle bundle = new Bundle();
            bundle.putString("isType", "BootReceiver");
            intent.putExtras(bundle);
            appContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and stops the message-111 timer, then sets stopped so the
        // accept loops leave on their next check. Every session channel is closed, and the mirror
        // and session flags in config are reset, while sessionLock is held.
        super.onDestroy();
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(playbackReceiver);
        }
        watchdogHandler.removeMessages(111);
        Logger.debug("Server", "AllCast Stopped!");
        DebugLog.info("Server", "AllCast Stopped!");
        stopped = true;
        sessionLock.lock();
        for (int i = 0; i < sessions.size(); i++) {
            int j = 0;
            try {
                for (; j < ((ClientSession) sessions.get(i)).channels.size(); j++) {
                    try {
                        ((Socket) ((ClientSession) sessions.get(i)).channels.get(j)).close();
                    } catch (NullPointerException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        if (config != null) {
            // An active mirror is told to stop and its handlers are dropped; the codec is stopped
            // and released if it was started. Message 2 goes to mainHandler after 100 ms.
            if (config.mirrorActive) {
                config.mirrorVideoStop = true;
                config.mirrorAudioStop = true;
                config.mirrorActive = false;
                config.mirrorVideoHandler = null;
                config.mirrorAudioHandler = null;
                if (config.mediaCodec != null) {
                    if (config.codecStarted) {
                        config.codecStarted = false;
                        try {
                            config.mediaCodec.stop();
                        } catch (NullPointerException | IllegalStateException e) {
                        }
                        try {
                            config.mediaCodec.release();
                        } catch (NullPointerException | IllegalStateException e) {
                        }
                    }
                    config.mediaCodec = null;
                }
                mainHandler.sendEmptyMessageDelayed(2, 100L);
                config.isSeeking = false;
                config.mirrorVideoStop = false;
                config.isLoaded = false;
                config.airplaySocket = null;
            }
            config.isActive = false;
            config.isLoaded = false;
            config.mirrorActive = false;
            config.isSecure = false;
        }
        sessionLock.unlock();
        // Executors are shut down with interrupts before their listening socket closes. Closing
        // the socket also wakes an accept call blocked in its loop, which then exits.
        // mirrorExecutor is shared, so a repeated shutdownNow on it has no further effect.
        if (airplaySocket != null && !airplaySocket.isClosed()) {
            try {
                if (airplayExecutor != null) {
                    airplayExecutor.shutdownNow();
                }
                airplaySocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mirrorSocket != null && !mirrorSocket.isClosed()) {
            try {
                if (mirrorExecutor != null) {
                    mirrorExecutor.shutdownNow();
                }
                mirrorSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mirror2Socket != null && !mirror2Socket.isClosed()) {
            try {
                if (mirrorExecutor != null) {
                    mirrorExecutor.shutdownNow();
                }
                mirror2Socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (serverChannel != null) {
            if (serverChannel.isOpen()) {
                try {
                    if (mirrorExecutor != null) {
                        mirrorExecutor.shutdownNow();
                    }
                    serverChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (selector.isOpen()) {
                try {
                    selector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cancels, interrupts and joins the thread for at most a second. The reference is dropped
        // afterwards even if the thread has not ended.
        if (launchThread != null) {
            try {
                launchThread.cancel();
                launchThread.interrupt();
                launchThread.join(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // hisiMirror exists only if onCreate chose it.
        if (hisiMirror != null) {
            hisiMirror.destroy(0);
        }
        launchThread = null;
        deviceInfo = null;
        if (config != null) {
            config.isWifiConnected = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // it is started again.
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }
}
