/*
 * Sends analytics events through MobclickAgent after normalizing their parameter maps. Most events
 * pass through sendStat, which caps and filters the entries, replaces blank values with a
 * placeholder and splits a from entry off into its own action_from event. It then appends common
 * version, device and home-page-mode parameters. A few senders build a map and call MobclickAgent
 * directly, so they skip the cap and filtering but still add the common parameters. Failures are
 * caught and printed, so a stat call never throws to its caller.
 */
package com.tv.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tv.config.AppSettings;
import com.tv.ui.model.DisplayItem;
import com.umeng.analytics.MobclickAgent;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UmengStat {
    private static final String TAG = UmengStat.class.getSimpleName();

    public static void sendSimpleStat(Context context, String page, String buttonName) {
        try {
            Logger.d(TAG, "!!!--### umengStat: " + page + " : " + buttonName);
            Map<String, String> statMap = new HashMap<String, String>();
            // The page name doubles as the only key, e.g. page "home" and button "ok" send
            // {home=ok} under event "home".
            statMap.put(page, buttonName);
            sendStatMap(context, page, statMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendStatMap(Context context, String page, Map<String, String> dict) {
        // -1 means no numeric value, so sendStat uses onEvent rather than onEventValue.
        sendStat(context, page, dict,-1);
    }

    public static void sendStat(Context context, String page, Map<String, String> dict,int value) {
        // A null map or context drops the event silently.
        if (dict == null || context == null) {
            return;
        }
        try {
            Map<String, String> newDict = new HashMap<String, String>();
            String umengStat = "!!!--### umengStat: " + page + " ";
            // At most 8 entries are copied, and which ones survive depends on the map's iteration
            // order. Common parameters are added afterwards, so the sent map can hold 8 + 3 = 11
            // entries.
            final int MAX_ARGUMENTS = 8;
            int current_index = 0;
            // only entries that are put into newDict count towards the limit
            for (Iterator iterator = dict.entrySet().iterator(); iterator.hasNext() && current_index < MAX_ARGUMENTS; ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value2 = (String) entry.getValue();
                // Null or blank values are kept as "NullString" and counted. A non-blank literal
                // "null" goes through the other branch unchanged.
                if (value2 == null || value2.trim().equals("")) {
                    value2 = nullToPlaceholder(value2);
                    newDict.put(key, value2);
                    current_index++;
                } else {
                    // A non-blank from entry (any letter case) is sent as its own action_from
                    // event and is neither copied nor counted.
                    if (key.equalsIgnoreCase("from")) {
                        Map<String, String> newStat = new HashMap<>();
                        newStat.put(key, value2);
                        sendFromStat(context, newStat);
                        continue;
                    }
                    if(!isExcludedStatKey(page,key)) {
                        newDict.put(key, value2);
                        current_index++;
                    }
                }
            }
            // For detail_action an extra detail_sub_action event carries only type plus common
            // parameters, and type is null if it was dropped or absent. In this branch the main
            // event's map gets no common parameters.
            if("detail_action".equals(page)){
                Map<String, String> newStat = new HashMap<String, String>();
                newStat.put("type",newDict.get("type"));
                addCommonParams(newStat,context);
                Logger.d(TAG,"detail_sub_action,"+newStat);
                MobclickAgent.onEvent(context, "detail_sub_action", newStat);
            }else {
                addCommonParams(newDict,context);
            }
            String statStr = umengStat + newDict;
            Logger.d(TAG, statStr);
            Logger.d(TAG,"event:"+page+"  intValue:"+value+"  "+newDict);

            if(value==-1)
                MobclickAgent.onEvent(context, page, newDict);
            else
                MobclickAgent.onEventValue(context,page,newDict,value);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static boolean isExcludedStatKey(String page, String key){
        // True only for those three keys on the detail_action page.
        return ("detail_action".equals(page) && ("navigation".equals(key) || "header_name".equals(key) || "header_position".equals(key)));
    }

    /**
     * Changes the caller's map in place: blank values are replaced and common parameters added.
     * Replacing the value of an existing key is not a structural change for HashMap, so the
     * iterator keeps working.
     */
    public static void sendFromStat(Context context, Map<String, String> dict) {
        try {
            Iterator iter = dict.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                boolean isNull = value == null || value.trim().equals("");
                if (isNull) {
                    value = nullToPlaceholder(value);
                }
                dict.put(key, value);
            }
            addCommonParams(dict, context);

            String statStr = "!!!--### sendUmengFromStat: action_from " + dict;
            Logger.d(TAG, statStr);
            MobclickAgent.onEvent(context, "action_from", dict);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String nullToPlaceholder(String content) {
        // Null, blank, or "null" in any case become "NullString"; anything else comes back
        // untouched and untrimmed.
        if (content == null || content.trim().equals("") || content.trim().equalsIgnoreCase("null")) {
            content = "NullString";
        }
        return content;
    }

    /**
     * Normalizes the caller's map in place the same way sendFromStat does, always sends
     * channel_expose_action, then may send a second event chosen by type.
     */
    public static void sendHeaderStayStat(Context context, Map<String, String> dict) {
        try {
            Iterator iter = dict.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                boolean isNull = value == null || value.trim().equals("");
                if (isNull) {
                    value = nullToPlaceholder(value);
                }
                dict.put(key, value);
            }
            addCommonParams(dict, context);

            String statStr = "headerStayUmengStat -> channel_expose_action : " + dict;
            Logger.d(TAG, statStr);
            MobclickAgent.onEvent(context, "channel_expose_action", dict);
            String headerType = dict.get("type");
            // type is matched against the two literals; any other or empty type sends only the
            // first event.
            if(!TextUtils.isEmpty(headerType)) {
                if ("首页".equalsIgnoreCase(headerType)) {
                    statStr = "headerStayUmengStat -> home_channel_expose_action : " + dict;
                    Logger.d(TAG, statStr);
                    MobclickAgent.onEvent(context, "home_channel_expose_action", dict);

                }else if ("频道页".equalsIgnoreCase(headerType)) {
                    statStr = "headerStayUmengStat -> list_channel_expose_action : " + dict;
                    Logger.d(TAG, statStr);
                    MobclickAgent.onEvent(context, "list_channel_expose_action", dict);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDisplayItemStat(DisplayItem item,int position,String headerName,String headerType){
        // A null item is ignored; otherwise any existing stat map is replaced, and position is
        // stored as a decimal string.
        if(item!=null){
            item.stat = new HashMap<String, String>();
            item.stat.put("position", Integer.toString(position));
            item.stat.put("navigation", headerName);
            item.stat.put("type",headerType);
            item.stat.put("name",item.title);
        }
    }

    public static void addCommonParams(Map<String, String> dict, Context context) {
        if (dict != null) {
            // These puts overwrite any same-named keys already in the map. home_page_mode is
            // "simple" when the desktop switch is on and the other literal when it is off.
            dict.put("versionCode", Integer.toString(AppSettings.syncAppVerCode()));
            dict.put("deviceModel",Build.MODEL);
            if(AppSettings.isDesktopSwitchOn()){
                dict.put("home_page_mode","simple");
            }else {
                dict.put("home_page_mode","cibn");
            }
        }
    }

    public static void sendHomeHeaderAction(Context context,String headerName,int position){
        Map<String, String> map = new HashMap<String, String>();
        map.put("name",headerName);
        map.put("position",Integer.toString(position));
        // name and type both carry headerName.
        map.put("type",headerName);
        sendStatMap(context,"home_header_action",map);
    }
    public static void sendHomeHeaderActionFromMap(Context context,Map<String,String> dataMap){
        if(dataMap!=null){
            Map<String, String> map = new HashMap<String, String>();
            // Keys missing from dataMap are put as null, which sendStat then sends as
            // "NullString".
            map.put("name",dataMap.get("name"));
            map.put("position",dataMap.get("position"));
            map.put("type",dataMap.get("type"));
            sendStatMap(context,"home_header_action",map);
        }
    }

    public static void sendDisplayItemClick(Context context, String itemId, String itemName, String itemTitle, String entity) {
        try {
            Map<String, String> statMap = new HashMap<String, String>();
            // Name falls back to the title, and is left out if both are empty. The entity key is
            // always present, and id only when non-empty.
            if (!TextUtils.isEmpty(itemName)) {
                statMap.put("displayitem_name", itemName);
            } else {
                if (!TextUtils.isEmpty(itemTitle)) {
                    statMap.put("displayitem_name", itemTitle);
                }
            }
            statMap.put("displayitem_entity", UmengStat.nullToPlaceholder(entity));
            if (!TextUtils.isEmpty(itemId)) {
                statMap.put("displayitem_id", itemId);
            }
            addCommonParams(statMap,context);
            Logger.d(TAG, "sendDisplayItemClickAction : " + statMap.toString());
            // Goes straight to MobclickAgent, so there is no entry cap and no from splitting.
            MobclickAgent.onEvent(context, "displayitem_click_action", statMap);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
