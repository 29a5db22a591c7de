package com.hpplay.happyplay;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apple.dnssd.DNSSDEmbedded;
import com.apple.dnssd.TXTRecord;
import com.hpplay.dlna.dlnaRender;
import com.hpplay.lelink.LeLinkService;
import com.hpplay.lelink.ReportManager;
import com.hpplay.lelink.TcpRemoteServer;
import com.youku.util.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;

/**
 * The receiver's hub, started by AllCast.startDaemonService or bootBroadcast: it watches the
 * network, loads the native licence (JDNS), publishes the AirPlay and RAOP services over mDNS once
 * the licence allows it, starts and stops mainServer, dlnaRender and the LeLink service, and
 * downloads the companion app when asked. Its work runs in ServiceHandler (messages 20 to 44 and
 * 370), WatchdogHandler (6, 7) and DialogHandler (0 to 5), and its broadcasts reach DaemonReceiver
 * and DaemonReceiver2.
 */
public class daemonService extends Service {
    /**
     * Set when the download prompt was confirmed, so its dismissal keeps the request.
     */
    static boolean sReady = false;

    Context appContext;
    SharedPreferences prefs;
    PlayerConfig playerConfig;
    JDNS jdns;
    NetworkInfoHelper jmdnsHelper;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;
    WifiManager.MulticastLock multicastLock;
    String filesDir;
    String serialNumber = "";
    String currentIp = "";
    String requestUrl = "";

    Handler serverHandler;
    Handler mdnsHandler;
    Handler downloadHandler;

    // mDNS registrations: AirPlay, RAOP, and the channels AllCast.publishService adds.
    MdnsRegistrar airplayMdns;
    MdnsRegistrar secondaryMdns;
    MdnsRegistrar tertiaryMdns;
    MdnsRegistrar[] mdnsRegistrars = new MdnsRegistrar[10];

    // Network state.
    boolean serverRunning;
    boolean networkConnected;
    boolean networkReady;
    boolean wifiConnected;
    boolean softApEnabled;
    boolean apDisconnected;
    boolean apMode;
    boolean apConfigured;
    boolean useWlan;
    boolean useEth;
    boolean wifiReady;
    boolean ethernetReady;
    int lastNetworkType;
    long lastNetworkChange;
    long[] ethernetTimes = new long[3];
    long[] wifiTimes = new long[3];

    // What runs.
    boolean airplayRunning;
    boolean dlnaRunning;
    boolean mdnsStarted;
    boolean mdnsRegistered;
    boolean notifyOpen;
    boolean daemonActive;
    boolean otherSdkRunning;
    long lastMdnsTime;
    int conflictCount;

    // Start-up and licence.
    boolean destroyed;
    boolean initializing = true;
    boolean started;
    boolean stopping;
    boolean firstRun;
    boolean featureLoading;
    boolean relicensing;
    boolean uuidBusy;
    boolean serverNotify;
    int initRetryCount;
    int retryAttempts;
    /**
     * The 512-byte key file written as happyplay.dat when the licence is reset.
     */
    byte[] configKeyBytes = new byte[512];

    // The companion app download.
    String downloadType = "";
    String pendingDownloadUrl = "";
    String apkName = "";
    String appVersionText = "";
    String downloadedSize = "";
    boolean miniApkChecking;
    boolean apkDownloadChecked;
    boolean apkDownloadBusy;
    boolean checkingDown;
    boolean checkConfirmed;
    boolean downloadRequested;
    boolean installRequested;
    boolean dialogShowing;
    boolean downloading;
    private volatile boolean downloadCancelled;
    long bytesDone;
    long bytesTotal;
    Dialog progressDialog;
    ProgressBar progressBar;
    TextView progressText;
    View downloadView;

    // Background work.
    final Object lock = new Object();
    Thread workerThread;
    Runnable serverStartRunnable = new DownloadTypeChecker(this);
    Runnable serverStopRunnable = new ChannelSwitchTask(this);
    int tickCount;
    private Timer watchdogTimer;
    WatchedClient airPlayClient;
    private TcpRemoteServer tcpRemoteServer;

    private DaemonReceiver daemonReceiver;
    private DaemonReceiver2 networkReceiver;
    private PackageChangeReceiver packageReceiver;
    private boolean receiversRegistered;

    /**
     * A background client the watchdog keeps alive: a dead one restarts the daemon, a live one is
     * ticked each watchdog period. None is set unless a client is started.
     */
    abstract static class WatchedClient extends Thread {
        abstract void onEvenTick();

        abstract void onOddTick();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("Daemon", "daemonService onCreate");
        initState();
        playerConfig.appContext = appContext;
        if (playerConfig.context == null) {
            playerConfig.context = appContext;
        }
        serverHandler = new ServiceHandler(this);
        mdnsHandler = new WatchdogHandler(this);
        downloadHandler = new DialogHandler(this);
        playerConfig.reregisterOnConflict = true;
        ReportManager.getInstance().init(appContext, AppConfig.channel, prefs.getString("mReportDevice_id", ""), getPackageName());
        registerReceivers();
        serverHandler.sendEmptyMessage(370);
        if (AppConfig.mode == 1) {
            mdnsHandler.sendEmptyMessageDelayed(6, 60000L);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The network broadcasts only tell of changes, so a network that is already up starts
        // the servers here.
        if (!serverRunning && checkNetwork()) {
            networkConnected = true;
            currentIp = getLocalIp(this);
            startServer(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.info("Daemon", "daemonService onDestroy");
        destroyed = true;
        stopping = true;
        if (serverRunning) {
            stopServer(this);
        }
        // The STOP broadcasts stopServer sends would reach only the receivers unregistered below.
        stopService(new Intent(this, mainServer.class));
        stopService(new Intent(this, dlnaRender.class));
        serverHandler.removeCallbacksAndMessages(null);
        mdnsHandler.removeCallbacksAndMessages(null);
        downloadHandler.removeCallbacksAndMessages(null);
        stopRegistrations();
        DNSSDEmbedded.exit();
        mdnsStarted = false;
        if (receiversRegistered) {
            receiversRegistered = false;
            unregisterReceiver(daemonReceiver);
            unregisterReceiver(networkReceiver);
            unregisterReceiver(packageReceiver);
        }
        if (watchdogTimer != null) {
            watchdogTimer.cancel();
            watchdogTimer = null;
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        ReportManager.getInstance().writeLogout();
        super.onDestroy();
    }

    /**
     * The state every message handler relies on: context, preferences, files directory and the
     * shared PlayerConfig.
     */
    final void initState() {
        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        filesDir = getFilesDir().getAbsolutePath();
        playerConfig = PlayerConfig.getInstance();
        // JDNS.getInstance, which mainServer and Mirror use, needs the context set first.
        jdns = JDNS.getInstanceWithContext(appContext);
    }

    private void registerReceivers() {
        daemonReceiver = new DaemonReceiver(this);
        IntentFilter daemonFilter = new IntentFilter();
        daemonFilter.addAction("com.hpplay.happyplay.daemonQuery");
        daemonFilter.addAction("com.hpplay.happyplay.daemonStatus");
        daemonFilter.addAction("com.hpplaysdk.happyplay.StopDaemon");
        daemonFilter.addAction("com.hpplayprivatesdk.happyplay.StopDaemon");
        registerReceiver(daemonReceiver, daemonFilter);

        networkReceiver = new DaemonReceiver2(this);
        String pkg = getApplicationContext().getPackageName();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.hpplaysdk.happyplay.aw.REQEUST_STATUS");
        filter.addAction(pkg + "com.hpplaysdk.jmdns.START");
        filter.addAction(pkg + "com.hpplaysdk.jmdns.STOP");
        filter.addAction("com.hpplaysdk.happyplay.DLNA_RENDER_START");
        filter.addAction("com.hpplaysdk.happyplay.DLNA_RENDER_STOP");
        filter.addAction("com.hpplaysdk.RESTART_BONJOUR");
        filter.addAction(pkg + "com.hpplaysdk.devicename.CHANGED");
        filter.addAction("com.hpplaysdk.jmdns.REPUBLSH");
        filter.addAction("com.hpplaysdk.decode_deltime");
        filter.addAction("com.hpplaysdk.jmdns.REOVE");
        filter.addAction("com.hpplaysdk.SYNC_TO_DEVICE");
        filter.addAction("com.hpplaysdk.SHOW_GDINFO");
        filter.addAction("com.hpplaysdk.RESET_MDNSD");
        filter.addAction("com.hpplaysdk.CHECK_FEATURES");
        filter.addAction("com.hpplay.happyplay.usedebug");
        filter.addAction("com.hpplay.happyplay.usedebugupdate");
        filter.addAction("com.hpplaysdk.happyplay.aw.CHECK_MINI_APK_ENABLE");
        filter.addAction("com.hpplaysdk.happyplay.MIRROR_STOP");
        filter.addAction("com.hpplay.complete_start");
        filter.addAction("com.hpplay.game_start");
        filter.addAction(pkg);
        filter.addAction("com.hpplaysdk.happyplay.aw.DOWN_APK");
        filter.addAction("com.hpplaysdk.happyplay.aw.CHECK_DOWN_COMPLETEAPK");
        registerReceiver(networkReceiver, filter);

        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        receiversRegistered = true;
    }

    /**
     * Starts what the switches enable: the AirPlay server and its mDNS records (through the START
     * broadcast DaemonReceiver2 acts on), the DLNA renderer, and the LeLink service with its TCP
     * remote server.
     */
    static void startServer(daemonService ds) {
        Logger.info("Daemon", "Start servers");
        ds.serverRunning = true;
        String pkg = ds.getApplicationContext().getPackageName();
        if (ds.prefs.getBoolean("happyplay_is_enable_airplay", true)) {
            ds.sendBroadcast(new Intent(pkg + "com.hpplaysdk.jmdns.START"));
        }
        if (ds.prefs.getBoolean("happyplay_is_enable_dlna", true)) {
            ds.sendBroadcast(new Intent("com.hpplaysdk.happyplay.DLNA_RENDER_START"));
        }
        if (ds.prefs.getBoolean("happyplay_is_enable_lelink", true)) {
            ds.appContext.startService(new Intent(ds.appContext, LeLinkService.class));
            if (ds.tcpRemoteServer == null) {
                ds.tcpRemoteServer = new TcpRemoteServer(ds.appContext);
            }
        }
    }

    /**
     * Stops the AirPlay server (withdrawing its records), the DLNA renderer and the LeLink side.
     */
    static void stopServer(daemonService ds) {
        Logger.info("Daemon", "Stop servers");
        ds.serverRunning = false;
        String pkg = ds.getApplicationContext().getPackageName();
        ds.sendBroadcast(new Intent(pkg + "com.hpplaysdk.jmdns.STOP"));
        ds.sendBroadcast(new Intent("com.hpplaysdk.happyplay.DLNA_RENDER_STOP"));
        if (ds.tcpRemoteServer != null) {
            ds.tcpRemoteServer.stop();
            ds.tcpRemoteServer = null;
        }
        ds.appContext.stopService(new Intent(ds.appContext, LeLinkService.class));
    }

    /**
     * The last non-loopback IPv4 address of any interface, or "".
     */
    static String getLocalIp(daemonService ds) {
        return NetworkInfoHelper.getLocalIpAddress();
    }

    /**
     * The IPv4 address of eth0, or "".
     */
    static String getEthernetIp(daemonService ds) {
        try {
            NetworkInterface eth = NetworkInterface.getByName("eth0");
            if (eth != null) {
                Enumeration<InetAddress> addresses = eth.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    static void enableWifi(daemonService ds, boolean enable) {
        ds.useWlan = enable;
        ds.wifiReady = enable;
        ds.jmdnsHelper.setEthernetMode(false);
    }

    static void enableEthernet(daemonService ds, boolean enable) {
        ds.useEth = enable;
        ds.ethernetReady = enable;
        ds.jmdnsHelper.setEthernetMode(enable);
    }

    static void enableApMode(daemonService ds, boolean enable) {
        ds.apConfigured = enable;
    }

    /**
     * Whether the device itself is the access point (ServiceHandler message 21 found the AP up),
     * so the first run sets up the receiver's own network.
     */
    static boolean isNetworkReady(daemonService ds) {
        return ds.apMode && ds.networkReady;
    }

    /**
     * Starts the mDNS responder once the licence allows publishing.
     */
    static void startClientBonjour(daemonService ds) {
        ds.registerBonjour();
    }

    /**
     * The gateway of the interface from /proc/net/route, as a dotted address, or null.
     */
    static String getGatewayIp(String ifname) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/route"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 2 && fields[0].equals(ifname) && fields[1].equals("00000000")) {
                    long gw = Long.parseLong(fields[2], 16);
                    return (gw & 0xff) + "." + (gw >> 8 & 0xff) + "." + (gw >> 16 & 0xff) + "." + (gw >> 24 & 0xff);
                }
            }
        } catch (IOException | NumberFormatException e) {
            Logger.warn("Daemon", "no gateway for " + ifname);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The hardware address the ARP table holds for ip, or null.
     */
    static String getMacFromArp(String ip) {
        if (ip == null) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 3 && fields[0].equals(ip) && fields[3].matches("..:..:..:..:..:..")
                        && !fields[3].equals("00:00:00:00:00:00")) {
                    return fields[3];
                }
            }
        } catch (IOException e) {
            Logger.warn("Daemon", "no ARP table");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Big-endian bytes of value; index 3 holds the lowest eight bits.
     */
    static byte[] intToBytes(int value) {
        return mainServer.intToBytes(value);
    }

    static String getCancelText() {
        return localized("取消", "取消", "Cancel");
    }

    static String getOkText() {
        return localized("确定", "確定", "OK");
    }

    static String getDownloadFailedText() {
        return localized(" 下载失败", " 下載失敗", " Download failed");
    }

    /**
     * The text for the default locale's country: simplified Chinese for CN, traditional for TW
     * and HK, else the other one.
     */
    static String localized(String cn, String tw, String other) {
        String country = Locale.getDefault().getCountry();
        if (country.equals("CN")) {
            return cn;
        } else if (country.equals("TW") || country.equals("HK")) {
            return tw;
        }
        return other;
    }

    /**
     * A licence feature word from the native library: the "main" or "sub" word of kind.
     */
    final int queryFeature(String name, String kind) {
        if (jdns == null) {
            return 0;
        }
        try {
            return jdns.getFun3(name + "." + kind);
        } catch (UnsatisfiedLinkError e) {
            return 0;
        }
    }

    /**
     * After the key file was reset: runs the licence check again, telling the server when it
     * passes.
     */
    final void resetLicence(boolean notify) {
        serverNotify = notify;
        retryAttempts = 0;
        serverHandler.sendEmptyMessageDelayed(25, 1000L);
    }

    final boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Publishes the AirPlay and RAOP services named after serialNumber, with deviceId (the MAC
     * the device advertises) in their records, and the channels AllCast.publishService added.
     * The TXT records AllCast.setAirPlayTXTRecord and setRAOPTXTRecord gave replace the built-in
     * ones.
     */
    final void startMdnsAdvertise(String deviceId) {
        // Publishing needs the native licence, as the Bonjour start in DaemonStartThread does.
        if (!isLicensed()) {
            Logger.info("Daemon", "Not licensed, services not published");
            return;
        }
        if (deviceId == null || deviceId.equals("")) {
            deviceId = playerConfig.deviceMac;
        }
        String mac = deviceId.toUpperCase(Locale.US);
        stopRegistrations();
        byte[] airplayTxt = playerConfig.encryptionKey != null && playerConfig.keyLength > 0
                ? copy(playerConfig.encryptionKey, playerConfig.keyLength)
                : txt("deviceid=" + mac, "features=0x4A7FFFF7,0xE", "model=HappyCast3,1", "srcvers=220.68", "vv=2", "rhd=5.6.0.0");
        byte[] raopTxt = playerConfig.encryptionIv != null && playerConfig.ivLength > 0
                ? copy(playerConfig.encryptionIv, playerConfig.ivLength)
                : txt("txtvers=1", "ch=2", "cn=0,1,2,3", "da=true", "et=0,3,5", "ft=0x4A7FFFF7,0xE", "md=0,1,2", "am=HappyCast3,1",
                        "sf=0x4", "tp=UDP", "vn=65537", "vs=220.68", "vv=2", "sr=44100", "ss=16", "pw=false");
        String name = serialNumber == null || serialNumber.equals("") ? playerConfig.deviceName : serialNumber;
        airplayMdns = new MdnsRegistrar(this, new TXTRecord(airplayTxt), name, "_airplay._tcp", "", null, playerConfig.airplayPort);
        secondaryMdns = new MdnsRegistrar(this, new TXTRecord(raopTxt), mac.replace(":", "") + "@" + name, "_raop._tcp", "",
                null, playerConfig.raopPort);
        for (int i = 0; i < 10; i++) {
            SessionInfo slot = playerConfig.slots[i];
            if (playerConfig.slotUsed[i] && slot != null) {
                mdnsRegistrars[i] = new MdnsRegistrar(this, new TXTRecord(slot.data), slot.name, slot.sessionId, "", slot.address, slot.port);
                slot.published = true;
            }
        }
        lastMdnsTime = System.currentTimeMillis();
    }

    private boolean isLicensed() {
        try {
            return jdns != null && jdns.getFun1() > 0;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    private void stopRegistrations() {
        if (airplayMdns != null) {
            airplayMdns.stopRegistration();
            airplayMdns = null;
        }
        if (secondaryMdns != null) {
            secondaryMdns.stopRegistration();
            secondaryMdns = null;
        }
        if (tertiaryMdns != null) {
            tertiaryMdns.stopRegistration();
            tertiaryMdns = null;
        }
        for (int i = 0; i < mdnsRegistrars.length; i++) {
            if (mdnsRegistrars[i] != null) {
                mdnsRegistrars[i].stopRegistration();
                mdnsRegistrars[i] = null;
                if (playerConfig.slots[i] != null) {
                    playerConfig.slots[i].published = false;
                }
            }
        }
    }

    private static byte[] copy(byte[] bytes, int length) {
        byte[] out = new byte[Math.min(length, bytes.length)];
        System.arraycopy(bytes, 0, out, 0, out.length);
        return out;
    }

    // A DNS TXT record: each entry preceded by its length byte.
    private static byte[] txt(String... entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String entry : entries) {
            byte[] bytes = entry.getBytes();
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * Starts the mDNS responder and publishing (ServiceHandler message 37), then loads the
     * licence's feature words (message 41).
     */
    final void registerBonjour() {
        serverHandler.sendEmptyMessage(37);
        serverHandler.sendEmptyMessage(41);
    }

    final boolean checkNetwork() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A configuration for the network ssid: type 1 open, 2 WEP, 3 WPA.
     */
    final WifiConfiguration buildWifiConfiguration(WifiManager manager, String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    /**
     * The manifest meta-data value as a string, or "allcast" when it is missing.
     */
    final String getMetaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null && info.metaData.get(key) != null) {
                return info.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "allcast";
    }

    final String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    final int getUid() {
        return getApplicationInfo().uid;
    }

    /**
     * Names of the files in dir ending in "." + ext.
     */
    final ArrayList<String> getfile(String dir, String ext) {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith("." + ext)) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    /**
     * Downloads the receiver app the small window offered, with the progress dialog, and opens the
     * installer.
     */
    final void downloadAndInstallApk(String url) {
        downloadAndInstall(url);
    }

    /**
     * Downloads the full receiver app the prompt offered, with the progress dialog, and opens the
     * installer.
     */
    final void downloadAndInstallTvApk(String url) {
        downloadAndInstall(url);
    }

    private void downloadAndInstall(String url) {
        if (downloading || url == null || url.equals("")) {
            return;
        }
        downloading = true;
        downloadCancelled = false;
        apkDownloadBusy = true;
        bytesDone = 0;
        bytesTotal = 0;
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if (!fileName.endsWith(".apk")) {
            fileName = fileName + ".apk";
        }
        File apk = new File(filesDir, fileName);
        appVersionText = apk.getAbsolutePath();
        downloadHandler.sendEmptyMessage(3);
        HttpURLConnection conn = null;
        FileOutputStream out = null;
        boolean done = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            bytesTotal = conn.getContentLength();
            InputStream in = conn.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int n;
            while (!downloadCancelled && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                bytesDone += n;
                downloadedSize = String.format(Locale.US, "%.1fM/%.1fM", bytesDone / 1048576.0, Math.max(bytesTotal, 0) / 1048576.0);
                downloadHandler.sendEmptyMessage(0);
            }
            in.close();
            done = !downloadCancelled;
        } catch (IOException e) {
            Logger.warn("Daemon", "download failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        apkDownloadBusy = false;
        if (!done) {
            downloadHandler.sendEmptyMessage(downloadCancelled ? 2 : 4);
            apk.delete();
            return;
        }
        downloadHandler.sendEmptyMessage(1);
        PackageInfo info = getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        apkName = info != null ? info.packageName : "";
        apk.setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            Logger.warn("Daemon", "no installer: " + e);
        }
    }

    /**
     * Stops a running download; the progress dialog closes through DialogHandler message 2.
     */
    final void downloadcanceled(boolean cancelled) {
        downloadCancelled = cancelled;
    }

    /**
     * The download progress dialog (DialogHandler message 3): a text and a bar DialogHandler
     * updates.
     */
    final void showDownloadDialog() {
        Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.type = Build.VERSION.SDK_INT > 21 ? 2005 : 2002;
        dialog.getWindow().setAttributes(params);
        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        int pad = CornerDialog.dpToPx(appContext, 20);
        layout.setPadding(pad, pad, pad, pad);
        progressText = new TextView(appContext);
        progressText.setTextColor(Color.WHITE);
        progressText.setText(downloadedSize);
        layout.addView(progressText);
        progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(CornerDialog.dpToPx(appContext, 360),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setOnCancelListener(new ServiceCancelListener(this));
        downloadView = layout;
        progressDialog = dialog;
        try {
            dialog.show();
        } catch (RuntimeException e) {
            Logger.warn("Daemon", "progress dialog not shown: " + e);
        }
    }

    /**
     * Fetches the ad switches of this channel (AdControlTask).
     */
    final void startUpdateCheck() {
        new Thread(new AdControlTask(this)).start();
    }

    /**
     * Starts the watchdog after half a second (DelayedRestartTask).
     */
    final void startDownloadThread() {
        new Thread(new DelayedRestartTask(this)).start();
    }

    /**
     * Schedules the watchdog tick every 30 s (WatchdogTask): companion client and stale apk files.
     */
    final void watchdog() {
        synchronized (lock) {
            if (watchdogTimer == null && !destroyed) {
                watchdogTimer = new Timer("DaemonWatchdog", true);
                watchdogTimer.schedule(new WatchdogTask(this), 30000L, 30000L);
            }
        }
    }
}
