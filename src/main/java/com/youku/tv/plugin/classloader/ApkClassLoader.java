/*
 * Copies the armeabi-v7a native libraries out of a plugin APK into a "raw" subfolder of a cache
 * directory. It then builds a DexClassLoader over the APK, with the cache directory for optimized
 * dex and, as the native library path, the raw folder or a device-specific path. loadClass builds
 * the loader on first use, so calling createBaseDexClassLoader first is optional. When APK
 * verification, entry reading or loader creation fails, a local broadcast reports it instead of an
 * exception. loadClass then throws ClassNotFoundException if no loader was built.
 */
package com.youku.tv.plugin.classloader;

import android.os.Build;
import android.os.Bundle;

import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.io.IOUtils;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.common.zip.ZipUtils;
import com.youku.tv.plugin.managers.cp.ExternalPackageManager;
import com.youku.tv.plugin.managers.cp.PlayerPluginManager;
import com.youku.tv.plugin.utils.PLog;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 加载代码
 * 
 */
public class ApkClassLoader {
    private static final String TAG = ApkClassLoader.class.getSimpleName();
    
    private static final String SUFFIX_SO = ".so";
    private static final String SUFFIX_ARMEABI_V7A = "armeabi-v7a";
    
    private final ClassLoader mParent;
    private String mApkDirPath;
    private String mApkFilePath;
    private File rootDir;
    private File rawDir;
    private String mSoLibPath;
    /**
     * Stays null until initNativeLib constructs the DexClassLoader, so asClassLoader returns null
     * before a successful build.
     */
    private BaseDexClassLoader mDexLoader;
  
    public ApkClassLoader(String apkFilePath, String apkDirPath, ClassLoader parent) {
        super();
        this.mApkDirPath = apkDirPath;
        this.mApkFilePath = apkFilePath;
        this.mParent = parent;
    }
    
    public ClassLoader asClassLoader() {
        return this.mDexLoader;
    }

    public String getApkFilePath() {
        return mApkFilePath;
    }
    /**
     * @return mSoLibPath
     */
    public String getSoLibPath() {
        // Null until createBaseDexClassLoader finishes both steps without throwing. It is set to
        // the raw folder even when APK verification failed and no loader was built.
        return mSoLibPath;
    }

    /**
     * 创建BaseDexClassLoader
     */
    public void createBaseDexClassLoader() {
        // Exceptions from directory setup or extraction are only printed. Callers see the failure
        // through mDexLoader staying null.
        try {
            prepareApkDir(mApkDirPath);
            initNativeLib(mApkFilePath);
            mSoLibPath = rawDir.getAbsolutePath();
            PLog.d(TAG, "!!==!! mSoLibPath: " + mSoLibPath);
            PLog.d(TAG, "!!==!! mApkFilePath: " + mApkFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载类
     * 
     * @param className 待加载类的类名
     * @return Class<?> 返回加载的类
     * @throw ClassNotFoundException 异常
     */
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // createBaseDexClassLoader catches its own exceptions, so the second null check is the one
        // that turns a failed build into ClassNotFoundException.
        if (null == mDexLoader) {
            try {
                createBaseDexClassLoader();
            } catch (Exception e) {
                throw new ClassNotFoundException("ApkClassLoader not init for class:" + className);
            }
            if (null == mDexLoader) {
                throw new ClassNotFoundException("ApkClassLoader not init for class:" + className);
            }
        }
        return mDexLoader.loadClass(className );
    }

    /**
     * 准备目录
     * 
     * @param cacheRoot 目录根
     * @throws IOException 异常
     */
    private void prepareApkDir(String cacheRoot) throws IOException {
        // For cacheRoot "/a/b" the libraries go to "/a/b/raw". mkdir is not recursive, so the
        // parent of cacheRoot must already exist.
        rootDir = new File(cacheRoot);
        rawDir = new File(cacheRoot, "raw");

        mkdirChecked(rootDir);
        mkdirChecked(rawDir);
    }

    private void initNativeLib(String apkPath) throws IOException {
        PLog.d(TAG, "!!==!! apkPath:" + apkPath + " rootDir:" + rootDir.getAbsolutePath()
                + " rawDir:" + rawDir.getAbsolutePath());
        File apkFile = new File(apkPath);

        ZipFile zip = null;
        final ArrayList<String> soNames = new ArrayList<String>();
        try {
            // On a failed verification the failure is broadcast and the method returns before the
            // loader is created, leaving loadClass to throw.
            if (!ZipUtils.verifyZipFile(apkFile)) {
                PLog.e(TAG, "ygd_classloaer error -1-1-1-1-1-1-1-1--1-1-1-1-1-1-1-1-1");
                sendPlayerPluginClassloaderFailedBroadcast();
                PLog.e(TAG, "ygd_classloaer error -2222222222222222222222");
                return;
            }
            zip = new ZipFile(apkFile);
            if (zip == null) {
                PLog.e(TAG, "ygd_classloaer error 0000000000000000000000000");
                throw new NullPointerException("initNativeLib apkFile is null");
            }
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                if (entry == null) {
                    continue;
                }
                String name = entry.getName();

                PLog.d(TAG, "!!==!! initNativeLib apk include file:" + name);
                // Matches entries such as "lib/armeabi-v7a/libfoo.so". Only the last path segment
                // is kept, so the file lands as "libfoo.so" directly in rawDir. Entries with the
                // same file name share one target file, and copy2 decides whether to rewrite it.
                if (name.contains(SUFFIX_ARMEABI_V7A) && name.endsWith(SUFFIX_SO)) {
                    PLog.d(TAG, "!!==!! initNativeLib is so " + name);
                    String filename = new File(rawDir, name).getName();
                    copy2(zip, entry, rawDir, filename);
                    File targetFile = new File(rawDir, filename);
                    PLog.d(TAG, "!!==!! initNativeLib is so "
                            + targetFile.getAbsolutePath() + " " + targetFile.exists());
                    soNames.add(filename);
                }
            }
        } catch (Exception e) {
            // A read or copy error here broadcasts failure but does not return, so the loader
            // below is still built with whatever libraries were copied.
            sendPlayerPluginClassloaderFailedBroadcast();
            PLog.e(TAG, "ygd_classloaer error 1111111111111111111111111111");
            e.printStackTrace();
        } finally {
            if (zip != null) {
                zip.close();
            }
        }

        PLog.d(TAG, "!!==!! mDexLoader = new DexClassLoader ("
                + "dexPath:" + apkPath + "  optimizedDirectory:" + rootDir.getAbsolutePath()
                + " libraryPath:" + rawDir.getAbsolutePath() + " mParent:" + mParent.toString()
                + " )");

        // Uses rawDir by default. For one specific device model the path comes from
        // ExternalPackageManager.getNativeLibDir() instead.
        String nativeLibraryPath = rawDir.getAbsolutePath();
        PLog.d(TAG, "product: " + Build.MODEL);
        if (Build.MODEL.equalsIgnoreCase("MagicBox_M13")) {
            PLog.d(TAG, "MagicBox_M13, load shared so from default native path");
            nativeLibraryPath = ExternalPackageManager.getNativeLibDir();
        }
        PLog.d(TAG, "native library path: " + nativeLibraryPath);

        try {
            mDexLoader = new DexClassLoader(apkPath, rootDir.getAbsolutePath(),
                    nativeLibraryPath, mParent);
        } catch (Exception e) {
            sendPlayerPluginClassloaderFailedBroadcast();
            e.printStackTrace();
        }

        // Only logs where each library resolves. For "libfoo.so" the code strips the "lib" prefix
        // and ".so" suffix, giving "foo", and findLibrary is asked for that name.
        for (int i = 0; i < soNames.size(); i++) {
            String soName = soNames.get(i);
            if (soName != null && soName.startsWith("lib")) {
                String newName = soName.substring("lib".length(), soName.indexOf(SUFFIX_SO));
                String sopath = ((DexClassLoader) mDexLoader).findLibrary(newName);
                PLog.d(TAG, "!!==!! soName:" + soName + " soPath:" + sopath);
            } else {
                PLog.d(TAG, "!!==!! soName:" + soName + "  is unavailable:");
            }
        }
    }

    /**
     * An existing file whose length equals the entry size is treated as already extracted. After
     * copying, a byte count that differs from the entry size raises IOException, which
     * initNativeLib catches as a failure.
     */
    private static void copy2(ZipFile apkFile, ZipEntry entry, File dir, String filename)
            throws IOException {
        File targetFile = new File(dir, filename);
        if (targetFile.exists() && targetFile.isFile()) {
            if (targetFile.length() == entry.getSize()) {
                PLog.d(TAG, "skip copy of same file " + filename);
                return;
            }
        }

        // Deleting first replaces a stale file of a different length rather than appending to it.
        targetFile.delete();
        FileOutputStream fos = new FileOutputStream(targetFile);
        InputStream is = apkFile.getInputStream(entry);
        try {
            long size = IOUtils.copy(is, fos);
            if (size != entry.getSize()) {
                throw new IOException("copy error.");
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * The result of mkdir is ignored and isDirectory is checked instead, so an existing directory
     * passes. Before throwing, the method logs the state of the parent.
     */
    private static void mkdirChecked(File dir) throws IOException {
        dir.mkdir();
        if (!dir.isDirectory()) {
            File parent = dir.getParentFile();
            if (parent == null) {
                PLog.e(TAG, "Failed to create dir " + dir.getPath()
                        + ". Parent file is null.");
            } else {
                PLog.e(TAG, "Failed to create dir " + dir.getPath()
                        + ". parent file is a dir "
                        + parent.isDirectory() + ", a file " + parent.isFile()
                        + ", exists " + parent.exists() + ", readable " + parent.canRead()
                        + ", writable " + parent.canWrite());
            }
            throw new IOException("Failed to create cache directory " + dir.getPath());
        }
    }

    /**
     * Reaches listeners through PluginContext.getInstance(), so PluginContext.instance must
     * already have been called. The bundle carries the CP id under "player_cp_id".
     */
    private void sendPlayerPluginClassloaderFailedBroadcast() {
        PlayerPluginManager mPlayerPluginManager =
                SingletonManager.getInstance().getSingleton(PlayerPluginManager.class);
        if (mPlayerPluginManager != null) {
            String currentCpId = mPlayerPluginManager.getCurrentCpId();
            // Sent only when a current CP id exists, with the failed flag value 1048581.
            if (currentCpId != null) {
                Bundle bundle = new Bundle();
                bundle.putString("player_cp_id", currentCpId);
                PluginContext.getInstance().sendLocalBroadcast(
                        "action_cp_player_plugin_classloader_changed",
                        1048581, bundle);
            }
        }
    }
}
