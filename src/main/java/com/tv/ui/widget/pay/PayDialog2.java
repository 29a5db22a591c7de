/*
 * Configures the pay dialog for modes without bit 0x100 (such as 514 and 515), choosing its texts
 * and layout from the server data in PayInfo.payVideoInfo.result and letting the user spend a
 * movie ticket instead of paying. initVisibility picks the title and detail, then shows either the
 * show layout with a ticket tip or the VIP layout with an activate button. The use-ticket button
 * opens a confirmation dialog, and its positive button sends a consume-ticket GET request. The
 * reply either refreshes the dialog state or reports a failure through callback. Every reply also
 * sends a fee_action stat map and a buy_event tracking event built by startPaying.
 */
package com.tv.ui.widget.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.R;
import com.tv.BaseActivity;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.data.PayInfo;
import com.tv.data.PlayData;
import com.tv.http.RequestManager;
import com.tv.ui.widget.ErrorDialogHelper;
import com.tv.ui.widget.dialog.MessageDialog;
import com.tv.util.CommonUtil;
import com.tv.util.UmengStat;
import com.tv.util.UtTracker;
import com.youku.util.log.Logger;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.player.control.PlayerMediaState;

import java.util.HashMap;

import org.json.JSONObject;

public class PayDialog2 extends PayDialog {
    private Button useTicketButton;    //使用兑换卡
    /**
     * Holds the text with the validity hours, and with the ticket count for template 2; mode 515
     * shows it only for display templates 2 to 4.
     */
    private TextView useTicketTip;
    private Button activateVipButton;    //激活会员卡

    PayDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initVisibility() {
        super.initVisibility();

        //标题
        if (payMode == 514) {
            // Mode 514 uses the in-player title and mode 515 uses the server's product_desc when
            // present. Anything else, including 515 without product_desc, gets the default title.
            setTextSafely(titleView, R.string.pay_dialog_title_show_in_player);
        } else if (payMode == 515 && PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && PayInfo.payVideoInfo.result.product_desc != null) {
            //设置title使用后台返回的
            setTextSafely(titleView, PayInfo.payVideoInfo.result.product_desc);
        } else {
            setTextSafely(titleView, R.string.pay_dialog_title_show);
        }

        //详情描述
        if (payMode == 515 && PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && PayInfo.payVideoInfo.result.buy_desc != null) {
            //设置detail使用后台返回的
            setTextSafely(detailView, PayInfo.payVideoInfo.result.buy_desc);
        } else {
            // The default detail is used when the mode is not 515 or when result or buy_desc is
            // missing.
            setTextSafely(detailView, R.string.pay_dialog_detail_show);
        }

        // Any display_template other than 1 selects the show layout and the ticket tip. Template
        // 1, or a missing payVideoInfo or result, falls to the VIP layout.
        if (PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && PayInfo.payVideoInfo.result.display_template != 1) {
            CommonUtil.setVisibilityIfChanged(showLayout, View.VISIBLE);
            CommonUtil.setVisibilityIfChanged(vipLayout, View.GONE);
            loadQRCode();
        } else {
            CommonUtil.setVisibilityIfChanged(showLayout, View.GONE);
            CommonUtil.setVisibilityIfChanged(vipLayout, View.VISIBLE);
            if (findViewById(R.id.layout_pay_dialog_vip_price) != null) {
                // INVISIBLE rather than GONE hides the price but keeps its space in the layout.
                findViewById(R.id.layout_pay_dialog_vip_price).setVisibility(View.INVISIBLE);
            }

            activateVipButton = (Button) findViewById(R.id.btn_activate_vip_card);
            // The button is looked up and wired only on this path, so activateVipButton stays null
            // while the show layout is used.
            activateVipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 激活会员卡按钮
                    if (callback != null) {
                        callback.onActivateVipCard();
                    }
                    // Clearing the dismiss listener first means no listener set earlier runs for
                    // this dismissal; only onActivateVipCard reports it.
                    setOnDismissListener(null);
                    dismiss();

                    //感知-激活会员卡按钮
                    String pageName = null;
                    if (getContext() != null && getContext() instanceof BaseActivity) {
                        pageName = ((BaseActivity) getContext()).getPageName();
                    }
                    // The tracked label is the button text, an underscore and the mode, e.g.
                    // ending in "_515" for mode 515.
                    UtTracker.sendButtonEvent(pageName, activateVipButton.getText().toString() + "_" + payMode, "0");
                }
            });
            activateVipButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        useTicketButton = (Button) findViewById(R.id.btn_activate_use_pay_ticket);
        useTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping use-ticket does not consume a ticket yet: it opens the confirmation in
                // startQrTimeout, and only that dialog's positive button sends the request.
                startQrTimeout();
            }
        });
        useTicketTip = (TextView) findViewById(R.id.tv_use_paycard_tip);
    }

    //根据付费模板显示观影券提示
    private void loadQRCode() {
        // Mode 515 with template 2 and a nonzero ticket count shows both the button and the tip.
        // Template 2 with zero tickets matches neither branch and hides both.
        if (payMode == 515 && PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && PayInfo.payVideoInfo.result.display_template == 2 && PayInfo.payVideoInfo.result.movie_ticket_num != 0) {
            CommonUtil.setVisibilityIfChanged(useTicketButton, View.VISIBLE);
            CommonUtil.setVisibilityIfChanged(useTicketTip, View.VISIBLE);

            String count = String.valueOf(PayInfo.payVideoInfo.result.movie_ticket_num);
            // permit_duration is multiplied by 24 to give hours, e.g. permit_duration 2 gives
            // "48".
            String days = String.valueOf(PayInfo.payVideoInfo.result.permit_duration * 24);
            StringBuilder builder = new StringBuilder();
            builder.append("您还有 ").append(count).append(" 张").append("观影券，用券可免费看，使用后有效期为 ").append(days).append(" 小时");
            String tip = builder.toString();
            SpannableStringBuilder style = new SpannableStringBuilder(tip);
            // Each call colours the first occurrence of its text. The count comes before the hours
            // in the sentence, so with count 3 and days 48 the spans cover "3" and "48".
            highlightText(style, tip, count);
            highlightText(style, tip, days);
            setTextSafely(useTicketTip, style);
        } else if (payMode == 515 && PayInfo.payVideoInfo != null && PayInfo.payVideoInfo.result != null && (PayInfo.payVideoInfo.result.display_template == 4 || PayInfo.payVideoInfo.result.display_template == 3)) {
            // Templates 3 and 4 show only the validity-hours tip, and the use-ticket button stays
            // hidden.
            CommonUtil.setVisibilityIfChanged(useTicketButton, View.GONE);
            CommonUtil.setVisibilityIfChanged(useTicketTip, View.VISIBLE);
            String days = String.valueOf(PayInfo.payVideoInfo.result.permit_duration * 24);
            StringBuilder builder = new StringBuilder();
            builder.append("购买后有效期为 ").append(days).append(" 小时");
            String tip = builder.toString();
            SpannableStringBuilder style = new SpannableStringBuilder(tip);
            highlightText(style, tip, days);
            setTextSafely(useTicketTip, style);
        } else {
            // Other modes, templates outside 2 to 4, or a missing result hide both views.
            CommonUtil.setVisibilityIfChanged(useTicketButton, View.GONE);
            CommonUtil.setVisibilityIfChanged(useTicketTip, View.GONE);
        }
    }

    private void highlightText(SpannableStringBuilder style, String s, String weight) {
        // Sets a white foreground span from indexOf(weight) to the end of weight. weight must
        // occur in s, and both callers build s from it.
        style.setSpan(
                new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)),
                s.indexOf(weight),
                s.indexOf(weight) + weight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startQrTimeout() {
        // Shows the helper's dialog for code 700. Only the positive button continues to
        // restartPollTimeout; other buttons do nothing further.
        ErrorDialogHelper.createErrorDialog(getOwnerActivity(), 700, new MessageDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int button) {
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        restartPollTimeout();
                        break;
                }
            }
        });
    }

    private void restartPollTimeout() {
        //调用后台接口
        if (PayInfo.payVideoInfo == null || PayInfo.payVideoInfo.result == null || TextUtils.isEmpty(PayInfo.payVideoInfo.result.tcode)) {
            // Without a tcode no request is made, and nothing is reported to callback or the
            // trackers.
            return;
        }
        Logger.d("PayDialog4Show", "pk_odshow:" + PlayData.pk_odshow);

        // The consume URL combines the pay info's tcode with the static PlayData.pk_odshow as read
        // at call time.
        String url = ServerUrls.getConsumeTicketUrl(PayInfo.payVideoInfo.result.tcode, PlayData.pk_odshow);
        Logger.d("PayDialog4Show", "requestTicketConsume url=" + url);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("PayDialog4Show", "response=" + response);
                Logger.d("PayDialog4Show", "doPayByTicket success:" + response.toString());
                PayInfo.ConsumeTicketResult ticketResult = com.alibaba.fastjson.JSON.parseObject(
                        response.toString(), PayInfo.ConsumeTicketResult.class);
                // A null parse result skips both the callback and the stats. A non-null one always
                // produces one fee_action and one buy_event.
                if (ticketResult != null) {
                    HashMap<String, String> map = startPaying();
                    // Only code 1 counts as success: status 1 is recorded and the inherited
                    // refreshState() runs. Any other code passes the server's desc to onPayFailed
                    // and records status 0.
                    if (ticketResult.code == 1) {
                        map.put("status", "1");
                        refreshState();
                    } else {
                        if (callback != null) {
                            callback.onPayFailed(ticketResult.desc);
                        }
                        map.put("status", "0");
                    }

                    //友盟购买按钮
                    UmengStat.sendStatMap(getContext(), "fee_action", map);
                    //购买埋点
                    UtTracker.TrackParams eventParam = toTrackEvent(map);
                    UtTracker.sendCustomEvent(getPageName4(), "buy_event", eventParam);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors give a fixed failure message to onPayFailed and still send the
                // same stats with status 0.
                Logger.e("PayDialog4Show", "Error " + error.getMessage());
                Logger.e("PayDialog4Show", "doPayByTicket failed:" + error);
                if (callback != null) {
                    callback.onPayFailed("购买失败，请稍后重试");
                }
                HashMap<String, String> map = startPaying();
                map.put("status", "0");
                UmengStat.sendStatMap(getContext(), "fee_action", map);
                //购买埋点
                UtTracker.TrackParams eventParam = toTrackEvent(map);
                UtTracker.sendCustomEvent(getPageName4(), "buy_event", eventParam);
            }
        });
        // The request carries the application-wide cookie and goes onto the shared queue from
        // RequestManager.
        request.setCookie(TvApplication.cookie);
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
    }

    private HashMap<String, String> startPaying() {
        // Builds the stat map used by both response paths from a fixed type, pid, title, category
        // and fee. Keys whose source is empty are left out.
        HashMap<String, String> map = new HashMap<String, String>();
        // Any exception, e.g. a null payVideoInfo, stops filling the map, but the entries put so
        // far are still returned.
        try {
            map.put("type", "用券购买");
            if (!TextUtils.isEmpty(TvApplication.umengChannel)) {
                map.put("pid", TvApplication.umengChannel);
            }
            PlayerMediaState playerMediaState = SingletonManager.getInstance().getSingleton(PlayerMediaState.class);

            if (playerMediaState.getPlayMode() != null && !TextUtils.isEmpty(playerMediaState.getPlayMode().title)) {
                map.put("name", playerMediaState.getPlayMode().title);
            }

            // channel is added only when a play mode exists as well as a non-empty category.
            if (playerMediaState.getPlayMode() != null && !TextUtils.isEmpty(playerMediaState.getCategory())) {
                map.put("channel", playerMediaState.getCategory());
            }

            int price = PayInfo.payVideoInfo.result.vod_price;
            // Templates 2 and 3 use discount_vod_price instead of vod_price when the discount is
            // nonzero.
            if (PayInfo.payVideoInfo.result.display_template == 3 || PayInfo.payVideoInfo.result.display_template == 2) {
                if (PayInfo.payVideoInfo.result.discount_vod_price != 0) {
                    price = PayInfo.payVideoInfo.result.discount_vod_price;
                }
            }

            // Prices are in hundredths, so 1990 becomes 19.9f and is stored as "19.90".
            float priceFloat = ((float) price) / 100F;
            map.put("fee", String.format("%.2f", priceFloat));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d("PayDialog4Show", "purchase info : " + map.toString());
        return map;
    }

}
