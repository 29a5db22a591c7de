/*
 * Shows a feedback page inside the settings screen. It fills text views with contact strings, app
 * version, GUID, screen size, memory, storage and build details. It then fetches a list of
 * feedback options from the server and lays them out in a four-column grid. Picking an option
 * posts a JSON report and shows a custom toast with the result; the report is built from that
 * option plus the user id and IP kept from the load response. Focus moves between the activity's
 * header list and the grid through a placeholder view and a shared key listener, and the grid
 * stays unfocusable until options exist. A button changes the stored app version code between 8
 * and 9 and closes the activity, and a static helper builds a Base64 device summary string.
 */
package com.tv.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tv.R;
import com.tv.BaseActivity;
import com.tv.BaseApplication;
import com.tv.SettingsActivity;
import com.tv.TvApplication;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.data.FeedbackData;
import com.tv.http.RequestManager;
import com.tv.ui.settings.GridView;
import com.tv.ui.settings.SettingsItemView;
import com.tv.util.AppUtils;
import com.tv.util.DeviceMemory;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.util.log.Logger;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Focus enters this page through mTmpFocusView, which passes it on to mOptionsGridView. Both views
 * share mOnKeyListener, so Left or Back sends focus back to the activity's headers.
 */
public class FeedbackFragment extends SettingBaseFragment{

    private static final String TAG = FeedbackFragment.class.getSimpleName();
    public static final String FEEDBACK_URL = "http://www.tvportal.example/service/feedback";

    private ImageView mTwoDimensionalCodeIcon;
    private TextView mDescriptionView;
    private TextView mFeedbackQQView;
    private TextView mFeedbackPhoneView;
    private TextView mOSinfoView;
    private TextView mVersionView;
    private TextView mIpView;
    private TextView mGuipView;
    private GridView mOptionsGridView;
    /**
     * Placeholder that takes focus first when the page is entered. Its focus listener hands focus
     * to the grid once the adapter has items.
     */
    private View mTmpFocusView;

    /**
     * Replaced by a new adapter on every successful options load. It stays null until the first
     * one, which the focus listener checks before touching the grid.
     */
    private FeedbackOptionsAdapter mFeedbackOptionsAdapter;
    private List<FeedbackData.FeedbackItem> mFeedbackOptionsList;
    /**
     * Set from a successful options load and sent with every report that follows. Until a load
     * succeeds it stays at the field defaults, 0 and null.
     */
    private int mUserId;
    private String mUserIp;
    /**
     * Built in onStart and reused by makeToast for every message. It is cancelled in onPause and
     * onDestroyView, so a pending message does not outlive the page.
     */
    private Toast toast;
    private static final int POSITION_INVALID = -1;
    /**
     * Index of the highlighted grid item. The key listener reads it to decide whether Left may
     * leave the grid, and resets it to 0 when focus goes back to the headers.
     */
    private int mCurSelectedPosition = 0;
    Button switchDoman;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        mTwoDimensionalCodeIcon = (ImageView) rootView.findViewById(R.id.img_two_dimensional_code);
        mDescriptionView = (TextView) rootView.findViewById(R.id.tv_description);
        mFeedbackQQView = (TextView) rootView.findViewById(R.id.tv_feedback_qq);
        mFeedbackPhoneView = (TextView) rootView.findViewById(R.id.tv_feedback_phone);
        mOSinfoView = (TextView)rootView.findViewById(R.id.tv_os_infos);
        mVersionView = (TextView) rootView.findViewById(R.id.tv_version);
        mIpView = (TextView) rootView.findViewById(R.id.tv_ip);
        mGuipView = (TextView) rootView.findViewById(R.id.tv_guid);
        mTmpFocusView = rootView.findViewById(R.id.tmp_focus);

        // When the placeholder gains focus, the header is told it lost focus. If options are
        // loaded, the grid is made focusable, its first item selected and focus moved to it. With
        // no options the placeholder keeps focus until buildGridviewData hands it over.
        mTmpFocusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Logger.debug(TAG, "mTmpFocusView, onFocusChange, hasFocus = " + hasFocus);
                if(hasFocus){
                    ((SettingsActivity)getActivity()).setHeaderHasFocus(false);
                    if(mFeedbackOptionsAdapter != null && mFeedbackOptionsAdapter.getCount() > 0){
                        Logger.debug("XXX","mTmpFocusView, onFocusChange, mOptionsGridView requestFocus");
                        mOptionsGridView.setFocusable(true);
                        mOptionsGridView.setSelection(0);
                        mOptionsGridView.requestFocus();
                    }
                }
            }
        });
        mTmpFocusView.setOnKeyListener(mOnKeyListener);
        mOptionsGridView = (GridView) rootView.findViewById(R.id.gv_feedback_options);
        mOptionsGridView.setSelector(R.drawable.selector_setting_list_item);
        mOptionsGridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.px24));
        mOptionsGridView.setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.px24));

        mOptionsGridView.setOnItemClickListener(new SettingsItemView.OnItemClickListener() {
            @Override
            public void onItemClick(SettingsItemView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "onItemClick");
                // Drops indexes outside the loaded list, for example a click while the list is
                // still empty.
                if (position < 0 || position >= mFeedbackOptionsList.size()) {
                    return;
                }
                mCurSelectedPosition = position;
                ((SettingsActivity) getActivity()).setHeaderHasFocus(false);
                FeedbackData.FeedbackItem info = mFeedbackOptionsList.get(position);
                // The report is queued before any stats are sent. Each stat block below catches
                // its own exceptions, so a stats failure never stops the submission or the other
                // stat.
                submitFeedBackToServer(info);

                try{
                    if(getActivity() != null){
                        Map<String, String> stats = new HashMap<String, String>();
                        // The option title is added only when present; the type key is always
                        // added.
                        if(mFeedbackOptionsList != null && mFeedbackOptionsList.get(position) != null && !TextUtils.isEmpty(mFeedbackOptionsList.get(position).title)){
                            stats.put("feedback_type", mFeedbackOptionsList.get(position).title);
                        }
                        stats.put("type", "用户反馈");
                        UmengStat.sendStatMap(getActivity(), "settings_action", stats);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    String description = ((BaseActivity) getActivity()).getPageName();
                    UtTracker.sendButtonEvent(description, info.title, String.valueOf(position));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mOptionsGridView.setOnItemSelectedListener(new SettingsItemView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(SettingsItemView<?> settingsItemView) {

            }

            @Override
            public void onItemSelected(SettingsItemView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "onItemSelected, position= " + position+" ;mCurSelectedPosition = "+mCurSelectedPosition);
                // Kept up to date on every selection move so the key listener sees the current
                // column when Left is pressed.
                mCurSelectedPosition = position;
            }
        });


        // With four columns, indexes 0 and 4 are the first column of the first two rows. Those are
        // the positions where mOnKeyListener lets Left leave the grid; at index 8 Left stays in
        // the grid.
        mOptionsGridView.setNumColumns(4);
        mOptionsGridView.setOnKeyListener(mOnKeyListener);
        mOptionsGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Logger.debug(TAG, "mOptionsGridView, onFocusChange, hasFocus = " + hasFocus+"; focusable = "+mOptionsGridView.isFocusable());
            }
        });
        // Starts unfocusable, so focus reaches the grid only through the placeholder's handover or
        // buildGridviewData.
        mOptionsGridView.setFocusable(false);

        // The adapter holds this same list object, so buildGridviewData refills it in place.
        mFeedbackOptionsList = new ArrayList<FeedbackData.FeedbackItem>();

        switchDoman = (Button) rootView.findViewById(R.id.btn_switch_domain);
        // The label depends on the stored version code at the time the view is created.
        updateBtnSwitchText(switchDoman);
        switchDoman.setVisibility(View.VISIBLE);
        switchDoman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A stored code of 8 becomes 9, and 9 becomes 8. The exception is 9 with the
                // custom flag set: the code is left unchanged and the search screen is opened
                // through the productName deep link instead. Any other code, including 0, is set
                // to 9.
                int curCode = AppSettings.getAppVerCode();
                String titleTmp = null;
                if (curCode == 8) {
                    titleTmp = "稳定版";
                    AppSettings.setAppVerCode(9);
                } else if (curCode == 9) {
                    if (AppSettings.isCustomFlag()) {
                        ((BaseActivity) getActivity()).showToast("请到搜索输入邀请码加入荣誉内测", 10000);
                        titleTmp = "荣誉内测";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppSettings.productName+"://tv/search"));
                        getActivity().startActivity(intent);
                    } else {
                        titleTmp = "荣誉内测";
                        AppSettings.setAppVerCode(8);
                    }
                } else {
                    titleTmp = "稳定版";
                    AppSettings.setAppVerCode(9);
                }

                // Every branch above sets titleTmp, so the version-change stat is sent on each
                // click unless it throws.
                if (!TextUtils.isEmpty(titleTmp)) {
                    try {
                        if (getActivity() != null) {
                            Map<String, String> stats = new HashMap<String, String>();
                            stats.put("version_change_to", titleTmp);
                            stats.put("type", "版本切换");
                            UmengStat.sendStatMap(getActivity(), "settings_action", stats);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The tracking id joins the button's current label with the code read before the
                // switch, for example the label followed by "_8".
                String itemId = switchDoman.getText().toString() + "_" + curCode;
                UtTracker.sendButtonEvent(getActivity() != null && getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getPageName() : null, itemId, "0");
                // Closes the activity after the change. On the custom-flag path this runs right
                // after the search activity has been started.
                getActivity().finish();
            }
        });

        return rootView;
    }

    /**
     * Codes 0 and 8 show the label for going back to the stable version, and 9 shows the label for
     * joining the test version. Any other code keeps whatever text the layout gives the button.
     */
    private void updateBtnSwitchText(Button btn) {
        if(btn != null) {
            int appVerCode = AppSettings.getAppVerCode();
            switch (appVerCode) {
                case 0:
                case 8:
                    btn.setText("回到稳定版本");
                    break;
                case 9:
                    btn.setText("加入荣誉内测");
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, "onDestroyView");
        // Cancels any visible feedback toast so it does not stay on screen after the view is torn
        // down.
        dismissToast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Info is refreshed again on every resume, so version and storage figures reflect the
        // current state.
        showContactInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new toast is created on each start, replacing the previous one; makeToast shows
        // nothing before this runs.
        toast = new Toast((SettingsActivity) getActivity());
        showContactInfo();
        // Every start issues a fresh load; buildGridviewData replaces the list contents with the
        // results of each successful load.
        loadFeedbackOptionsList();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        dismissToast();
        ((SettingsActivity) getActivity()).setHeaderHasFocus(true);
    }

    private void showContactInfo(){
        mDescriptionView.setText(TvApplication.getStringById(R.string.feedback_two_dimension_code));
        String qqTxt = TvApplication.getStringById(R.string.feedback_qq);
        mFeedbackQQView.setText(qqTxt);
        String phoneTxt = TvApplication.getStringById(R.string.feedback_phone);
        mFeedbackPhoneView.setText(phoneTxt);
        // Pairs the package version name with the code returned by AppSettings.syncAppVerCode().
        // For example, name 3.2 and code 9 give "3.2(9)" inside the format string.
        String versionTxt = String.format(TvApplication.getStringById(R.string.feedback_current_version), AppUtils.getVersionName(getActivity()) + "(" + AppSettings.syncAppVerCode() + ")");
        mVersionView.setText(versionTxt + "   ");

        StringBuilder builder = new StringBuilder();
        String GuidTxt = String.format(TvApplication.getStringById(R.string.feedback_GUID), ServerUrls.guid);
        builder.append(GuidTxt);
        // Screen metrics are optional here: any Exception or Error leaves the GUID text without
        // the resolution part. Otherwise it appends, for example, 1920X1080 320.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            int densityDpi = dm.densityDpi;
            builder.append(" \b\b分辨率: " + width + "X" + height + " " + densityDpi);

        } catch (Exception e) {
        } catch (Error e) {
        }
        mGuipView.setText(builder.toString());

        StringBuilder osBuilder = new StringBuilder();

        // Each size in GB is rounded half-up to two decimals before display, so 1.456 becomes 1.46
        // and 1.454 becomes 1.45.
        BigDecimal bigDecimal = new BigDecimal(DeviceMemory.getTotalMemoryGb(getContext()));
        float totalMemory = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); // 保留两位小数;

        BigDecimal bigDecimal2 = new BigDecimal(DeviceMemory.getTotalExternalStorageGb());
        float totalExternalStorageTemp = bigDecimal2.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); // 保留两位小数;
        BigDecimal bigDecimal3 = new BigDecimal(DeviceMemory.getAvailableExternalStorageGb());
        float availableExternalStorage = bigDecimal3.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); // 保留两位小数;
        BigDecimal bigDecimal4 = new BigDecimal(DeviceMemory.getTotalInternalStorageGb());
        float totalInternalStorage = bigDecimal4.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); // 保留两位小数;
        BigDecimal bigDecimal5 = new BigDecimal(DeviceMemory.getAvailableInternalStorageGb());
        float availableInternalStorage = bigDecimal5.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); // 保留两位小数;

        // Fields are separated by \b characters, and the text is split into lines with \n.
        osBuilder.append("内存: ").append(totalMemory).append(" GB").append("\b\b")
                .append("内部存储: ").append(totalInternalStorage).append("\b").append("GB").append("\b\b").append("剩余: ").append(availableInternalStorage).append("\b").append("GB").append("\b\b\b")
                .append("外部存储: ").append(totalExternalStorageTemp).append("\b").append("GB").append("\b\b").append("剩余: ").append(availableExternalStorage).append("\b").append("GB")
                .append("\n");
        osBuilder.append("SDK版本: ").append(android.os.Build.VERSION.SDK_INT).append("\b\b");
        osBuilder.append("Android版本: ").append(Build.VERSION.RELEASE).append("\b\b");
        osBuilder.append("OS: ").append(ServerUrls.isYunos ? "Yunos" : "Android").append("\b\b");
        osBuilder.append("品牌: ").append(Build.BRAND).append("\b\b");
        osBuilder.append("型号: ").append(Build.MODEL).append("\b\b").append("\n");
        osBuilder.append("硬件: ").append(Build.HARDWARE).append("\b\b ");
        osBuilder.append("制造: ").append(Build.MANUFACTURER).append("\b\b ");
        // Player details come from stored preferences and are appended only when non-empty.
        String player_plugin_version = BaseApplication.getPrefStringOrEmpty("player_plugin_version");
        if (!TextUtils.isEmpty(player_plugin_version)) {
            osBuilder.append("播放插件: ").append(player_plugin_version).append("\b\b ");
        }
        String sdk_version_info = BaseApplication.getPrefStringOrEmpty("sdk_version_info");

        if (!TextUtils.isEmpty(sdk_version_info)) {
            osBuilder.append("播放版本: ").append(sdk_version_info).append("\b\b ");
        }

        String sdk_player_type = BaseApplication.getPrefStringOrEmpty("sdk_player_type");
        if(!TextUtils.isEmpty(sdk_player_type)){
            // Prints 1 for a stored "true" in any letter case and 0 for any other non-empty value.
            osBuilder.append("播放类型: ").append("true".equalsIgnoreCase(sdk_player_type) ? "1" : "0");
        }
        mOSinfoView.setText(osBuilder.toString());
    }

    /**
     * The query carries the device info from AppUtils.buildFeedbackInfo. The response feeds the IP
     * line, the QR code image and the option grid, and sets the user id and IP that later reports
     * send.
     */
    private void loadFeedbackOptionsList() {
        String url = ServerUrls.getFeedbackInfoUrl(AppUtils.buildFeedbackInfo(getActivity()));
        Logger.debug(TAG, "feedbadk url =" + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "response=" + response);
                        FeedbackData data = JSON.parseObject(response.toString(), FeedbackData.class);

                        // Only a "success" status is used. The user id and IP are stored before
                        // the activity check, so they are kept even when the page is gone and the
                        // view updates below are skipped.
                        if (data != null && "success".equals(data.status)) {
                            mUserId = data.userid;
                            mUserIp = data.user_ip;
                        } else {
                            return;
                        }
                        if(getActivity() == null || getActivity().isFinishing()){
                            return;
                        }
                        // Shows only the last 10 characters of the PID, and nothing when it has 10
                        // or fewer. A 14-character PID shows its characters 4 through 13.
                        mIpView.setText(String.format(TvApplication.getStringById(R.string.feedback_IP_address), data.user_ip) + " \b\bMAC地址 : " + CommonUnitil.getMAC(getContext()) + " \b\bPID : " + (!TextUtils.isEmpty(ServerUrls.getPid()) && ServerUrls.getPid().length() > 10 ? ServerUrls.getPid().substring(ServerUrls.getPid().length() - 10) : ""));
                        com.bumptech.glide.Glide.with(getActivity())
                                .load(data.qrcode_url)
                                .centerCrop()
                                .dontAnimate()
                                .into(mTwoDimensionalCodeIcon);
                        // Fills the grid only after the text and image are set, and only for a
                        // live activity.
                        buildGridviewData(data);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load is only logged; the grid keeps whatever options it had
                        // before.
                        Logger.error(TAG, "Error " + error.getMessage());
                    }
                });
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
    }

    /**
     * Missing or empty results leave the current list and adapter untouched. Otherwise the shared
     * list is refilled and a new adapter set. If the placeholder already holds focus, its listener
     * fired while the list was empty, so focus is moved to the first option here.
     */
    protected void buildGridviewData(FeedbackData data){
        if(data != null && data.results != null && data.results.size() > 0){
            mFeedbackOptionsList.clear();
            mFeedbackOptionsList.addAll(data.results);
            mFeedbackOptionsAdapter = new FeedbackOptionsAdapter(getActivity(), mFeedbackOptionsList);
            mOptionsGridView.setAdapter(mFeedbackOptionsAdapter);
            if(mTmpFocusView.hasFocus()){
                mOptionsGridView.setFocusable(true);
                mOptionsGridView.setSelection(0);
                mOptionsGridView.requestFocus();
            }
        }
    }

    /**
     * As grouped, it fires in two cases. One is a Left key-down from the placeholder, or from the
     * grid while index 0 or 4 is highlighted. The other is a Back key-up from either view. It then
     * resets the selection, makes the grid unfocusable again, returns focus to the headers and
     * consumes the event. Other keys return false so the views handle them normally.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean flag = false;
            if ((view.getId() == mTmpFocusView.getId() || view.getId() == mOptionsGridView.getId() && (mCurSelectedPosition == 0 || mCurSelectedPosition == 4)) &&
                    ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)) {
                mCurSelectedPosition = 0;
                mOptionsGridView.setFocusable(false);
                ((SettingsActivity) getActivity()).setHeaderHasFocus(true);
                BackToFirstLevelHeader();
                return true;
            }
            return flag;
        }
    };

    @Override
    protected void BackToFirstLevelHeader(){
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).requestFocusByHeaders();
        }
    }

    /**
     * If encoding fails, param stays empty and the URL becomes the feedback URL followed directly
     * by "&" and the common params. The report travels in the query string of a POST with no body.
     */
    private void submitFeedBackToServer(FeedbackData.FeedbackItem info){
        String param = "";
        try{
            param = "json_data=" + URLEncoder.encode(constructFeedbackData(info).toString(), "utf-8");
        } catch (Exception e){
            e.printStackTrace();
        }
        String url = ServerUrls.getFeedbackUrl() + param  + "&" + ServerUrls.buildCommonParams();
        Logger.debug(TAG, "submitFeedBackToServer, url ="+url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.debug(TAG, "response=" + response);
                    // The reply is mapped onto FeedbackResult. A success toast appears only for
                    // msg "success" with a live activity; any other reply is logged and shows
                    // nothing.
                    FeedbackResult data = JSON.parseObject(response.toString(), FeedbackResult.class);
                    if (data != null && "success".equals(data.msg)) {
                        Logger.debug(TAG,">> feedback error_code : " + data.error_code);
                        if(getActivity() == null || getActivity().isFinishing()){
                            return;
                        }
                        makeToast(getActivity(), "提交成功，谢谢反馈!");

                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on network or parse failures; the toast is skipped when the activity is
                // gone or finishing.
                Logger.debug(TAG, ">> onFailed send Feedback Info : " + error);
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }


                // a "ContentLength Error" is still reported as a successful submission
                if(error.getMessage() != null && error.getMessage().contains("ContentLength Error")){
                    makeToast(getActivity(), "提交成功，谢谢反馈!");
                } else {
                    makeToast(getActivity(), "提交失败，请重试!");
                }
            }
        });

        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
    }

    /**
     * Builds the report from the option's type, title and description, plus user, app, device,
     * screen and network details. createtime is epoch milliseconds. A JSONException stops filling
     * at that key, and the object is returned with whatever was set before it.
     */
    private JSONObject constructFeedbackData(FeedbackData.FeedbackItem item){
        JSONObject object = new JSONObject();
        try {
            object.put("issuetype", item.feedback_type);
            object.put("summary", item.title);
            object.put("description", item.desc);
            object.put("createtime", System.currentTimeMillis());
            object.put("userid", mUserId);
            object.put("username", TvApplication.userName);
            object.put("userip", mUserIp);
            object.put("useragent", TvApplication.userAgent);
            DisplayMetrics dm = new DisplayMetrics();
            // Resolution is sent as width x height in pixels, for example 1920x1080.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            object.put("resolution", dm.widthPixels + "x" + dm.heightPixels);
            object.put("appname", TvApplication.appName);
            object.put("apppid", ServerUrls.getPid());
            object.put("appversion", TvApplication.versionName);
            object.put("devicename", Build.MODEL);
            object.put("deviceos", "Android");
            object.put("deviceosversion", Build.VERSION.RELEASE);

            ConnectivityManager cvm = (ConnectivityManager) (TvApplication.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            try {
                // Falls back to "unknown" when there is no connectivity service, no active network
                // or no type name. A failure here only skips the network type.
                if (cvm != null && cvm.getActiveNetworkInfo() != null
                        && !TextUtils.isEmpty(cvm.getActiveNetworkInfo().getTypeName())) {
                    object.put("networktype", cvm.getActiveNetworkInfo().getTypeName());
                } else {
                    object.put("networktype", "unknown");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        Logger.debug( TAG, "try to send feedback jsonObject is: " + object);
        return object;
    }


    /**
     * Inflates a fresh custom layout on each call and shows it through the shared toast. The toast
     * is centred vertically and offset horizontally by the px90 dimension. Nothing appears if
     * onStart has not created the toast.
     */
    public void makeToast(Context context, String strings) {
        Logger.debug(TAG, "feedback fragment try to make toast...");
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.feedback_toast, null);
        TextView title = (TextView) toastRoot.findViewById(R.id.toast_title);
        title.setText(strings);
        if (toast != null) {
            toast.setGravity(Gravity.CENTER_VERTICAL, (int) context.getResources().getDimension(R.dimen.px90), 0);
            toast.setView(toastRoot);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void dismissToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Keeps the exact list object it is given, cast to ArrayList, so the caller must pass an
     * ArrayList. The fragment passes its own list, which buildGridviewData refills.
     */
    private static class FeedbackOptionsAdapter extends BaseAdapter {

        private ArrayList<FeedbackData.FeedbackItem> items = new ArrayList<FeedbackData.FeedbackItem>();
        private LayoutInflater inflater;

        public FeedbackOptionsAdapter(Context context, List<FeedbackData.FeedbackItem> list){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = (ArrayList<FeedbackData.FeedbackItem>) list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since the options carry no separate key in this code.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gridview_item_feedback, parent, false);

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_feedback);
                holder.info = (TextView) convertView.findViewById(R.id.tv_feedback_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FeedbackData.FeedbackItem item = (FeedbackData.FeedbackItem) getItem(position);
            com.bumptech.glide.Glide.with(convertView.getContext()).load(item.image).centerCrop().dontAnimate().into(holder.icon);
            holder.info.setText(item.title);
            return convertView;
        }

        private static class ViewHolder {
            ImageView icon;
            TextView info;
        }
    }


    /**
     * Target type for fastjson mapping of the submit response. Only msg decides success;
     * error_code is logged.
     */
    public static class FeedbackResult{
        public String msg;
        public int error_code;
    }

    /**
     * Builds a pipe-separated record: app label (an), product id (ai), network type (anw), app
     * version (av), user agent (dt), model (dn), build id (di), OS (do) and OS release (dov). It
     * then Base64-encodes the bytes in the platform default charset, without line breaks.
     */
    public static String getFeedbackString(Context context) {
        StringBuilder sb = new StringBuilder();
        // A failure while reading the app label also skips the ai entry, because both share this
        // try block.
        try {
            sb.append("an:").append(context.getString(context.getApplicationInfo().labelRes)).append("|");
            sb.append("ai:").append(ServerUrls.getPid()).append("|");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConnectivityManager cvm = (ConnectivityManager) (context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE));
        try {
            if (cvm != null && cvm.getActiveNetworkInfo() != null
                    && !TextUtils.isEmpty(cvm.getActiveNetworkInfo().getTypeName())) {
                sb.append("anw:").append(cvm.getActiveNetworkInfo().getTypeName()).append("|");
            } else {
                sb.append("anw:").append("unknown").append("|");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged before the version and device entries are added, so the log shows only the first
        // part of the record.
        Logger.debug("feedback", "feedback sb=" + sb);

        //an手机上的app名称
        //ai手机上的app产品id

        String pkName = context.getPackageName();
        try {
            // If the package lookup fails, the av entry is left out and the remaining entries are
            // still added.
            sb.append("av:").append(context.getPackageManager().getPackageInfo(pkName, PackageManager.GET_META_DATA).versionName).append("|");//app版本
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("dt:").append(TvApplication.userAgent).append("|");
        sb.append("dn:").append(android.os.Build.MODEL).append("|");
        sb.append("di").append(Build.ID).append("|");

        sb.append("do:").append("Android").append("|");//os系统
        sb.append("dov:").append(android.os.Build.VERSION.RELEASE); //Android系统版本名

        // NO_WRAP keeps the encoded result on one line; the Base64 output contains no newline
        // characters.
        return Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
    }
}
