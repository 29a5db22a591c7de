/*
 * Base for user-center row presenters: its own row holder factory returns null, and it offers
 * subclasses helpers for the VIP payment flow. showConfirmDialog opens a pay dialog. A successful
 * payment calls refreshUserInfo directly, and card activation goes through showRefreshDialog,
 * whose VipCardDialog calls refreshUserInfo when it finishes. refreshUserInfo sends a GET for the
 * user id in TvApplication.uid, with TvApplication.cookie attached, on the shared Volley queue. A
 * response with a non-null results field reopens the user center and stores the parsed info in
 * DataStore. The activity given to the constructor is shared by the refresh step and the card
 * dialog.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.http.RequestManager;
import com.tv.service.login.LoginManager;
import com.tv.ui.idata.DataStore;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.UserInfo;
import com.tv.ui.widget.pay.PayDialog;
import com.tv.ui.widget.pay.PayDialogFactory;
import com.tv.ui.widget.pay.VipCardDialog;
import com.youku.util.log.Logger;

import org.json.JSONObject;

public class BaseUserCenterPresenter extends CustomRowPresenter {

  private static final String TAG = BaseUserCenterPresenter.class.getSimpleName();

  protected final Activity activity;

  public BaseUserCenterPresenter(Activity activity) {
    this.activity = activity;
  }

  @Override protected RowViewHolder createRowViewHolder(ViewGroup parent) {
    // Returns null, so this class alone yields no row view holder.
    return null;
  }

  protected void openUserCenter(Context context) {
    // The current login is ended before the user center is launched.
    LoginManager.getInstance().logout();
    Intent it = new Intent(Intent.ACTION_VIEW);
    DisplayItem item = new DisplayItem();
    item.target.entity = "usercenter";
    it.putExtra("item", item);
    // This is the same productName-scheme URI that refreshUserInfo opens after a successful
    // refresh.
    it.setData(
        Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
    context.startActivity(it);
  }

  /**
   * 开通vip确认对话框
   *
   * @param isVipLogin 是否vip用户登录
   * @param context 上下文
   */
  protected void showConfirmDialog(final boolean isVipLogin, Context context) {
    PayDialog dialog;
    // Only the numeric type passed to the factory differs between VIP and non-VIP logins.
    if (isVipLogin) {
      dialog = PayDialogFactory.create(context, 260);
    } else {
      dialog = PayDialogFactory.create(context, 259);
    }
    dialog.setCallback(new PayDialog.PayResultCallback() {
      @Override public void onPayFailed(String output) {

      }

      @Override public void onActivateVipCard() {
        showRefreshDialog();
      }

      @Override public void onPaySuccess() {
        refreshUserInfo();
      }
    });
    dialog.show();
  }

  protected void refreshUserInfo() {
    String url;
    // The uid is read when the call is made, so each refresh uses the current value.
    url = ServerUrls.getUserInfoUrl(TvApplication.uid);
    ApiRequest request = new ApiRequest(com.android.volley.Request.Method.GET, url, null,
        new Response.Listener<JSONObject>() {
          public void onResponse(JSONObject response) {
            updateUserInfo(response);
          }

          public void updateUserInfo(JSONObject response) {
            Logger.d(TAG, "updateUserInfo, response:" + response);
            // fastjson maps the whole response to UserInfo. A response with null results opens
            // nothing and stores nothing.
            UserInfo u = JSON.parseObject(response.toString(), UserInfo.class);
            if (u != null && u.results != null) {
              Intent intent2 = new Intent(Intent.ACTION_VIEW);
              intent2.setData(Uri.parse(
                  AppSettings.productName + "://tv/usercenter?rid=1"));
              activity.startActivity(intent2);
              if (activity != null) {
                // The returned instance is discarded. Only the call is made before the static
                // addDisplayUserInfo.
                DataStore.getInstance(TvApplication.getInstance());
                DataStore.addDisplayUserInfo(activity.getApplicationContext(), u);
              }
            }
          }
        }, new Response.ErrorListener() {
      // Failures are only logged, with no retry and no user-visible message.
      @Override public void onErrorResponse(VolleyError error) {
        Logger.e(TAG, "updateUserInfo, onErrorResponse:" + error);
      }
    });
    request.setCookie(TvApplication.cookie);
    // The request runs asynchronously. Its result arrives later through the listeners above.
    RequestManager.getInstance(TvApplication.getInstance().getApplicationContext())
        .getQueueHelper()
        .addRequest(request);
  }

  protected void showRefreshDialog() {
    // A new dialog is built on each call and is tied to the activity passed to the constructor.
    VipCardDialog mRefreshVipDialog = new VipCardDialog(activity);
    mRefreshVipDialog.setDismissListener(new VipCardDialog.OnFinishedListener() {
      @Override public void onFinished() {
        refreshUserInfo();
      }
    });
    mRefreshVipDialog.show();
  }
}
