package com.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.tv.BaseApplication;
import com.tv.api.ServerUrls;
import com.tv.database.PlayHistory;
import com.youku.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens, the databases and the url builders: encoding, digests,
 * times, device values and the pay session message.
 */
public class CommonUtil {

    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * The text form of times in the databases and in the play history, which sorts as it reads.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    private CommonUtil() {
    }

    /**
     * UTF-8 url encoding; null gives "".
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * UTF-8 url decoding; null gives "", and text that is not validly encoded comes back as is.
     */
    public static String urlDecode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * The MD5 digest of the UTF-8 text as 32 lower-case hex digits; null is taken as "".
     */
    public static String md5Hex(String text) {
        return md5Str(text, false);
    }

    /**
     * The MD5 digest of the UTF-8 text as 32 hex digits, upper-case when asked; null is taken as
     * "".
     */
    public static String md5Str(String text, boolean upperCase) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(nullToEmpty(text).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                builder.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "md5 not available", e);
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Whether the array holds an element equal to the value.
     */
    public static boolean arrayContains(String value, String[] array) {
        if (value == null || array == null) {
            return false;
        }
        for (String item : array) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the visibility only when it differs, so an unchanged view is not laid out again. A null
     * view is skipped.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPhoneNumber(String number) {
        return number != null && PHONE_NUMBER.matcher(number.trim()).matches();
    }

    /**
     * The local time now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String currentDateTime() {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(new Date());
    }

    /**
     * A time in seconds as local "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTimestamp(long seconds) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(new Date(seconds * 1000L));
    }

    /**
     * A local "yyyy-MM-dd HH:mm:ss" time in seconds; empty or unreadable text gives 0.
     */
    public static long parseTimestamp(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(dateTime).getTime() / 1000L;
        } catch (ParseException e) {
            Logger.w(TAG, "unreadable time " + dateTime);
            return 0;
        }
    }

    /**
     * Formats a server time with the pattern in the local zone. Servers send seconds or
     * milliseconds; a value below 10^12 is taken as seconds.
     */
    public static String formatTime(long time, String pattern) {
        long millis = time < 1000000000000L ? time * 1000L : time;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Makes a play history row fit to store: an empty account instead of null, and lastupdate in
     * seconds, taken from playtime or from now when it is missing.
     */
    public static PlayHistory sanitizePlayHistory(PlayHistory history) {
        if (history == null) {
            return null;
        }
        if (history.accountLocally == null) {
            history.accountLocally = "";
        }
        if (history.lastupdate >= 1000000000000L) {
            // given in milliseconds
            history.lastupdate = history.lastupdate / 1000L;
        }
        if (history.lastupdate <= 0) {
            long parsed = parseTimestamp(history.getPlaytime());
            history.lastupdate = parsed > 0 ? parsed : System.currentTimeMillis() / 1000L;
        }
        return history;
    }

    /**
     * The device's Android id, or "" before the application has started or when there is none.
     */
    public static String getOpenUdid() {
        Context context = BaseApplication.appContext;
        if (context == null) {
            return "";
        }
        try {
            return nullToEmpty(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            Logger.w(TAG, "no android id: " + e);
            return "";
        }
    }

    public static String getDeviceModel() {
        return nullToEmpty(Build.MODEL);
    }

    /**
     * A new id for one pay session: 32 random hex digits. The pay result pushed back carries it
     * as its sessionid.
     */
    public static String createSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The text sent when the pay result socket opens: a JSON object with sessionid, uid, guid,
     * time (seconds) and sign, the lower-case MD5 of "sessionid|uid|guid|time".
     */
    public static String buildMobilePayRequest(String sessionId) {
        String uid = nullToEmpty(BaseApplication.uid);
        String guid = nullToEmpty(ServerUrls.guid);
        long time = System.currentTimeMillis() / 1000L;
        JSONObject request = new JSONObject();
        try {
            request.put("sessionid", nullToEmpty(sessionId));
            request.put("uid", uid);
            request.put("guid", guid);
            request.put("time", time);
            request.put("sign", md5Hex(nullToEmpty(sessionId) + "|" + uid + "|" + guid + "|" + time));
        } catch (JSONException e) {
            Logger.e(TAG, "pay request not built", e);
        }
        return request.toString();
    }
}
