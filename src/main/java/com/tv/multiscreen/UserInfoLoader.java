/*
 * Fetches the logged-in user's profile with Volley, stores it, and answers VIP checks from the
 * stored values. loadUserInfo queues an uncached request that carries the session cookie. The
 * success listener writes the parsed UserInfo into DataStore, and isVip later reads the is_vip
 * flag and vip_name back from there. The instance is a lazily created singleton that keeps the
 * first context it was given.
 */
package com.tv.multiscreen;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.tv.TvApplication;
import com.tv.api.BaseLoader;
import com.tv.api.ServerUrls;
import com.tv.http.RequestManager;
import com.tv.ui.idata.DataStore;
import com.tv.ui.model.UserInfo;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class UserInfoLoader {
    private static final String TAG = UserInfoLoader.class.getSimpleName();
    private static UserInfoLoader instance ;
    private Context context;

    private UserInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the instance built with the first one.
     */
    public static UserInfoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoLoader(context);
        }
        return instance;
    }

    protected Response.Listener<UserInfo> userInfoListener =
            new Response.Listener<UserInfo>() {
                @Override
                public void onResponse(UserInfo info) {
                    handleUserInfo(info);
                }

                public void handleUserInfo(UserInfo info) {
                    if (null != info) {
                        // Called only for its side effect; the returned instance is discarded
                        // before the static write.
                        DataStore.getInstance(TvApplication.getInstance());
                        DataStore.addDisplayUserInfo(context, info);
                    }
                }
            };

    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.debug(TAG,"onErrorResponse error:" + error.toString());
        }
    };

    public void loadUserInfo() {
        String url = ServerUrls.getUserInfoUrl(TvApplication.uid);
        // An empty URL skips the request entirely, so neither listener runs.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Cookie", TvApplication.cookie);
            BaseLoader.LoaderRequest<UserInfo> request = new BaseLoader.LoaderRequest<UserInfo>(url,
                    new TypeToken<UserInfo>() {
            }.getType(), headers, userInfoListener, errorListener);
            Logger.debug(TAG, "url: " + url);
            request.setShouldCache(false);
            // First timeout of 5000 ms with two retries; Volley adds timeout × 2 on each retry,
            // giving 5000, 15000 and then 45000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2.0F));
            RequestManager.getInstance(context).getQueueHelper().addRequest(request);
        }
    }


    private boolean isVipName(String vipName) {
        // Matches any name that contains the fixed marker text; a null or empty name never
        // matches.
        if(!TextUtils.isEmpty(vipName) && vipName.contains("钻石")) {
            return true;
        }
        return false;
    }

    /**
     * Logged-out users are never VIP. Logged-in users need both the stored is_vip flag and a
     * vip_name that passes isVipName, so is_vip true with an empty name gives false.
     */
    public boolean isVip() {
        boolean isVip = false;
        if(TvApplication.isLogined) {
            isVip = DataStore.getBoolean(context, "is_vip", isVip, DataStore.userInfoUri);
            String vipName = DataStore.getString(context, "vip_name", "", DataStore.userInfoUri);
            Logger.debug(TAG, "isVip : " + isVip);
            Logger.debug(TAG, "vip_name : " + vipName);
            isVip = isVip & isVipName(vipName);
        }

        return isVip;
    }
}
