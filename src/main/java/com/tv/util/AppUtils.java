/*
 * Static helpers for a TV app with no shared state. They build a Base64 feedback string about the
 * app, network and device, and truncate dates to local midnight and name weekdays for grouping by
 * day. Others look up the package version, read asset text, check the HOME intent, join strings
 * and run a short scale animation. The date helpers use the deprecated java.util.Date
 * year/month/day constructor, so results follow the device's default time zone.
 */
package com.tv.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;

import com.youku.util.log.Logger;

public class AppUtils {

    /**
     * Builds key:value pairs separated by '|' (an, anw, av, dn, di, do, dov, with no trailing
     * '|'), then Base64-encodes the platform-default bytes without line breaks. A missing network
     * or empty type name gives anw:unknown, and a failed package lookup leaves out the av pair.
     */
    public static String buildFeedbackInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("an:").append(context.getString(context.getApplicationInfo().labelRes)).append("|");
        ConnectivityManager cm = ((ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // 网络类型
        try {
            if (cm != null && cm.getActiveNetworkInfo() != null && !TextUtils.isEmpty(cm.getActiveNetworkInfo().getTypeName())) {
                sb.append("anw:").append(cm.getActiveNetworkInfo().getTypeName()).append("|");
            } else {
                sb.append("anw:").append("unknown").append("|");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged before the version and device pairs are appended, so the log shows only the an
        // and anw pairs.
        Logger.debug("feedback", "feedback sb=" + sb);
        try {
            sb.append("av:").append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0x80).versionName).append("|");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 设备型号
        sb.append("dn:").append(Build.MODEL).append("|");
        // 系统构建ID
        sb.append("di:").append(Build.ID).append("|");
        // 操作系统
        sb.append("do:").append("Android").append("|");
        // 操作系统版本
        sb.append("dov:").append(Build.VERSION.RELEASE);

        return Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
    }


    /**
     * 把时间归零到当天的开始
     */
    public static Date today() {
        // Rebuilds the date from year, month and day only, giving 00:00 local time today.
        Date date = new Date();
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }


    /**
     * Applies the same truncation to any epoch milliseconds, so a time of 15:30 becomes 00:00 of
     * that local day.
     */
    public static Date truncateToDay(long time) {
        Date date = new Date(time);
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }

    public static String weekdayName(Date date) {
        String dayStr = "";
        // Date.getDay counts 0 for Sunday through 6 for Saturday.
        int dayOfWeekIndex = date.getDay();
        switch (dayOfWeekIndex) {
            case 0:
                dayStr = "周日";
                break;
            case 1:
                dayStr = "周一";
                break;
            case 2:
                dayStr = "周二";
                break;
            case 3:
                dayStr = "周三";
                break;
            case 4:
                dayStr = "周四";
                break;
            case 5:
                dayStr = "周五";
                break;
            case 6:
                dayStr = "周六";
                break;
        }
        return dayStr;
    }

    // 获取应用程序版本名称信息
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 16384);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the literal V1.0 when this package's info cannot be found.
            return "V1.0";
        }
    }

    // 获取应用程序版本号
    public static int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 16384);
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when this package's info cannot be found.
            return 0;
        }
    }

    /**
     * Sizes the buffer from available(), fills it with one read call and decodes it as UTF-8. Any
     * exception, such as a missing asset, is swallowed and null is returned; the stream is closed
     * either way.
     */
    public static String readAssetText(Context context, String fileName) {
        InputStream in = null;
        String content = null;
        try {
            int length;
            in = context.getAssets().open(fileName);
            length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            content = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }

        return content;
    }

    public static List<ResolveInfo> queryHomeActivities(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Lists the activities that handle the MAIN action with the HOME category.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * Returns true as soon as any activity answering the HOME intent belongs to this app's
     * package.
     */
    public static boolean isDefaultLauncher(Context context) {
        List<ResolveInfo> homeActivities = queryHomeActivities(context);
        String packageName = context.getPackageName();
        boolean found = false;
        for (int i = 0; i < homeActivities.size(); i++) {
            if (homeActivities.get(i).activityInfo.packageName.equals(packageName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Empty or null strings are dropped but their separators are kept, so ["a", "", "b"] with ","
     * gives "a,,b". A null or empty list gives "".
     */
    public static String joinNonEmpty(ArrayList<String> values, String separator) {
        StringBuilder sb = new StringBuilder();
        if (values == null || values.size() <= 0) {
            return sb.toString();
        }

        int size = values.size();
        for (int i = 0; i < size; i++) {
            String str = values.get(i);
            if (!TextUtils.isEmpty(str)) {
                sb.append(str);
            }

            if (i < size - 1) {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    /**
     * Animates scaleX and scaleY together from their current values to scale over 100 ms at
     * constant speed.
     */
    public static void animateScale(final View view, float scale) {

        ObjectAnimator scalex = ObjectAnimator.ofFloat(view, "scaleX", scale);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(view, "scaleY", scale);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(scalex, scaley);
        set.start();
    }
}
