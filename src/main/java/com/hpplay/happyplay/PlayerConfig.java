/*
 * Holds the settings and live state of the casting player in one process-wide object: getInstance
 * creates it on first use, and callers then read and write its public fields directly. Each field
 * carries its own starting value, and the few methods only read values back; findValue treats
 * keyVector and valueVector as a pair of parallel lists. A handful of static fields sit outside
 * the instance and can be used even before getInstance is called.
 */
package com.hpplay.happyplay;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The implicit constructor is public, so getInstance shares one object only among callers that go
 * through it.
 */
public final class PlayerConfig {
    /**
     * Stays null until the first getInstance call; instanceLock guards only its creation, not
     * later access to the fields.
     */
    private static PlayerConfig instance = null;
    private static final Lock instanceLock = new ReentrantLock();

    /**
     * These counters and switches are static, so all code in the process shares one copy and can
     * use it without getInstance.
     */
    public static int retryCount = 0;
    public static int sessionCount = 0;
    public static boolean isLogEnabled = false;
    public static boolean formatDate = false;
    /**
     * Set while the TCL launcher hands the screen back to a TV signal: new AirPlay and mirror
     * connections are then turned away.
     */
    public static boolean isDebugMode = false;

    public static PlayerConfig getInstance() {
        // Once instance is set, callers return it without touching the lock.
        if (instance == null) {
            instanceLock.lock();
            // The check is repeated under the lock because a second thread may have waited at
            // lock() while the first one created the object; without the check, that thread would
            // replace the object with another.
            if (instance == null) {
                instance = new PlayerConfig();
            }
            instanceLock.unlock();
        }
        return instance;
    }

    /**
     * Fields without an initializer start as null, 0 or false, so these names, keys and handler
     * references are unset until other code assigns them.
     */
    public String deviceName;
    public String serverName;
    public boolean verified;
    public String password;
    public long sessionStartTime;
    public long lastPacketTime;
    public long lastVideoTime;
    public int videoWidth;
    public boolean encrypted;
    public boolean pairVerified;
    public long audioLatency;
    public boolean mirrorActive;
    public byte[] encryptionKey;
    public short keyLength;
    public byte[] encryptionIv;
    public short ivLength;
    public int screenWidth;
    public int screenHeight;
    public int screenDensity;
    public String channelName;
    public String channelId;
    public iControl controlHandler;
    public iRAOP raopHandler;
    public iSlideShow slideShowHandler;
    public String serverVersion;
    public int videoHeight;
    public String playUrl;
    public String playTitle;
    public String playArtist;
    public boolean videoPlaying;
    public boolean audioPlaying;
    public boolean photoShowing;
    public int mirrorMode;
    public boolean autoStart;
    public String appVersion;
    public int bitrate;
    public boolean hardwareDecode;
    public Context context;
    public String deviceModel;
    public int frameWidth;
    public int frameHeight;
    public boolean dlnaEnabled;
    public String dlnaName;
    public String dlnaUuid;
    public Context appContext;
    public int dlnaPort;
    public String localIp;
    public String hostName;
    public String sessionId;
    public long playPosition;
    /**
     * protocolVersion starts at the same value as defaultProtocolVersion further down, but the two
     * are independent fields.
     */
    public int protocolVersion = 2003;
    public int connectionCount = 0;
    public boolean running = false;
    public boolean paused = false;
    /**
     * clientName, controlAddress, remoteAddress, remoteName and sessionName start null, while most
     * other Strings here start empty, so readers must know which a field uses.
     */
    public String clientName = null;
    /**
     * volume and playRate start at 0.0, while maxVolume below starts at 100 and the two channel
     * volumes at 127.
     */
    public float volume = 0.0F;
    public int playState = 0;
    public boolean stopped = false;
    public String mediaUrl = "";
    public String mediaTitle = "";
    public String mediaAlbum = "";
    public boolean seeking = false;
    public float playRate = 0.0F;
    public boolean mirrorConnected = false;
    public boolean audioConnected = false;
    public boolean videoConnected = false;
    public boolean photoConnected = false;
    public boolean slideshowActive = false;
    public boolean muted = false;
    public boolean fullScreen = false;
    /**
     * These client identity strings start empty rather than null, so they can be compared or
     * concatenated without a null check until something stores null in them.
     */
    public String clientIp = "";
    public String clientModel = "";
    public String clientVersion = "";
    public String clientDeviceId = "";
    public String clientUserAgent = "";
    public String clientFeatures = "";
    public String serviceName = "";
    public boolean registered = false;
    public long duration = 0L;
    public long position = 0L;
    public long startTime = 0L;
    public long updateTime = 0L;
    public boolean needRestart = false;
    public int errorCode = 0;
    public boolean showLoading = true;
    public OnAirPlayEventListener eventListener = null;
    public int rotation = 0;
    public int orientation = 0;
    public boolean landscape = false;
    public boolean dlnaPlaying = false;
    public boolean dlnaPaused = false;
    /**
     * The sockets start null and stay null until assigned, so each use needs a null check.
     */
    public Socket controlSocket = null;
    public boolean controlConnected = false;
    public String controlAddress = null;
    public String remoteAddress = null;
    /**
     * sessionKey starts null, while aesKey and aesIv are allocated at once as 16 zero bytes each.
     */
    public byte[] sessionKey = null;
    public byte[] aesKey = new byte[16];
    public byte[] aesIv = new byte[16];
    /**
     * Three ports have fixed starting values; timingPort and dataPort start at 0.
     */
    public int controlPort = 7010;
    public int timingPort = 0;
    public int eventPort = 7020;
    public int mirrorDataPort = 7100;
    public int dataPort = 0;
    public boolean timingActive = false;
    public boolean eventActive = false;
    public boolean dataActive = false;
    public boolean videoStarted = false;
    public boolean audioStarted = false;
    public boolean firstFrameReceived = false;
    public boolean reconnecting = false;
    public boolean keepAliveEnabled = false;
    public int maxVolume = 100;
    public Socket dataSocket = null;
    public Socket eventSocket = null;
    public DatagramSocket timingSocket = null;
    public String remoteName = null;
    public long lastHeartbeat = 0L;
    public boolean heartbeatEnabled = false;
    public String sessionName = null;
    public String sessionPath = "";
    public boolean audioMuted = false;
    public boolean videoMuted = false;
    public boolean audioReady = false;
    public boolean videoReady = false;
    public boolean decoderReady = false;
    public boolean renderReady = false;
    public int sampleRate = 0;
    public int channelCount = 0;
    public int bitsPerSample = 0;
    public long bytesReceived = 0L;
    public long bytesSent = 0L;
    public long packetsReceived = 0L;
    public long packetsLost = 0L;
    public long audioTimestamp = 0L;
    public long videoTimestamp = 0L;
    public long audioBaseTime = 0L;
    public long videoBaseTime = 0L;
    public long lastAudioTime = 0L;
    public int frameCount = 0;
    public int droppedFrames = 0;
    public int decodedFrames = 0;
    public int renderedFrames = 0;
    public int frameRate = 0;
    public MediaCodec mediaCodec = null;
    public boolean codecConfigured = false;
    public boolean codecStarted = false;
    public boolean codecError = false;
    public Surface surface = null;
    /**
     * surfaceReady is a boxed Boolean auto-boxed from false, so it is not null at start; if it is
     * later set to null, unboxing it throws.
     */
    public Boolean surfaceReady = false;
    public boolean photoReady = false;
    public boolean autoRotate = true;
    public boolean fitScreen = false;
    public boolean keepRatio = false;
    public boolean scaleVideo = false;
    public int offsetX = 0;
    public int offsetY = 0;
    public int scaleMode = 0;
    public String macAddress = "00:00:00:00:00:00";
    public String ipAddress = "";
    public boolean wifiConnected = false;
    public boolean ethernetConnected = false;
    public boolean networkChanged = false;
    public Surface previewSurface = null;
    public int surfaceFormat = 0;
    public String decoderType = "D";
    /**
     * selectedIndex starts at -1, and lastErrorCode below at -2; as negative values, neither
     * indexes any array.
     */
    public int selectedIndex = -1;
    public int lastErrorCode = -2;
    public String sourceName = "AirPlay";
    public int networkType = -1;
    public boolean limitedMode = false;
    public String licenseKey = "";
    public long licenseTime = 0L;
    public int idleTimeout = 300000;
    public String channelCode = "";
    public String channelVersion = "";
    public String productCode = "";
    public long installTime = 0L;
    /**
     * slotUsed and slots each have 10 entries, all false and all null at start.
     */
    public boolean[] slotUsed = new boolean[10];
    public SessionInfo[] slots = new SessionInfo[10];
    public boolean allowConnect = true;
    public boolean passwordEnabled = false;
    public int leftVolume = 127;
    public int rightVolume = 127;
    public int playerCount = 1;
    public String playerName = "";
    public boolean playerBusy = false;
    public int defaultProtocolVersion = 2003;
    public String photoUrl = "";
    public String photoId = "";
    public String photoPath = "";
    public boolean photoLoading = false;
    public boolean showPhoto = true;
    public boolean slideshowEnabled = false;
    public boolean slideshowPaused = false;
    public long slideshowTime = 0L;
    public long slideshowInterval = 3000L;
    public boolean screenOn = false;
    public boolean hdmiConnected = false;
    /**
     * retryLimit and reconnectCount are instance fields, separate from the static retryCount
     * above.
     */
    public int retryLimit = 15;
    public boolean autoReconnect = true;
    public long lastReconnectTime = 0L;
    public int reconnectCount = 0;
    public boolean showNotice = true;
    public boolean noticeShown = false;
    public boolean tipShown = false;
    public float aspectRatio = 0.0F;
    public int zoomMode = 0;
    public String subtitlePath = null;
    public int maxFps = 30;
    public int minFps = 0;
    public int displayWidth = 0;
    public int displayHeight = 0;
    public int displayLeft = 0;
    public int displayTop = 0;
    public int activeSlot = -1;
    public String deviceId = "";
    public String separator = "'";
    public String serverUrl = "";
    public String updateUrl = "";
    public String reportUrl = "";
    public boolean updateAvailable = false;
    public int updateMode = 1;
    public int queueLimit = 110;
    public int queueHead = 0;
    public int queueTail = 0;
    public boolean isCast = false;
    public boolean isPlaying = false;
    public boolean queuePaused = false;
    public boolean queueEnabled = true;
    public Socket notifySocket = null;
    /**
     * These raw Vectors hold plain Objects and synchronize each call on themselves. findValue
     * casts what it takes from valueVector, so a non-String stored there makes it throw
     * ClassCastException.
     */
    public Vector pendingMessages = new Vector<>();
    public Vector sentMessages = new Vector<>();
    public Vector receivedMessages = new Vector<>();
    /**
     * keyVector and valueVector work as a pair: the value for keyVector.elementAt(i) must sit at
     * valueVector.elementAt(i).
     */
    public Vector keyVector = new Vector<>();
    public Vector valueVector = new Vector<>();

    // Sessions of the AirPlay server: photo, slideshow, video and audio.
    public boolean isActive;
    public boolean isLocked;
    public boolean isSecure;
    public boolean isStarted;
    // AirPlay password and screen-code authorization.
    public boolean isStopped;
    public boolean isKeyValid;
    public boolean hasAuthorizedList;
    public String lastPath = "";
    public String logTag = "";
    public long lastCheckTime;
    /**
     * How long a screen code stays valid, in milliseconds.
     */
    public long heartbeatInterval = 30000L;
    // Ports and the listening state of the AirPlay server, RAOP and mirroring.
    public int airplayPort;
    public int raopPort;
    public int mirrorPort;
    public boolean airplayEnabled;
    public boolean isWifiConnected;
    public boolean raopRunning;
    public boolean dlnaRunning;
    public long dlnaStartTime;
    public int audioPort;
    public int bufferSize;
    public int maxConnections;
    public boolean isUpdating;
    /**
     * Feature bits of the licence; bit 0 lets AirPlay and mirror connections in.
     */
    public int featureFlags;
    public int maxContrast;
    public int rotationMode;
    // The AirPlay video session.
    public Socket airplaySocket;
    public String serverHost;
    public int videoType;
    public int mode;
    public float progress;
    public float startPosition;
    public float startRatio;
    public int currentPosition;
    public String itemUrl;
    public String dmText;
    public boolean liveStream;
    public boolean isSingleTitle;
    public boolean isLoopPlay;
    public boolean isEncrypted;
    public boolean responseReceived;
    public long playStartTime;
    public boolean reportDisabled;
    public long reportStartTime;
    public String cachePath;
    public boolean isKeepScreenOn;
    // Ads before a cast video and the QR code overlay.
    public boolean adEnabled;
    public int adFlags;
    public int adTypeFlags;
    public boolean adLimited;
    public boolean adOverride;
    public long timeoutMillis;
    public boolean floatWindowEnabled;
    public boolean qrCodeEnabled;
    public boolean qrCodeHidden;
    // Mirroring.
    public boolean mirrorVideoStop;
    public boolean mirrorAudioRunning;
    public boolean mirrorAudioStop;
    public Socket mirrorCommandSocket;
    public Handler mirrorVideoHandler;
    public Handler mirrorAudioHandler;
    public int volumeLevel;
    public int lastStatus;
    public boolean isScreenOn;
    public boolean useAmlogicPort;
    public String hostIdentifier;
    public boolean isLandscape;
    public boolean isHidden;
    public boolean isSeeking;
    public boolean isLoaded;
    public boolean mirrorVisible;
    public boolean mirrorResumed;
    public boolean mirrorStopped;
    public boolean mirrorDestroyed;
    public long mirrorExitTime;
    public long lastDisconnectTime;
    public boolean showFps;
    public boolean showLogo;
    public int logoHideDelay;
    public boolean tipsDisabled;
    public boolean netCheckEnabled;
    public boolean isMultiSession;
    public boolean surfaceCreated;
    public boolean layoutChanged;
    /**
     * originalOrientation starts at -2, unlike rotation, orientation and frameRotation, which
     * start at 0.
     */
    public int originalOrientation = -2;
    public int frameRotation;
    public int wifiChannel;
    public int dispatchMode;
    public int videoBytes;
    public int dropCount;
    public int renderFrameCount;
    public long renderTimeTotal;
    public long endOffset;
    public String statusText;
    public int mirrorErrorCount;
    public String mirrorClient;
    public float mirrorLatency;
    /**
     * gameVideoUrl starts empty while gameVideoStart starts null, so the two need different
     * checks.
     */
    public String gameVideoUrl = "";
    public String gameVideoStart;
    // The TCL launcher.
    public boolean isRecording;
    public boolean isDebugOverlay;
    public long pollInterval;
    // Device, licence and publishing (daemon).
    public String deviceType = "";
    public String deviceVersion;
    public String deviceMac = "";
    public String versionString = "";
    public boolean isRotated;
    public boolean serviceReady;
    public boolean serviceStarted;
    public int wakeDelay;
    public boolean disabledFlag;
    public boolean reregisterOnConflict;
    public boolean isMirroring;
    /**
     * decodeDelay and errorId are Strings that start empty, not numbers.
     */
    public String decodeDelay = "";
    public String errorId = "";
    // The HTTP server's ports.
    public int contrast;
    public int refreshCount;
    // Settings AllCast keeps for the embedding app.
    public boolean isVsync;
    public boolean isFullscreen;
    public boolean isMuted;
    public boolean isNetworkAvailable;
    public boolean isDisplayed;
    public boolean isPinVisible;
    public boolean isVideoEnabled;
    // The LeLink (TCP remote) connection.
    public boolean serverInfoSent;
    public boolean heartbeatStarted;
    public boolean linkConnected;
    public boolean nameSent;
    public boolean backgroundPlay;
    public boolean isCompressed;
    public boolean urlPlayStarted;
    public boolean appPlayStarted;
    public boolean airplayPending;
    public int connectMode;
    public int seekPosition;
    public int lastIndex;
    public int state;
    public int linkVolume;
    public int measuredNetDelay;
    public int videoDuration;
    public int videoPosition;
    public long totalBytes;
    public long bonjourTimestamp;
    public String linkType = "";
    public String playParam;
    public String quoteChar;
    public String userAgent;
    public String videoState = "";
    public String deviceDecode;
    public String netDelay;
    public String deviceCpu;
    public String deviceAndroidVersion;
    public String deviceTag;
    public String pendingUrl;
    /**
     * Unlike the Vectors above, these ArrayLists are not synchronized, so sharing them between
     * threads needs outside locking.
     */
    public List<String> keyList = new ArrayList<>();
    public List<String> valueList = new ArrayList<>();
    public List<String> entryList = new ArrayList<>();
    // NTP-style time sync of a mirror session.
    public DatagramSocket datagramSocket;
    public long receivedBytes;
    public long sentBytes;
    public long uiHandler;
    public long startOffset;
    public long lastPlayTime;

    /**
     * The LeLink player's duration in milliseconds, as LeLinkService last read it.
     */
    public final int getDuration() {
        return this.videoDuration;
    }

    /**
     * The LeLink player's position in milliseconds.
     */
    public final int getPosition() {
        return this.videoPosition;
    }

    /**
     * Returns displayWidth as stored, which is 0 until something sets it.
     */
    public final int getDisplayWidth() {
        return this.displayWidth;
    }

    // Returns the value stored at the same index as the key, or null when the key is absent.
    public final String findValue(String key) {
        // indexOf compares with equals and returns the first match, so with duplicate keys the
        // earliest value wins, and a null key matches a null element. For keys ["a","b"] and
        // values ["1","2"], findValue("b") finds index 1 and returns "2".
        int index = keyVector.indexOf(key);
        // If valueVector is shorter than keyVector, elementAt throws
        // ArrayIndexOutOfBoundsException for a key past its end.
        return index == -1 ? null : (String) valueVector.elementAt(index);
    }

    public final void onStatusChanged(int type, int code, int value, boolean enabled, boolean visible, String message) {}

    /**
     * Returns displayHeight as stored, which is 0 until something sets it.
     */
    public final int getDisplayHeight() {
        return this.displayHeight;
    }
}
