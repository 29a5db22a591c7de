package com.tv.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tv.BaseActivity;
import com.tv.BaseApplication;
import com.tv.config.AppSettings;
import com.tv.download.ApkDownloadHandler;
import com.tv.ui.model.DisplayItem;
import com.tv.util.FileUtils;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;

import java.lang.reflect.Type;
import java.util.List;

public class ItemNavigator {
    private static final String TAG = ItemNavigator.class.getSimpleName();
    /**
     * Does nothing when item or target is null. Any exception, including a failed startActivity,
     * is caught and logged as a warning. Because of that, a failed launch also skips the analytics
     * calls that follow it.
     */
    public static void handleClick(Context context, DisplayItem item) {
        try {
            if (null != item && item.target != null) {
                String entity = item.target.entity;
                String url = item.target.url;
                Logger.debug(TAG, "url:" + url + " entity:" + entity);
                // Only a non-empty target url reaches the in-app routes below; with an empty url,
                // only the fallback and the search route can run.
                if (!TextUtils.isEmpty(url)) {
                    if ("channel".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/channel?id=" + item.id));
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("detail:show".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/detail?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("usercenter".equals(entity) || "usercenter:history".equals(entity)
                            || "usercenter:fav".equals(entity) || "usercenter:account".equals(entity)
                            || "usercenter:subscribe".equals(entity) || "usercenter:upload".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("subject:play".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/subject_play?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("subject:poster".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/subject_poster?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("detail:star".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/star?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("detail:video".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/fullplayvideo?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        // The extra "entity" is what tells the receiver this from "detail:live",
                        // which opens the same fullplayvideo link without it.
                        intent.putExtra("entity","detail:video");
                        context.startActivity(intent);
                    } else if ("privatechannel".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/privatechannel?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                        Logger.debug(TAG, "subscribe");
                    } else if ("rotate".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/rotateplayvideo?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("search".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/search?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("detail:live".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/fullplayvideo?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("privatechannel".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/privatechannel?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                        Logger.debug(TAG, "subscribe");
                    } else if ("h5:inner".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/h5_inner?id=" + item.id));
                        intent.putExtra("url", item.target.url);
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    } else if ("intent:app".equalsIgnoreCase(entity)) {
                        launchIntentTarget(context, item);
                    } else {
                        Logger.error(TAG, "not support target jump.");
                        // Entities without a route of their own are handed to the parsed-intent
                        // fallback.
                        launchFallbackIntent(context, item.target);
                    }
                } else {
                    Logger.error(TAG, "not support target jump.");
                    // With an empty url the fallback is tried first; a "search" entity then also
                    // opens the search page, without a url extra.
                    launchFallbackIntent(context, item.target);
                    if ("search".equals(entity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName + "://tv/search?id=" + item.id));
                        intent.putExtra("id", item.id);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    }
                }
                // The page name is sent only when the context is a BaseActivity; otherwise null is
                // passed.
                UtTracker.sendWidgetClick(context instanceof BaseActivity ? ((BaseActivity) context).getPageName() : null, item);

                if (entity != null) {
                    // The Umeng click event needs a non-null entity.
                    UmengStat.sendDisplayItemClick(context, item.id, item.title, item.stat_name, entity);
                }
                if (item.event_id != null) {
                    Logger.debug(TAG, "item.event_id:" + item.event_id);
                }
                // The stat map is sent only when stat is non-null and event_id is non-empty;
                // "home_header_action" is routed to its own call instead of the generic one.
                if (item.stat != null && !TextUtils.isEmpty(item.event_id)) {
                    Logger.debug(TAG, "item.stat:" + item.stat);

                    if (!item.event_id.equals("home_header_action")) {
                        UmengStat.sendStatMap(context, item.event_id, item.stat);
                    }else{
                        UmengStat.sendHomeHeaderActionFromMap(context,item.stat);
                    }


                } else {
                    Logger.debug(TAG, " item.stat is null or item.event_id is null,so can not send umengStat!");
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "handle click error: " + e.getMessage());
        }
    }

    /**
     * Does nothing when buildIntent returns null. With a package name present, the installed app
     * is first checked against apk_version. If it needs an update, the item and intent go to
     * ApkDownloadHandler and nothing is launched. If the check throws, the method returns
     * silently. Otherwise the intent is tried, then the package's default launch activity.
     */
    private static void launchIntentTarget(Context context, DisplayItem item) {
        Intent intent = buildIntent(context, item);
        if (intent != null) {
            // Reading params here relies on buildIntent returning null whenever target or params
            // is null.
            if (item.target != null && !TextUtils.isEmpty(item.target.params.android_component())) {
                boolean needUpdate = false;
                try {
                    needUpdate = FileUtils.checkNeedUpdate(context, item.target.params.android_component(), item.target.params.apk_version());
                    if (needUpdate) {
                        ApkDownloadHandler.startDownload(context, item, intent);
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                if (!startIntent(context, intent)) {
                    launchPackage(context, item.target.params.android_component());
                }
            } else if(item.target != null) {
                // Without a package name there is no second attempt if the launch fails.
                startIntent(context, intent);
            }
        }
    }
    /**
     * Starts the given intent from the context.
     * @param context
     * @param intent
     * @return true if the launch succeeded, false otherwise
     */
    public static boolean startIntent(Context context, Intent intent) {
        boolean launch = false;
        // A null context or intent returns false without any attempt. Any Throwable from
        // startActivity is logged and also gives false.
        if (context != null && intent != null) {
            try {
                context.startActivity(intent);
                launch = true;
            } catch (Throwable e) {
                Logger.warn(TAG, "launch intent fail : "
                        + e.getMessage());
            }
        }
        return launch;
    }

    /**
     *
     * @param context
     * @param packageName
     * @return true if the launch succeeded, false otherwise
     */
    public static boolean launchPackage(Context context, String packageName) {
        boolean launch = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                // The lookup and the start share one try block, so any Throwable from either is
                // logged and returns false.
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                context.startActivity(intent);
                launch = true;
            } catch (Throwable ex) {
                Logger.warn(TAG, "launch app default activity fail: "
                        + ex.getMessage());
            }
        }
        return launch;
    }
    /**
     * Returns null for a null item or a missing target or params. Otherwise it builds the intent
     * in this order: action, package and optional class, data from the url, data from deep_link, a
     * launch-intent substitution, mime type, then the NEW_TASK flag. If a step throws after the
     * intent exists, the partly built intent is returned without that flag.
     */
    public static Intent buildIntent(Context context, DisplayItem item) {

        Intent intent = null; 
        if (item != null) {
            try {

                if (item.target == null || item.target.params == null) {
                    return null;
                }

                // 1. 首先取action
            	DisplayItem.Target.Params params = item.target.params;
				// A blank android_action falls back to ACTION_VIEW.
				String action = TextUtils.isEmpty(params.android_action())? Intent.ACTION_VIEW: params.android_action();

                intent = new Intent(action);
                // 2. 取包名/组件名
                if (item.target != null && item.target.params != null && !TextUtils.isEmpty(item.target.params.android_component())) {
                    intent.setPackage(item.target.params.android_component());
                    if (!TextUtils.isEmpty(item.target.params.android_activty())) {
                        // Setting a class makes the intent explicit, and that non-null component
                        // also stops step 5 from replacing the intent.
                        intent.setClassName(item.target.params.android_component(), item.target.params.android_activty());
                    }
                }

                // 3. 取跳转目标
                if (item.target != null && !TextUtils.isEmpty(item.target.url) && "intent:app".equals(item.target.entity)) {
                    try {
                        intent.setData(Uri.parse(item.target.url));
                    } catch (Exception e) {
                    }
                }
                //4. 首先尝试跳转deep_link
                if (item.target != null && item.target.params != null && !TextUtils.isEmpty(item.target.params.deep_link())) {
                    try {
                    	intent.setData(Uri.parse(item.target.params.deep_link()));
                    } catch (Exception e) {
                    }
                }
                // 5. 没有数据和组件时改用应用的启动Intent
                if (intent.getData() == null && !TextUtils.isEmpty(intent.getPackage())
                        && intent.getComponent() == null) {
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(intent.getPackage(), 0);
                        if (info != null) {
                            Intent etIntent = context.getPackageManager().getLaunchIntentForPackage(
                                    intent.getPackage());
                            if (etIntent != null) {
                                intent = etIntent;
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                        // if there is not any such package in local device,
                        // will got exception
                        e.printStackTrace();
                    }
                }
                // 6. 取mime
                if (item.target != null && item.target.params != null && !TextUtils.isEmpty(item.target.params.android_mime())) {
                    // setDataAndType keeps the current data, which may be null, because setType
                    // alone would clear it.
                    intent.setDataAndType(intent.getData(), item.target.params.android_mime());
                }
                // setFlags replaces every existing flag, including any on a substituted launch
                // intent. NEW_TASK lets the intent start from a context that isn't an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } catch (Throwable e) {
                Logger.warn(TAG, "build intent error : " + e.getMessage());
            }
        }
        return intent;
    }

    /**
     * Does nothing without target or params. The URI comes from three sources in order: the
     * best-matching entry of android_intent_list, then the android_intent param, then
     * target.action.
     */
    private static void launchFallbackIntent(Context context, DisplayItem.Target target) {
        if (target == null || target.params == null) {
            return;
        }
        String intentUri = null;
        // This app's installed version code, which each list entry's version_code is compared
        // against.
        int versionCode = BaseApplication.getVersionCode();
        String intentListJson = target.params.android_intent_list();
        if (intentListJson != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<DisplayItem.AndroidIntent>>() {
                }.getType();
                // Malformed JSON, or JSON that parses to null, ends in the catch with intentUri
                // still null, so android_intent is used.
                List<DisplayItem.AndroidIntent> intentList = gson.fromJson(intentListJson, type);
                // pick the intent of the highest version code not above the installed version
                int m = 0;
                for (int i = 0, size = intentList.size(); i< size ; i++) {
                    DisplayItem.AndroidIntent intent= intentList.get(i);
                    // Picks the highest version_code not above the installed one; ties keep the
                    // first entry, and entries at 0 or below never match. Example: installed 120
                    // and entries 100, 130 and 110: 100 is taken, 130 is skipped, then 110
                    // replaces it.
                    if (intent.version_code > m && versionCode >= intent.version_code) {
                        intentUri = intent.android_intent;
                        m = intent.version_code;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (intentUri == null) {
            intentUri =  target.params.android_intent();
        }

        try {
            if (!TextUtils.isEmpty(intentUri)) {
                // This path keeps the flags parsed from the URI, minus those restrictParsedIntent
                // removes.
                Intent fallbackIntent = Intent.parseUri(intentUri, 0);
                restrictParsedIntent(context, fallbackIntent);
                context.startActivity(fallbackIntent);
            } else if (!TextUtils.isEmpty(target.action)) {
                Intent fallbackIntent = Intent
                        .parseUri(target.action, 0);
                restrictParsedIntent(context, fallbackIntent);
                // Only the target.action path overwrites the parsed flags, with
                // RESET_TASK_IF_NEEDED and NEW_TASK.
                fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(fallbackIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the selector and the four URI grant flags from an intent parsed out of item data. If
     * its component names a class in this app, it keeps only the package, so the intent is
     * resolved through this app's intent filters. Example: context package "com.tv" and component
     * com.tv/.X clear the component and set the package to "com.tv". A component in another app is
     * left as it is.
     */
    private static void restrictParsedIntent(Context context, Intent intent) {
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ComponentName component = intent.getComponent();
        if (component != null && context.getPackageName().equals(component.getPackageName())) {
            intent.setComponent(null);
            intent.setPackage(context.getPackageName());
        }
    }
}
