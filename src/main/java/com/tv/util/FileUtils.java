/*
 * Groups file helpers for downloading and installing APKs: a version check against the installed
 * package, MD5 digests, choice of a cache directory, and preparing a download path with cleanup of
 * stale files. It also extracts the first entry of a zip, deletes files and folders, looks up free
 * space and shows a custom toast. getThirdApkDownloadPath builds on getDownloadDir, which builds
 * on getAvailableCacheDir; that method prefers external storage and falls back to the internal
 * cache. Most helpers log or print failures and return null, "", 0 or false rather than throw.
 * unzipFirstEntry differs and rethrows IOException.
 */
package com.tv.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tv.BaseApplication;
import com.tv.app.R;
import com.youku.util.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private static final String TAG = FileUtils.class.getName();

    private static final String DOWNLOAD_DIRNAME = "download_apk";

    /**
     * Returns true when the package is not installed or is installed with a lower versionCode.
     * Returns false when PackageManager is unavailable.
     */
    public static boolean checkNeedUpdate(Context context, String pkg, int versionCode) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Logger.e(TAG,"checkNeedUpdate: get PackageManager failed");
            return false;
        }
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG,"CheckNeedUpdate: Package is not installed: " + pkg);
            return true;
        }

        return isOlderVersion(info, versionCode);
    }

    public static boolean isOlderVersion(PackageInfo info, int versionCode) {
        // Uses a strict comparison: installed 5 against required 6 counts as older, 6 against 6
        // does not. A null info counts as not older.
        return info != null && info.versionCode < versionCode;
    }

    /**
     * Returns "" for a null file or one that cannot be opened; otherwise returns the lowercase MD5
     * hex produced by getStreamMd5.
     */
    public static String getFileMd5(File file) {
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
            // Reads 1024 bytes at a time until read returns -1. The stream is always closed in
            // finally, and any failure yields "".
            while ((numRead) != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    messageDigest.update(buffer, 0, numRead);
            }
            ret = bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
            // -1 masks to 255 and gives "ff"; 10 gives "a", which is padded to "0a".
            temp = Integer.toHexString(b & 0xFF);
            while (temp.length() < 2)
                temp = "0" + temp;
            builder.append(temp);
        }
        return builder.toString();
    }

    /**
     * 获取第三方apk的下载路径
     *
     * @param context
     * @param apkUrl
     * @return
     */
    public static String getThirdApkDownloadPath(Context context, String apkUrl) {
        String apkPath = null;
        String fileName = apkUrl.substring(apkUrl.lastIndexOf(File.separator) + 1, apkUrl.length());
        File downloadDir = getDownloadDir(context);
        if (downloadDir != null && (downloadDir.exists() || downloadDir.mkdirs())) {
            try {
                // If the chmod throws, the method returns null instead of a path.
                FileUtils.grantFilePermission(downloadDir);
            } catch (Exception e) {
                Logger.w(TAG, "getThirdApkDownloadPath grant dir error: " + e.getMessage());
                return apkPath;
            }

            File apk = new File(downloadDir, fileName);

            // Any other entry in the folder last modified more than 24 hours ago is removed, while
            // the target APK is kept whatever its age.
            File[] list = downloadDir.listFiles();
            long current = System.currentTimeMillis();
            for (File file : list) {
                if (file.equals(apk)) {
                    continue;
                }
                long last = current - file.lastModified();
                if (last > 24 * 3600 * 1000l) {
                    if (file.isFile()) {
                        deleteFile(file);
                    } else if (file.isDirectory()) {
                        deleteRecursively(file);
                    }
                }
            }
            apkPath = apk.getAbsolutePath();
        }
        return apkPath;
    }

    public static File getDownloadDir(Context context) {
        File dir = FileUtils.getAvailableCacheDir(context);
        // Appends download_apk to the chosen cache dir. A failed mkdirs is not reported here;
        // getThirdApkDownloadPath checks exists() again before use.
        dir = new File(dir.getAbsolutePath() + (File.separator) + DOWNLOAD_DIRNAME);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取Cache目录
     *
     * @param context
     * @return
     */
    public static File getAvailableCacheDir(Context context) {
        File appCacheDir = null;

        // External storage is used only when it is mounted and WRITE_EXTERNAL_STORAGE is granted.
        // Otherwise, or if the external folder cannot be made, the internal cache dir is used.
        // Null is returned only if that also fails.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }

        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            Logger.w(TAG, "Can't define system cache directory! The app should be re-installed.");
        }
        return appCacheDir;
    }

    /**
     * Returns application cache directory
     */
    private static File getExternalCacheDir(Context context) {
        // Builds the path <external storage>/Android/data/<package name>/cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Logger.w(TAG, "Unable to create external cache directory");
                return null;
            }
            try {
                // The empty .nomedia file marks the folder so Android's media scanner skips it. It
                // is made only when the folder is first created, and a failure is only logged.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Logger.i(TAG,"Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    public static boolean hasStoragePermission(Context context) {
        // checkCallingOrSelfPermission also counts a permission held by a process making an IPC
        // call into this one.
        return context
                .checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void grantFilePermission(File file) throws IOException {
        String cmdStr = "chmod 755 " + file.getAbsolutePath();
        Runtime.getRuntime().exec(cmdStr);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disconnectQuietly(HttpURLConnection connection) {
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts just the first entry of the archive into outputDir and returns its path. Returns
     * null when the archive is empty or the entry would land outside outputDir. Creates outputDir
     * and the entry's parent folders as needed. IOExceptions are printed and rethrown, and the
     * inner finally closes the ZipFile in every case.
     */
    public static String unzipFirstEntry(File zipFile, String outputDir) throws IOException {
        String outFilePath = null;
        try {
            File outDir = new File(outputDir);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            ZipFile zipfile = new ZipFile(zipFile);
            try {
            Enumeration<? extends ZipEntry> e = zipfile.entries();
            if (!e.hasMoreElements()) {
                return null;
            }

            ZipEntry ze2 = e.nextElement();

            outFilePath = outputDir + File.separator + ze2.getName();
            outFilePath = new String(outFilePath.getBytes("UTF-8"), "UTF-8");

            File outFile = new File(outFilePath);
            // Entry names can contain "../". For example, "../x.apk" resolves above outputDir,
            // fails this check, and nothing is written.
            if (!isInsideDir(new File(outputDir + File.separator), outFile)) {
                Logger.w(TAG, "unzipFirstEntry: entry outside output dir: " + ze2.getName());
                return null;
            }
            InputStream ins = zipfile.getInputStream(ze2);
            if (!outFile.exists()) {
                File file = outFile.getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
                outFile.createNewFile();
            }

            // FileOutputStream truncates an existing file, so an older copy at that path is
            // overwritten.
            OutputStream outstream = new FileOutputStream(outFile);
            byte[] buf1 = new byte[1024];
            int len;
            // read returns -1 at end of stream, and copying stops at any value that is not above
            // 0.
            while ((len = ins.read(buf1)) > 0) {
                outstream.write(buf1, 0, len);
            }

            ins.close();
            outstream.close();
            return outFilePath;
            } finally {
                zipfile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator keeps a sibling with a longer name from matching; e.g. /data/out
        // must not accept /data/outside/x.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        // Canonical paths resolve ".." segments and symbolic links before the prefix test.
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Does nothing for a null or missing file; a delete that fails is not reported.
     */
    public static void deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Logger.w(TAG, "delete file fail: " + e.getMessage());
        }
    }

    /**
     * Deletes everything inside the directory depth first, but leaves the directory itself in
     * place. Returns false if any entry could not be deleted, and true for a null or missing
     * directory.
     */
    public static boolean deleteRecursively(File directory) {
        boolean success = true;
        if (directory == null || !directory.exists()) {
            return success;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are removed first because File.delete fails on a directory that is
                    // not empty.
                    success &= deleteRecursively(file);
                }
                if (!file.delete()) {
                    Logger.w(TAG, "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }

    public static long getAvailableSpace(String path) {
        long blocks = 0;
        long blockSize = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                grantFilePermission(file);//防止u盘权限
                StatFs fs = new StatFs(path);
                blocks = fs.getAvailableBlocks();
                blockSize = fs.getBlockSize();
            } catch (Throwable e) {
            }
        }
        // Returns 0 for an empty path or any failure. Otherwise the result is available blocks
        // times block size, e.g. 1000 blocks of 4096 bytes give 4,096,000.
        return blocks * blockSize;
    }

    public static void showToast(String msg, int length) {
        try {
            // Inflates the custom toast layout with the application context, so no Activity is
            // needed. length goes to setDuration, and the toast is centred and offset 220 pixels
            // vertically. Any error is only logged.
            LayoutInflater inflater = LayoutInflater.from(BaseApplication.appContext);
            View layout = inflater.inflate(R.layout.youku_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.toastText);
            text.setText(msg);
            Toast toast = new Toast(BaseApplication.appContext);
            toast.setDuration(length);
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 220);
            toast.show();
        } catch (Throwable e) {
            Logger.e(TAG, "show toast error : " + e.getMessage());
        }
    }
}
