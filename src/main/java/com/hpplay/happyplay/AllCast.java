/*
 * Exposes a control and settings API on top of the object returned by PlayerConfig.getInstance()
 * and the app's default SharedPreferences. Setters write a preference key with a synchronous
 * commit, assign a PlayerConfig field, or do both. Services are started and stopped through
 * broadcast intents or startService/stopService rather than direct calls. Most methods check
 * mContext first and return a sentinel such as false, -1, -2, null or nothing when it is null. The
 * constructors pass the context and callback handlers into PlayerConfig and clear its ten slotUsed
 * flags, which publishService then sets per channel.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AllCast {
    /**
     * Holds the object from PlayerConfig.getInstance(); nearly every getter and setter below reads
     * or writes its fields directly.
     */
    private PlayerConfig mPlaybackService;
    /**
     * The guarded methods below test this for null before doing anything, so a null context passed
     * to a constructor turns them into sentinel returns.
     */
    Context mContext;

    /**
     * Both constructors clear slotUsed entries 0 to 9, so constructing again marks any earlier
     * publishService registrations on that PlayerConfig as unused; this form leaves raopHandler
     * and slideShowHandler as they were.
     */
    public AllCast(Context context, iControl controlHandler) {
        this.mContext = context;
        mPlaybackService = PlayerConfig.getInstance();
        mPlaybackService.controlHandler = controlHandler;
        for (int i = 0; i < 10; i++) {
            mPlaybackService.slotUsed[i] = false;
        }
        mPlaybackService.context = this.mContext;
    }

    /**
     * Also stores the RAOP and slide-show handlers, which the shorter constructor does not touch.
     */
    public AllCast(Context context, iControl controlHandler, iRAOP raopHandler, iSlideShow slideShowHandler) {
        this.mContext = context;
        mPlaybackService = PlayerConfig.getInstance();
        mPlaybackService.controlHandler = controlHandler;
        mPlaybackService.raopHandler = raopHandler;
        mPlaybackService.slideShowHandler = slideShowHandler;
        for (int i = 0; i < 10; i++) {
            mPlaybackService.slotUsed[i] = false;
        }
        mPlaybackService.context = this.mContext;
    }

    public boolean startAirPlayService() {
        if (null == mContext) return false;
        // The package name is joined to the suffix with no separator, so package "a.b" gives
        // "a.bcom.hpplaysdk.jmdns.START"; a true return only means the broadcast was sent.
        Intent innent = new Intent(mContext.getPackageName() + "com.hpplaysdk.jmdns.START");
        mContext.sendBroadcast(innent);
        return true;
    }

    public boolean stopAirPlayService() {
        if (null == mContext) return false;
        Intent intent = new Intent(mContext.getPackageName() + "com.hpplaysdk.jmdns.STOP");
        mContext.sendBroadcast(intent);
        return true;
    }

    public boolean isAirPlayRuning() {
        if (null == mContext) return false;
        // Running state is taken from PlayerConfig.isWifiConnected rather than from asking the
        // service.
        return mPlaybackService.isWifiConnected;
    }

    public int getAirPlayPort() {
        // Returns -1 without a context, -2 while isWifiConnected is false, and otherwise the
        // stored airplayPort.
        if (null == mContext) return -1;
        if (mPlaybackService.isWifiConnected)
            return mPlaybackService.airplayPort;
        else
            return -2;
    }

    public boolean setAirPlaySwitch(boolean switchStauts) {
        if (null == mContext) return false;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("happyplay_is_enable_airplay", switchStauts);
        // commit() writes synchronously, but its result is not checked, so true here and in the
        // other preference setters only means a context was present.
        editor.commit();
        return true;
    }

    public boolean setAirPlayPassword(String password) {
        if (null == mContext) return false;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString("happyplay_airplay_password", password);
        editor.commit();
        return true;
    }

    public boolean getDisplayFrameRateSwitch() {
        if (null == mContext) return false;
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("happyplay_is_show_fps", false);
    }

    public String getAirPlayPassword() {
        if (null == mContext) return "";
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("happyplay_airplay_password", "");
    }

    public boolean startDMRService() {
        if (null == mContext) return false;
        // Unlike the AirPlay actions, the DLNA render actions are fixed strings with no package
        // prefix.
        Intent intent = new Intent("com.hpplaysdk.happyplay.DLNA_RENDER_START");
        mContext.sendBroadcast(intent);
        return true;
    }

    public boolean stopDMRService() {
        if (null == mContext) return false;
        Intent intent = new Intent("com.hpplaysdk.happyplay.DLNA_RENDER_STOP");
        mContext.sendBroadcast(intent);
        return true;
    }

    public boolean isDMRRuning() {
        if (null == mContext) return false;
        return mPlaybackService.dlnaRunning;
    }

    public boolean setDMRSwitch(boolean switchStauts) {
        if (null == mContext) return false;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("happyplay_is_enable_dlna", switchStauts);
        editor.commit();
        return true;
    }

    public boolean isRaopRuning() {
        if (null == mContext) return false;
        return mPlaybackService.raopRunning;
    }

    public int getRaopPort() {
        if (null == mContext) return -1;
        // Same sentinel scheme as getAirPlayPort but keyed on raopRunning: -1 without a context,
        // -2 when not running.
        if (mPlaybackService.raopRunning)
            return mPlaybackService.raopPort;
        else
            return -2;
    }

    public boolean setRAOPTXTRecord(byte[] tXTRecord, int length) {
        if (null == mContext) return false;
        // The array reference is stored in encryptionIv and length is narrowed to short, so values
        // above 32767 wrap, for example 40000 becomes -25536.
        mPlaybackService.encryptionIv = tXTRecord;
        mPlaybackService.ivLength = (short) length;
        return true;
    }

    public boolean setAirPlayTXTRecord(byte[] tXTRecord, int length) {
        if (null == mContext) return false;
        // Same storage rule as setRAOPTXTRecord, into encryptionKey and keyLength.
        mPlaybackService.encryptionKey = tXTRecord;
        mPlaybackService.keyLength = (short) length;
        return true;
    }

    public int publishService(int channel, String type, String name, String proto, short port,
                              short priority, byte[] data) {
        if (null == mContext) return -2;
        // Only channels 0 to 8 are accepted, though slotUsed is cleared for ten entries in
        // the constructors; out of range returns -1, a null context -2.
        if (channel < 0 || channel > 8) return -1;
        // type goes into sessionId and proto into address; the slot is replaced outright, so
        // publishing the same channel twice keeps only the latest record.
        SessionInfo session = new SessionInfo();
        session.sessionId = type;
        session.name = name;
        session.address = proto;
        session.port = port;
        session.data = data;
        mPlaybackService.slots[channel] = session;
        mPlaybackService.slotUsed[channel] = true;
        // The slot is filled and flagged before the broadcast goes out; channel 3, for example, is
        // stored in slots[3] and announced with INDEX 4.
        Intent intent = new Intent("com.hpplaysdk.jmdns.REPUBLSH");
        Bundle bundle = new Bundle();
        // the receiver counts channels from 1
        bundle.putInt("INDEX", channel + 1);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
        return 0;
    }

    public void removeService(int channel) {
        if (null == mContext) return;
        // Out-of-range channels are silently ignored; unlike publishService, this leaves
        // slots and slotUsed unchanged.
        if (channel < 0 || channel > 8) return;
        // Removal sends the same 1-based INDEX as publishing, so channel 0 is sent as 1.
        Intent intent = new Intent("com.hpplaysdk.jmdns.REOVE");
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", channel + 1);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    public boolean setNoTCPDelay(boolean enable) {
        if (null == mContext) return false;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("happyplay_notcpdelay", enable);
        editor.commit();
        // Besides the preference, the flag is copied into PlayerConfig.isRotated.
        mPlaybackService.isRotated = enable;
        return true;
    }

    public boolean setSlideShowFeatures(String path) {
        if (null == mContext) return false;
        // The path is stored as given, without any check that it exists or is non-null.
        mPlaybackService.cachePath = path;
        return true;
    }

    public boolean setSyncToDevice(boolean enable) {
        if (null == mContext) return false;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("happyplay_enable_sync_to_device", enable);
        editor.commit();
        return true;
    }

    public boolean setOnlyHisiSemi(boolean recovery) {
        if (null == mContext) return false;
        // Only sets PlayerConfig.isScreenOn; nothing is persisted.
        mPlaybackService.isScreenOn = recovery;
        return true;
    }

    public boolean setDisplayFrameRateSwitch(boolean displayFrameRateSwitch) {
        if (null == mContext) return false;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("happyplay_is_show_fps", displayFrameRateSwitch);
        editor.commit();
        // Persisted and also copied to showFps; getDisplayFrameRateSwitch reads only the
        // preference, with a default of false.
        mPlaybackService.showFps = displayFrameRateSwitch;
        return true;
    }

    public boolean setMirrorResolution(String resolution) {
        if (null == mContext) return false;
        // Splits on a literal "*", escaped because split takes a regex: "1920*1080" stores width
        // 1920 and height 1080, "1920x1080" yields one part and returns false, and a non-numeric
        // part throws NumberFormatException from Integer.valueOf.
        String[] resolutions = resolution.split("\\*");
        if (resolutions.length != 2) return false;
        int width = Integer.valueOf(resolutions[0]);
        int height = Integer.valueOf(resolutions[1]);

        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt("mirror_resolution_width", width);
        editor.putInt("mirror_resolution_height", height);
        editor.commit();
        return true;
    }

    public boolean setMirrorDisplayMode(int mode) {
        if (null == mContext) return false;
        SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Maps the 1-based mode to a 0-based index in 0..2: 2 stores 1 and 3 stores 2, 0 or 1
        // store 0, and 4 or more become 3 or more and reset to 0.
        if (mode - 1 < 0) {
            mode = 0;
        } else {
            mode = mode - 1;
        }
        if (mode > 2) mode = 0;
        Editor editor = mprefs.edit();
        editor.putInt("mirror_display_mode_index", mode);
        editor.commit();
        // The change broadcast is sent only while mirrorActive is set; otherwise the index is just
        // saved.
        if (mPlaybackService.mirrorActive) {
            Intent intent = new Intent("com.hpplaysdk.happyplay.MIRROR_DISPLAYMODE_CHANGED");
            mContext.sendBroadcast(intent);
        }
        return true;
    }

    public String getLowDeviceName(String name) {
        if (null == mContext) return null;
        // Returns whatever GetFun50 of the JDNS instance for this context produces, or null
        // without a context.
        return JDNS.getInstanceWithContext(mContext).GetFun50(name);
    }

    public boolean setScreenCodeAuthorizedMode(boolean switchStauts) {
        if (null == mContext) return false;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("happyplay_use_screenpassword", switchStauts);
        editor.commit();
        return true;
    }

    public boolean getScreenCodeAuthorizedMode() {
        if (null == mContext) return false;
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("happyplay_use_screenpassword", false);
    }

    // Some device models cannot mirror at 1280*1080, so they fall back to 1280*720
    private String xinPianGuoLv(String mirror1080pmod) {
        String sdkversion = Build.MODEL;
        Log.e("", "Build.MODEL = " + Build.MODEL);
        // Only a MODEL containing "amlogic" or equal to one of three exact names triggers the
        // rewrite, and only the exact value "1280*1080" is changed; null and every other value
        // pass through unchanged.
        if ((sdkversion.contains("amlogic") || sdkversion.equals("n200") || sdkversion.equals("i71S") || sdkversion.equals("Q+")) && mirror1080pmod != null) {
            if (mirror1080pmod.equals("1280*1080")) {
                mirror1080pmod = "1280*720";
            }
        }
        return mirror1080pmod;
    }

    public boolean setDeviceName(String deviceName) {
        if (null == mContext) return false;
        // A null name returns false and leaves deviceName and the preferences untouched.
        if (deviceName != null) {
            mPlaybackService.deviceName = deviceName;
            Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    mContext).edit();

            // Index 5 is written alongside the custom name; the two-argument overload writes 0
            // instead when shouldChangePreference is false.
            editor.putInt("happyplay_name_preference_index", 5);
            editor.putString("happyplay_name_custom", deviceName);
            editor.commit();
            return true;
        }
        return false;
    }

    public boolean setDeviceName(String deviceName, boolean shouldChangePreference) {
        if (null == mContext) return false;
        if (deviceName != null) {
            mPlaybackService.deviceName = deviceName;
            Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            if (shouldChangePreference) {
                editor.putInt("happyplay_name_preference_index", 5);
            } else {
                editor.putInt("happyplay_name_preference_index", 0);
            }
            editor.putString("happyplay_name_custom", deviceName);
            editor.commit();
            return true;
        }
        return false;
    }

    public boolean GetAirPlayVideoEnable() {
        // No context check here; the field is read even when mContext is null.
        return mPlaybackService.isVsync;
    }

    public void SetAirPlayVideoEnable(boolean isVsync) {
        mPlaybackService.isVsync = isVsync;
    }

    public void setRandNum(boolean isRandNum) {
        // Only assigns isFullscreen.
        mPlaybackService.isFullscreen = isRandNum;
    }

    public int getmplayactiontype() {
        return mPlaybackService.adTypeFlags;
    }

    public int getmplaypostionflag() {
        return mPlaybackService.adFlags;
    }

    public String getVideoPlayUrl() {
        return mPlaybackService.playUrl;
    }

    public String getVideoPlayStartTime() {
        return mPlaybackService.dmText;
    }

    public int getAuthorizationId() {
        // Returns 0 without a context, otherwise PlayerConfig.networkType.
        if (null == mContext) return 0;
        return mPlaybackService.networkType;
    }

    public boolean setLeLinkSwitch(boolean switchStauts) {
        if (null == mContext) return false;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("happyplay_is_enable_lelink", switchStauts);
        editor.commit();
        return true;
    }

    public void startDaemonService() {
        if (null == mContext) return;
        Intent intent = new Intent();
        // daemonService is always started; the RestartServiceRunnable thread is added only when
        // AppConfig.channel is non-empty.
        intent.setClass(mContext, daemonService.class);
        mContext.startService(intent);
        if (!AppConfig.channel.equals("")) {
            Thread thread = new Thread(new RestartServiceRunnable(this));
            thread.start();
        }
    }

    public void stopDaemonService() {
        if (null == mContext) return;
        // Mirrors startDaemonService: SdkServiceForRestart is stopped only for a non-empty
        // channel, then daemonService is stopped in every case.
        if (!AppConfig.channel.equals("")) {
            Intent intent = new Intent();
            intent.setClass(mContext, SdkServiceForRestart.class);
            mContext.stopService(intent);
        }
        Intent intent = new Intent();
        intent.setClass(mContext, daemonService.class);
        mContext.stopService(intent);
    }

    public boolean changeDeviceName(String newName, boolean isdlna) {
        if (mContext != null && newName != null) {
            mPlaybackService.deviceName = newName;
            Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

            // isdlna chooses index 5 when true and 0 when false, the same choice setDeviceName
            // makes from its flag.
            if (isdlna) {
                editor.putInt("happyplay_name_preference_index", 5);
            } else {
                editor.putInt("happyplay_name_preference_index", 0);
            }
            editor.putString("happyplay_name_custom", newName);
            editor.commit();
            // Unlike setDeviceName, this also broadcasts a change action prefixed with the
            // application context's package name.
            Intent intent = new Intent(mContext.getApplicationContext().getPackageName() + "com.hpplaysdk.devicename.CHANGED");
            mContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    public boolean changeDeviceName(String newName) {
        if (mContext != null && newName != null) {
            mPlaybackService.deviceName = newName;
            Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

            editor.putInt("happyplay_name_preference_index", 5);
            editor.putString("happyplay_name_custom", newName);
            editor.commit();
            Intent intent = new Intent(mContext.getApplicationContext().getPackageName() + "com.hpplaysdk.devicename.CHANGED");
            mContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    public boolean isMirrorSupported() {
        boolean supported = false;
        // If the file cannot be opened, the exception is swallowed, is stays null, and only the
        // codec-list fallback decides.
        File f1 = new File("/system/etc/media_codecs.xml");
        FileInputStream is = null;
        try {
            is = new FileInputStream(f1);
        } catch (Exception e) {
        }
        if (is != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // getName() is null for non-tag events, but it is only compared under
                    // START_TAG.
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("MediaCodec".equals(name)) {
                                // The first attribute of each MediaCodec tag is taken as the codec
                                // name; any name starting with "OMX." but not "OMX.google." marks
                                // support, and parse errors are swallowed, keeping whatever was
                                // found so far.
                                String type = parser.getAttributeValue(0);
                                if (type.startsWith("OMX.") && !type.startsWith("OMX.google.")) {
                                    supported = true;
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
            }
        }

        // When the XML gave no match, the platform codec list is asked instead.
        if (!supported) {
            supported = isMirrorSupported1();
        }
        return supported;
    }

    public boolean isMirrorSupported1() {
        boolean supported = false;
        // API 21 and up use MediaCodecList(ALL_CODECS), API 16 to 20 use getCodecCount and
        // getCodecInfoAt, and anything older returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
            for (MediaCodecInfo codecInfo : codecInfos) {
                if (codecInfo.isEncoder()) {
                    continue;
                }
                // A decoder whose name does not start with "OMX.google." and that lists
                // "video/avc" counts; the loop stops at the first such codec.
                if (!codecInfo.getName().startsWith("OMX.google.")) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (int j = 0; j < types.length; j++) {
                        if (types[j].equals("video/avc")) {
                            supported = true;
                        }
                    }
                }
                if (supported) break;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    // A NoClassDefFoundError from the codec-list classes is caught and leaves
                    // supported false.
                    int count = MediaCodecList.getCodecCount();
                    for (int i = 0; i < count; i++) {
                        MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                        if (codecInfo.isEncoder()) {
                            continue;
                        }
                        if (!codecInfo.getName().startsWith("OMX.google.")) {
                            String[] types = codecInfo.getSupportedTypes();
                            for (int j = 0; j < types.length; j++)
                                if (types[j].equals("video/avc")) supported = true;
                        }
                        if (supported) break;
                    }


                } catch (java.lang.NoClassDefFoundError e) {
                }
            }
        }
        return supported;
    }

    public int setPublishType(boolean type) {
        if (null == mContext) return -1;
        // Only sets isMuted; returns -1 without a context and 0 otherwise, as setPcmDump does for
        // isUpdating.
        mPlaybackService.isMuted = type;
        return 0;
    }

    public int setPcmDump(boolean type) {
        if (null == mContext) return -1;
        mPlaybackService.isUpdating = type;
        return 0;
    }

    public boolean setPhotoDisplayMode(boolean mode) {
        if (null == mContext) return false;
        mPlaybackService.isKeepScreenOn = mode;
        return true;
    }

    public void SetRestartUI(boolean isShow) {
        mPlaybackService.isNetworkAvailable = isShow;
    }

    public void setOnlyoneUser(boolean isOnly) {
        mPlaybackService.isDisplayed = isOnly;
    }

    public void setAllCastType(String type) {
        if (null == mContext) return;
        if (type != null) {
            // isPinVisible becomes true only when type starts with "AllCast"; null and any other
            // value clear it.
            if (type.startsWith("AllCast")) {
                mPlaybackService.isPinVisible = true;
            } else {
                mPlaybackService.isPinVisible = false;
            }
        } else {
            mPlaybackService.isPinVisible = false;
        }
    }

    public void setShowLogo(boolean isShow) {
        if (null == mContext) return;
        mPlaybackService.showLogo = isShow;
    }

    public void setScreenCodeTimeout(int timeout) {
        if (null == mContext) return;
        // The timeout is stored unchanged in heartbeatInterval.
        mPlaybackService.heartbeatInterval = timeout;
    }

    public void setInstallChanal(String path) {
        // Stored into sessionId without a context check.
        mPlaybackService.sessionId = path;
    }

    public void setSurfaceType(String type) {
        if (null == mContext) return;
        mPlaybackService.hostIdentifier = type;
    }

    public void setShowTime(int ms) {
        if (null == mContext) return;
        mPlaybackService.logoHideDelay = ms;
    }

    // No DLNA URL is exposed; always null
    public String getDlnaurl() {
        if (null == mContext) return null;
        return null;
    }

    public void setmIsOpenAD(boolean isOpenAD) {
        // In AppConfig.mode 1 with either of two specific channel values, ads stay disabled
        // whatever isOpenAD is.
        if (1 == AppConfig.mode && (AppConfig.channel.equals("letv") || AppConfig.channel.equals("fengxing"))) {
            mPlaybackService.adEnabled = false;
        } else {
            mPlaybackService.adEnabled = isOpenAD;
        }
    }

    public String getVersion() {
        // The result is the fixed prefix, then the channel and a hyphen only when the channel is
        // non-empty, then versionName and a trailing "r".
        if (AppConfig.channel.equals("")) {
            return "CASTKIT-SDK-" + AppConfig.versionName + "r";
        } else {
            return "CASTKIT-SDK-" + AppConfig.channel + "-" + AppConfig.versionName + "r";
        }
    }

    public boolean setMaxFps(int fps) {
        if (null == mContext) return false;
        // Only 2 to 119 are accepted; 1 and 120 are rejected and leave maxFps unchanged.
        if (fps <= 1 || fps >= 120) {
            return false;
        }
        mPlaybackService.maxFps = fps;
        return true;
    }

    public boolean setPublishServiceSwith(boolean switchs) {
        if (null == mContext) return false;
        // Only assigns isVideoEnabled.
        mPlaybackService.isVideoEnabled = switchs;
        return true;
    }

    public void setAllCastDebug(boolean debug) {
        if (null == mContext) return;
        // Forwards the flag to Logger.setDebug; nothing else changes.
        Logger.setDebug(debug);
    }
}
