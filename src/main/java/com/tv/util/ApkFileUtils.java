/*
 * Builds the cache location for a downloaded upgrade APK and computes MD5 hex digests of files,
 * streams and strings. getApkCachePath names the file after the MD5 of the download URL, so the
 * same URL always maps to the same file name. It also creates the upgrade_apk folder under the app
 * cache dir on first use. There are two hex encoders: bytesToHex pads Integer.toHexString output,
 * while digestToHex and byteToHex look digits up in HEX_DIGITS. Both produce lowercase output with
 * two characters per byte.
 */
package com.tv.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import com.youku.util.log.Logger;

/**
 * 用来存放和升级apk相关的工具方法
 *
 */
public class ApkFileUtils {

    public static final String TAG = ApkFileUtils.class.getSimpleName();

    /**
     * 获取apk的保存路径
     * @param context
     * @param apkUrl
     * @return
     */
    public static String getApkCachePath(Context context, String apkUrl) {
        String apkCachePath = null;
        String apkFileName = getApkFileName(apkUrl);
        // Returns null for an empty URL, a URL whose MD5 could not be computed, or a null context.
        if (TextUtils.isEmpty(apkFileName) || context == null) {
            return apkCachePath;
        }
        File apkFile = new File(context.getCacheDir() + File.separator + "upgrade_apk");
        if(!apkFile.exists()){
            // mkdir creates only the last folder, which works because getCacheDir already exists.
            // The chmod runs only on this first creation; if it fails, the failure is logged and
            // the path is still returned.
            boolean isMkdirs = apkFile.mkdir();
            if(!isMkdirs){
                Logger.e(TAG, "Unable to create cache dir : " + apkFile.getPath());
                return apkCachePath;
            }else{
                try {
                    grantFilePermission(apkFile);
                    Logger.d(TAG, "grant apkfile : " + apkFile.getAbsolutePath());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.e(TAG, "grant apkfile exception!!!");
                }
            }
        }
        apkCachePath = apkFile.getAbsolutePath() + File.separator + apkFileName;
        return apkCachePath;
    }

    /**
     * 返回apk url对应的文件名
     * @param apkUrl
     * @return
     */
    public static String getApkFileName(String apkUrl){
        if(TextUtils.isEmpty(apkUrl)){
            return null;
        }
        // The URL is trimmed before hashing, so "a.apk " and "a.apk" give the same name: the fixed
        // prefix, 32 hex characters of MD5, then ".apk".
        return "CIBN_APK_" + getStringMd5(apkUrl.trim()) + ".apk";
    }

    public static void grantFilePermission(File file) throws IOException {
        // Runtime.exec starts chmod as a separate process and returns without waiting for it to
        // finish.
        String cmdStr = "chmod 755 " + file.getAbsolutePath();
        Runtime.getRuntime().exec(cmdStr);
    }

    public static String getFileMd5(File file) {
        // Returns "" for a null file or one that cannot be opened; otherwise getStreamMd5 reads
        // the file and closes it.
        String ret = "";
        if (null == file) {
            return ret;
        }
        try {
            ret = getStreamMd5(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getStreamMd5(InputStream inputStream) {
        String ret = "";
        if (null == inputStream) {
            return ret;
        }
        try {
            byte[] buffer = new byte[1024];
            int numRead = 0;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // numRead starts at 0 so the loop runs at least once. It stops when read returns -1 at
            // end of stream, and a read of 0 bytes adds nothing to the digest.
            while ((numRead) != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    messageDigest.update(buffer, 0, numRead);
            }
            ret = bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in every case, including after a read error, which leaves ret
            // as "".
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static String bytesToHex(byte[] bytes) {
        if (null == bytes) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String temp = null;
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte into 0..255, e.g. -1 becomes 255, giving
            // "ff". A value below 16, such as 10, gives "a" and is padded to "0a".
            temp = Integer.toHexString(b & 0xFF);
            while (temp.length() < 2)
                temp = "0" + temp;
            builder.append(temp);
        }
        return builder.toString();
    }

    /** 十六进制下数字到字符的映射数组 */
    private final static String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * 计算inputString的MD5
     */
    public static String getStringMd5(String inputString) {
        String ret = null;
        try {
            // getBytes uses the platform default charset. A null input throws inside the try, and
            // the method then returns null.
            ret = new String(inputString);
            ret = digestToHex(MessageDigest.getInstance("MD5").digest(ret.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 把字节数组转换成16进制字符串
     * @param bytes
     * @return
     */
    private static String digestToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(byteToHex(bytes[i]));
        }

        return buffer.toString();
    }

    /**
     * 字节转换成16进制字符
     * @param bt
     * @return
     */
    private static String byteToHex(byte bt) {
        // Adding 256 maps a signed byte to 0..255, e.g. -1 → 255 → d1 15, d2 15 → "ff", and 10 →
        // d1 0, d2 10 → "0a".
        int n = bt;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }
}
