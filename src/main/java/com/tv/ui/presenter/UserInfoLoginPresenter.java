/*
 * Builds the user-center header row shown to a logged-out user, with a login button and a VIP
 * button. createRowViewHolder inflates a layout chosen by build flavor into
 * UserInfoLoginViewHolder, which wires both buttons to its own onClick; bindItem binds nothing.
 * The login button shows a lazily created LoginDialog that reports back to the holder, and the
 * holder's onSuccess opens the user center through a VIEW intent. The VIP button opens a pay
 * dialog. Its callbacks refresh user info after payment, route VIP-card activation through login
 * when the user is not logged in, and open the user center after login. Each click is also
 * reported to UtTracker.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tv.R;
import com.tv.BaseApplication;
import com.tv.config.AppSettings;
import com.tv.service.login.LoginApi;
import com.tv.service.login.LoginError;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.widget.LoginDialog;
import com.tv.ui.widget.LoginResultListener;
import com.tv.ui.widget.pay.PayDialog;
import com.tv.ui.widget.pay.PayDialogFactory;
import com.tv.util.UtTracker;
import com.tv.vo.LoginResult;
import com.youku.util.log.Logger;

/**
 * 未登录时，个人中心头部
 */
public class UserInfoLoginPresenter extends BaseUserCenterPresenter {

    /**
     * Created on first use by either the login button or VIP-card activation, then reused. It
     * belongs to the presenter, so every holder this presenter creates shares one dialog. The
     * listener is reset before each show, so the holder that last opened it gets the result.
     */
    private LoginDialog loginDialog;


    public UserInfoLoginPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Inflates without attaching to parent (false), leaving it to the row container to add the
     * view.
     */
    protected UserInfoLoginViewHolder inflateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(activity)
                .inflate(getLayoutId(), parent, false);

        return new UserInfoLoginViewHolder(v);
    }

    public int getLayoutId() {
        // The cibnBuild flag picks between the two layouts. Both must contain the userinfo_login
        // and userinfo_vip buttons, since the holder casts and uses them without checks.
        return AppSettings.cibnBuild ? R.layout.usercenter_userinfo_login : R.layout.usercenter_userinfo_login_xl;

    }


    @Override
    protected CustomRowPresenter.RowViewHolder createRowViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    /**
     * Nothing is bound because the logged-out header carries no per-item data.
     */
    @Override
    protected void bindItem(CustomRowPresenter.RowViewHolder vh, Object item) {
    }

    public class UserInfoLoginViewHolder extends CustomRowPresenter.RowViewHolder implements View.OnClickListener, View.OnFocusChangeListener, LoginResultListener {
        private final Button loginButton, vipButton;

        public UserInfoLoginViewHolder(View view) {
            super(view);

            loginButton = (Button) view.findViewById(R.id.userinfo_login);
            vipButton = (Button) view.findViewById(R.id.userinfo_vip);
            // Both buttons share this holder's onClick, which tells them apart by reference.
            loginButton.setOnClickListener(this);
            vipButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (vipButton == v) {
                PayDialog payDialog = PayDialogFactory.create(view.getContext(), 256);
                payDialog.setCallback(new PayDialog.PayResultCallback() {
                    @Override
                    public void onPaySuccess() {
                        // Only a successful payment refreshes; onPayFailed ignores the message and
                        // leaves the header as it is.
                        refreshUserInfo();
                    }

                    @Override
                    public void onPayFailed(String msg) {

                    }

                    @Override
                    public void onActivateVipCard() {
                        // A logged-in user gets the VIP card dialog, which refreshes the user info;
                        // otherwise the login dialog is shown first.
                        if (BaseApplication.isLogined) {
                            // 已经登录了, 刷新用户信息
                            showRefreshDialog();
                        } else {
                            // 强制登录
                            if (loginDialog == null) {
                                loginDialog = new LoginDialog(view.getContext(), R.style.YoukuTVDialogWithAnim);
                            }
                            // Set on every show so the login result reaches this holder, whose
                            // onSuccess opens the user center.
                            loginDialog.setResultListener(UserInfoLoginViewHolder.this);
                            loginDialog.show();
                        }
                    }
                });
                // The login callback of the same dialog, alongside the pay callback set above.
                payDialog.setLoginCallback(new LoginApi.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Skips the navigation if the holder's view is gone by the time login
                        // completes; otherwise it builds the same intent as onSuccess below.
                        if (view != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
                            DisplayItem item = new DisplayItem();
                            item.target.entity = "usercenter";
                            intent.putExtra("item", item);
                            view.getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onResult(LoginResult result) {
                    }

                    @Override
                    public void onError(LoginError e) {
                        // Login errors from the pay dialog are only logged, and the user stays on
                        // the current screen.
                        Logger.log("UserInfoLoginPresenter", "login onFailed e=" + e);
                    }
                });
                payDialog.show();
                CharSequence label = vipButton.getText();
                // Falls back to a fixed label when the button text is empty; the last argument is
                // "1" for this button and "0" for the login button.
                UtTracker.sendButtonEvent("UserCenter", TextUtils.isEmpty(label) ? "开通会员" : label.toString(), "1");
            } else if (loginButton == v) {
                if (loginDialog == null) {
                    loginDialog = new LoginDialog(view.getContext(), R.style.YoukuTVDialogWithAnim);
                }
                loginDialog.setResultListener(this);
                loginDialog.show();

                // 登陆button的label
                CharSequence label;
                label = loginButton.getText();

                UtTracker.sendButtonEvent("UserCenter", TextUtils.isEmpty(label) ? "登录/注册" : label.toString(), "0");
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }

        /**
         * Called by LoginDialog on success. It opens the user center through a VIEW intent whose
         * scheme is AppSettings.productName, carrying a DisplayItem with target entity
         * "usercenter" under the "item" extra.
         */
        @Override
        public void onSuccess() {
            // 登录成功
            // 跳转到个人中心页面
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AppSettings.productName + "://tv/usercenter?rid=1"));
            DisplayItem item = new DisplayItem();
            item.target.entity = "usercenter";
            intent.putExtra("item", item);
            view.getContext().startActivity(intent);
        }

        /**
         * A failed login is not handled here, so the header keeps its logged-out state.
         */
        @Override
        public void onFailed() {

        }

    }

}
