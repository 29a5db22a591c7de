/*
 * Reports device RAM and storage sizes in gigabytes and classifies the device as high or low
 * memory. RAM comes from ActivityManager on API 16 and above and from /proc/meminfo otherwise. The
 * first classification call stores that figure in a static field that both classifiers share.
 * Storage sizes come from StatFs on external storage and on the data directory. Every query
 * returns 0 on failure instead of throwing.
 */
package com.tv.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.youku.util.log.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceMemory {
  private static final String TAG = DeviceMemory.class.getSimpleName();
  /**
   * -1 marks "not measured yet"; once set it is never refreshed, so a failed read that returned 0
   * stays cached and the device then counts as low memory.
   */
  static float cachedMemoryGb = -1;

  public static boolean isHighMemoryDevice(Context context) {
    if(cachedMemoryGb == -1) {
      cachedMemoryGb = getTotalMemoryGb(context);
      Logger.d("memory", "size = "+cachedMemoryGb);
    }
    // A 2.0 GB device gives true here; anything above 0.7 and below 1.4 GB is neither high nor
    // low.
    return cachedMemoryGb >= 1.4f;
  }

  public static boolean isLowMemoryDevice(Context context) {
    if(cachedMemoryGb == -1) {
      cachedMemoryGb = getTotalMemoryGb(context);
      Logger.d("memory", "size = "+cachedMemoryGb);
    }
    // The float is widened to double for this comparison, so 0.5 GB counts as low and 1.0 GB does
    // not.
    return cachedMemoryGb <= 0.7;
  }

  public static float getTotalMemoryGb(Context context) {
    float result;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      manager.getMemoryInfo(memoryInfo);
      // totalMem is in bytes, so 2147483648 / 1024 / 1024 / 1024 gives 2.0.
      result = memoryInfo.totalMem / 1024f / 1024 / 1024;
    } else {
      result = readTotalMemoryGbFromProc();
    }
    return result;
  }

  // Fallback for older SDKs: parses the total memory (kB) from the first line of /proc/meminfo
  private static float readTotalMemoryGbFromProc() {
    DecimalFormat format = new DecimalFormat("#.##");
    RandomAccessFile randomAccessFile = null;
    float result = 0;
    try {
      randomAccessFile = new RandomAccessFile("/proc/meminfo", "r");
      String memString = randomAccessFile.readLine();

      // The loop keeps the last run of digits on the line, so "MemTotal: 2048000 kB" yields
      // 2048000, which two divisions by 1024 turn into about 1.95 GB.
      Pattern pattern = Pattern.compile("(\\d+)");
      Matcher matcher = pattern.matcher(memString);
      String totalMemoryKb = "";
      while (matcher.find()) {
        totalMemoryKb = matcher.group(1);
      }
      // No digits leave an empty string, which makes parseDouble throw, and an empty file gives a
      // null line, which makes the matcher throw; both are caught and result stays 0.
      double kb = Double.parseDouble(totalMemoryKb);
      double mb = kb / 1024;
      double gb = kb / 1024 / 1024;
      result = (float) gb;
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      // Errors from close are swallowed so they cannot replace the value already computed.
      try {
        if(randomAccessFile != null) {
          randomAccessFile.close();
        }
      } catch (Throwable e) {
      } finally {
        randomAccessFile = null;
      }
    }
    return result;
  }

  /**
   * 获取sdcard可用大小
   */
  public static float getAvailableExternalStorageGb() {
    float result = 0;
    try {
      File path = Environment.getExternalStorageDirectory();
      //StatFs类主要用来获取磁盘空间,大小的相关参数。
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      // The product is a long before the cast, so 2,621,440 blocks of 4096 bytes give
      // 10,737,418,240 bytes, or 10.0 GB, with no int overflow.
      result = (float) (availableBlocks * blockSize) / 1024 / 1024 / 1024;
    } catch (Exception e) {
      // Both Exception and Error are caught and logged, so an unreadable path yields 0.
      Logger.e(TAG, "getAvailaleExternalStorageSize Exception: " + e);
    } catch (Error e) {
      Logger.e(TAG, "getAvailaleExternalStorageSize Error: " + e);
    }
    return result;
  }

  public static float getTotalExternalStorageGb() {
    float result = 0;
    try {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long totalBlocks = stat.getBlockCount();
      // Uses the block count rather than the available blocks, so this is capacity, not free
      // space, with the same bytes-to-GB arithmetic.
      result = (float) (totalBlocks * blockSize) / 1024/1024/1024;//gb
    } catch (Exception e) {
      Logger.e(TAG, "getAllExternalStorageSize Exception: " + e);
    } catch (Error e) {
      Logger.e(TAG, "getAllExternalStorageSize Error: " + e);
    }
    return result;
  }

  /**
   * 获取可用内部存储大小
   */
  public static float getAvailableInternalStorageGb() {
    float result = 0;
    try {
      // The data directory is the internal storage partition; the block arithmetic matches the
      // external-storage methods.
      File path = Environment.getDataDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      result = (float) (availableBlocks * blockSize) / 1024/1024/1024;
    } catch (Exception e) {
      Logger.e(TAG, "getAvailableInternalMemorySize Exception: " + e);
    } catch (Error e) {
      Logger.e(TAG, "getAvailableInternalMemorySize Error: " + e);
    }
    return result;
  }

  public static float getTotalInternalStorageGb() {
    float result = 0;
    try {
      File path = Environment.getDataDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long totalBlocks = stat.getBlockCount();
      // A failure anywhere above leaves result at its initial 0.
      result = (float) (totalBlocks * blockSize) / 1024/1024/1024;//gb
    } catch (Exception e) {
      Logger.e(TAG, "getTotalInternalMemorySize Exception: " + e);
    } catch (Error e) {
      Logger.e(TAG, "getTotalInternalMemorySize Error: " + e);
    }
    return result;
  }
}
