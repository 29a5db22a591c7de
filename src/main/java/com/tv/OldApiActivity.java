/*
 * Acts as a pass-through screen for links with the cykew scheme. onCreate checks the scheme and
 * the text between "://" and "?", hands that text and the parsed Uri to parseUriFromIntent, and
 * always finishes itself, so it never shows a screen of its own. parseUriFromIntent picks a branch
 * by comparing that text with the PageType constants and reads that branch's query parameters. It
 * then either builds a DisplayItem for ItemNavigator.handleClick or starts an activity directly.
 * Every route records a stat map whose "page" is the matched text, under EVENT_ID, so launches
 * from old-style links all report under one event.
 */
package com.tv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.action.ItemNavigator;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.http.RequestManager;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.NewChannelId;
import com.tv.util.CommonUtil;
import com.tv.util.PageType;
import com.tv.util.UmengStat;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OldApiActivity extends BaseActivity {

    /**
     * Used by every branch of parseUriFromIntent, both as DisplayItem.event_id and as the event
     * name in the direct UmengStat.sendStatMap calls.
     */
    public static final String EVENT_ID = "old_api_link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks must pass before any parsing; otherwise the activity closes at once without
        // navigating anywhere.
        if(isStartFromOther()){
            if(isDataValid()){
                // This is computed again from the intent rather than reused from isDataValid; both
                // calls read the same intent data, so they give the same text.
                String restString = getSchemeSpecialPart();
                goToParseOldUriIntent(restString);
            }
        }

        // Runs on every path, including after goToParseOldUriIntent has already called finish; it
        // only closes this screen, and activities already started by a branch stay open.
        finish();
    }

    @Override
    protected void setOnBackgroundListener() {
        
    }

    private boolean isDataValid(){
        String restString = getSchemeSpecialPart();

        // The text must be non-empty and listed in the intent_ssp string array, as
        // CommonUtil.arrayContains judges. Because parseUriFromIntent runs only after this check,
        // its final else branch is reached only for listed values that match no PageType constant.
        boolean flag_ssp = !TextUtils.isEmpty(restString) && CommonUtil.arrayContains(restString, getResources().getStringArray(R.array.intent_ssp));

        if(flag_ssp){
            return true;
        }
        return false;
    }

    private boolean isStartFromOther(){
        String scheme = getIntent().getScheme();
        Logger.debug(TAG, "##scheme="+scheme);
        // The match is exact and case-sensitive; a null, empty or different scheme makes onCreate
        // skip parsing entirely.
        if(!TextUtils.isEmpty(scheme) && scheme.equals("cykew")){
            return true;
        }

        return false;
    }

    // The part between "://" and "?" of the intent data
    private String getSchemeSpecialPart() {
        // Stays empty when the intent has no data or when substring throws, and isDataValid then
        // rejects it.
        String restString = "";
        String uri = getIntent().getDataString();
        if(null != uri) {
            try {
                int queryStart = uri.indexOf("?");
                restString = uri.substring(uri.indexOf("://") + 3, queryStart < 0 ? uri.length() : queryStart);
                Logger.e(TAG, "ssp=" + restString);
            }catch (Exception e){
                e.printStackTrace();
                Logger.e(TAG, "invalid uri");
            }
        }

        return restString;
    }

    @Override
    public void initLoadCallbackManage() {
    }

    @Override
    protected void initBackGroundHelper() {

    }

    private void goToParseOldUriIntent(String rest){
        Uri uri = null;
        try{
            // A parse failure is only logged and leaves uri null. Branches that read query
            // parameters then throw inside their own try and log it; search, settings and the
            // default branch never touch uri.
            uri = Uri.parse(getIntent().getDataString());
        }catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG, "invalid uri");
        }
        parseUriFromIntent(rest, uri);
        finish();
    }

    private void parseUriFromIntent(String rest, Uri uri){
        Logger.debug(TAG, "ssp is : " + rest);
        // Each branch has its own try, so a null uri or a failing step only logs the error with
        // the matched text and leaves onCreate to finish the screen.
        if(PageType.pageDetail.equals(rest)){
            try{
                String showId = uri.getQueryParameter("showid");
                String videoId = uri.getQueryParameter("videoid");
                String cats = uri.getQueryParameter("cats");
                String vvfrom = uri.getQueryParameter("vvfrom");
                String rorigin = uri.getQueryParameter("backpage");
                boolean isFromPush = false;
                try{
                    if(null != uri.getQueryParameter("isFromPush")){
                        // Boolean.valueOf returns true only for "true" in any letter case; any
                        // other value, or an absent parameter, leaves isFromPush false.
                        isFromPush = Boolean.valueOf(uri.getQueryParameter("isFromPush"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                Logger.debug(TAG, "vvfrom:" + vvfrom);
                Logger.debug(TAG, "uri:showid=" + showId);
                Logger.debug(TAG, "uri:videoid=" + videoId);
                Logger.debug(TAG, "uri:cats=" + cats);
                Logger.debug(TAG, "uri:isFromPush=" + isFromPush);
                Intent intent = new Intent();
                intent.putExtra("showid",showId);
                intent.putExtra("videoid",videoId);
                intent.putExtra("isFromPush",isFromPush);
                DisplayItem displayItem = new DisplayItem();
                displayItem.id = showId;
                displayItem.target = new DisplayItem.Target();
                displayItem.target.entity = "detail:show";
                // from_cykew is added unless backpage is exactly "last", so a link with no
                // backpage also gets it.
                if(null == rorigin || !rorigin.equals("last")){
                    displayItem.target.params.put("from_cykew", "true");
                }
                displayItem.target.url = "tv/v3/show/detail?id="+showId;
                displayItem.event_id = EVENT_ID;
                // type is reported only for a non-empty vvfrom, while cats is stored even when
                // absent, as a null value that HashMap accepts.
                displayItem.stat = new HashMap<String, String>();
                if(!TextUtils.isEmpty(vvfrom)){
                    displayItem.stat.put("type", vvfrom);
                }
                displayItem.stat.put("page", rest);
                displayItem.stat.put("cats", cats);
                // When a video id is given, the URL carries it too: showid=12 and videoid=34 give
                // "tv/v3/show/detail?id=12&vid=34"; otherwise it stays "tv/v3/show/detail?id=12".
                if (!TextUtils.isEmpty(videoId)) {
                    displayItem.target.url = "tv/v3/show/detail?id="+showId+"&vid="+ videoId;
                }
                Logger.debug(TAG, "item.target.url:" + displayItem.target.url);
                ItemNavigator.handleClick(this, displayItem);
            }catch (Exception e) {
                Logger.e(TAG, "ssp:" + rest + "; e:" + e.getMessage().toString());
            }
        }else if(PageType.pagePlay.equals(rest)){
            try{
                String videoId = uri.getQueryParameter("vid");;
                String title = uri.getQueryParameter("title");
                String point = uri.getQueryParameter("point");
                String cookie = uri.getQueryParameter("cookie");
                String showid = uri.getQueryParameter("showid");
                String vvfrom = uri.getQueryParameter("vvfrom");

                if (cookie != null) {
                    // Stored in the static TvApplication.cookie field, so it outlives this
                    // activity; it is replaced only when the parameter is present.
                    TvApplication.cookie = cookie;
                }
                int timePoint = 0;
                if (point != null) {
                    try {
                        timePoint = Integer.parseInt(point);

                    } catch (NumberFormatException e) {
                    }
                }
                // A non-empty showid takes priority and opens show detail, adding vid when given.
                // Without a showid, a vid alone opens video detail; with neither, nothing is
                // launched.
                if (!TextUtils.isEmpty(showid)) {

                    DisplayItem displayItem = new DisplayItem();
                    displayItem.id = showid;
                    displayItem.target = new DisplayItem.Target();
                    displayItem.target.entity = "detail:show";
                    displayItem.target.url = "tv/v3/show/detail?id=" + showid;
                    displayItem.event_id = EVENT_ID;
                    displayItem.stat = new HashMap<String, String>();
                    displayItem.stat.put("page", rest);
                    displayItem.event_id = EVENT_ID;

                    if (!TextUtils.isEmpty(videoId)) {
                        displayItem.target.url = "tv/v3/show/detail?id="+showid+"&vid="+videoId;
                    }
                    Logger.debug(TAG, "item.target.url:" + displayItem.target.url);
                    ItemNavigator.handleClick(this, displayItem);
                }else if(videoId != null){
                    DisplayItem displayItem = new DisplayItem();
                    if(displayItem.ui_type == null)
                        displayItem.ui_type = new DisplayItem.UI();
                    displayItem.target.url = "tv/v3/play?id="+ videoId;
                    displayItem.target.entity = "detail:video";
                    displayItem.title = title;
                    displayItem.videoid = videoId;
                    displayItem.id = "video:"+ videoId;
                    displayItem.stat = new HashMap<String, String>();
                    if(!TextUtils.isEmpty(vvfrom)){
                        displayItem.stat.put("type", vvfrom);
                    }
                    displayItem.stat.put("page", rest);
                    displayItem.event_id = EVENT_ID;
                    ItemNavigator.handleClick(OldApiActivity.this, displayItem);
                }
            }catch (Exception e) {
                Logger.e(TAG, "ssp:" + rest + "; e:" + e.getMessage().toString());
            }
        }else if(PageType.pageHistory.equals(rest)) {
            try{
                // History, favorites and recommend all use the URL "tv/v3/user/info" and differ
                // only in target.entity.
                DisplayItem displayItem = new DisplayItem();
                displayItem.target.url = "tv/v3/user/info";
                displayItem.target.entity = "usercenter:history";
                displayItem.stat = new HashMap<String, String>();
                displayItem.stat.put("page", rest);
                displayItem.event_id = EVENT_ID;
                ItemNavigator.handleClick(this, displayItem);
            }catch (Exception e) {
                Logger.e(TAG, "ssp:" + rest + "; e:" + e.getMessage().toString());
            }
        }else if(PageType.pageFavorite.equals(rest)) {
            try{
                DisplayItem displayItem = new DisplayItem();
                displayItem.target.url = "tv/v3/user/info";
                displayItem.target.entity = "usercenter:fav";
                displayItem.stat = new HashMap<String, String>();
                displayItem.stat.put("page", rest);
                displayItem.event_id = EVENT_ID;
                ItemNavigator.handleClick(this, displayItem);
            }catch (Exception e) {
                Logger.e(TAG, "ssp:" + rest + "; e:" + e.getMessage().toString());
            }
        }else if(PageType.pageRecommend.equals(rest)) {
            try{
                DisplayItem displayItem = new DisplayItem();
                displayItem.target.url = "tv/v3/user/info";
                displayItem.target.entity = "usercenter";
                displayItem.stat = new HashMap<String, String>();
                displayItem.stat.put("page", rest);
                displayItem.event_id = EVENT_ID;
                ItemNavigator.handleClick(this, displayItem);
            }catch (Exception e) {
                Logger.e(TAG, "ssp:" + rest + "; e:" + e.getMessage().toString());
            }
        }else if(PageType.pageSearch.equals(rest)){
            // Search, settings and the default branch start activities without a DisplayItem, so
            // they send the page stat directly through UmengStat.sendStatMap under EVENT_ID.
            Map<String,String> map=new HashMap<String,String>();
            map.put("page", rest);
            UmengStat.sendStatMap(this, EVENT_ID, map);

            Intent intent = new Intent(this,SearchActivity.class);
            startActivity(intent);
        }else if(PageType.pageChannel.equals(rest)){
            try{
                // Only channel_id drives navigation; cid, filter_id and title are only logged, and
                // without a channel_id nothing is launched.
                String channelId = uri.getQueryParameter("channel_id");
                String cid = uri.getQueryParameter("cid");
                String filterId = uri.getQueryParameter("filter_id");
                String title = uri.getQueryParameter("title");
                Logger.debug(TAG, "channel_id : " + channelId);
                Logger.debug(TAG, "cid : " + cid);
                Logger.debug(TAG, "filter_id : " + filterId);
                Logger.debug(TAG, "title : " + title);

                if (channelId != null) {
                    // Resolve the new channel target from the old channel id
                    String url = ServerUrls.getChannelTargetUrl(channelId);
                    // The old channel id is resolved through a GET request, and the listener runs
                    // later. By then onCreate has already finished this activity, and the listener
                    // still navigates with OldApiActivity.this.
                    ApiRequest request = new ApiRequest(Request.Method.GET, url, null, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleChannelResponse((JSONObject)response);
                        }

                        public void handleChannelResponse(JSONObject responseJson) {
                            // fastjson maps the response to NewChannelId. Navigation happens only
                            // when target.url is present; otherwise the response is dropped
                            // without any log.
                            NewChannelId newChannelId = JSON.parseObject(responseJson.toString(), NewChannelId.class);
                            if(null != newChannelId && null != newChannelId.target && null != newChannelId.target.url){
                                Logger.debug(TAG, "newID_target_url:" + newChannelId.target.url);

                                DisplayItem displayItem = new DisplayItem();
                                displayItem.target.url = newChannelId.target.url;
                                displayItem.target.entity = "channel";
                                displayItem.stat = new HashMap<String, String>();
                                displayItem.stat.put("page", rest);
                                displayItem.event_id = EVENT_ID;
                                ItemNavigator.handleClick(OldApiActivity.this, displayItem);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed lookup is only logged, so the link then opens no screen at
                            // all.
                            Logger.e(TAG, "error when get new channelid:" + error);
                        }
                    });
                    // The request is queued on the RequestManager obtained with the application
                    // context, not with this activity.
                    RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
                }
            }catch (Exception e) {
                Logger.e(TAG, "ssp:" + rest + "; e:" + e.getMessage().toString());
            }
        }else if(PageType.pageSubject.equals(rest)){
            try{
                String sId = uri.getQueryParameter("sid");
                String img = uri.getQueryParameter("img");
                String title = uri.getQueryParameter("title");

                // sid, img and title must all be non-empty, even though only sid goes into the
                // URL; otherwise only an error is logged.
                if (!TextUtils.isEmpty(sId) && !TextUtils.isEmpty(img) && !TextUtils.isEmpty(title)) {
                    DisplayItem displayItem = new DisplayItem();
                    displayItem.target.url = "tv/v3/subject/detail?id="+ sId;
                    displayItem.target.entity = "subject:poster";
                    displayItem.stat = new HashMap<String, String>();
                    displayItem.stat.put("page", rest);

                    displayItem.event_id = EVENT_ID;
                    ItemNavigator.handleClick(this, displayItem);
                } else {
                    Logger.e(TAG, "ssp:" + rest + "; infos is null");
                }
            }catch (Exception e) {
                Logger.e(TAG, "ssp:" + rest + "; e:" + e.getMessage().toString());
            }
        }else if(PageType.pageSetting.equals(rest)){
            Map<String,String> map=new HashMap<String,String>();
            map.put("page", rest);
            UmengStat.sendStatMap(this, EVENT_ID, map);

            Logger.debug(TAG, "ssp is Setting....");
            //跳转到设置页面
            startActivity(new Intent(this,SettingsActivity.class));
        }else if(PageType.pageStarPageDetail.equals(rest)){
            //明星页
            Logger.debug(TAG, "ssp is star page activity...");
            try{
                // starname and starid are used as read, with no emptiness check, unlike the
                // subject branch.
                String starName = uri.getQueryParameter("starname");
                String starId = uri.getQueryParameter("starid");

                DisplayItem displayItem = new DisplayItem();
                displayItem.id = starId;
                displayItem.title = starName;
                displayItem.target.url = "tv/v3/star/detail?id="+starId;
                displayItem.target.entity = "detail:star";
                displayItem.stat = new HashMap<String, String>();
                displayItem.stat.put("page", rest);
                displayItem.event_id = EVENT_ID;
                ItemNavigator.handleClick(this, displayItem);
            }catch (Exception e) {
                Logger.e(TAG, "ssp:" + rest + "; e:" + e.getMessage().toString());
            }
        }else {
            // A listed value with no PageType match falls back to MainActivity after its page stat
            // is sent.
            Map<String,String> map=new HashMap<String,String>();
            map.put("page", rest);
            UmengStat.sendStatMap(this, EVENT_ID, map);

            //获取到其他的intentdata，先启动CYKEW主页面
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

}
