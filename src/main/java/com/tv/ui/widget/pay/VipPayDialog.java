/*
 * Sets up the pay dialog for VIP modes, those PayDialogFactory routes here by bit 0x100, and
 * always shows the VIP layout. initVisibility calls three helpers in turn, which choose the title,
 * the detail and the activate-button visibility from payMode. getResultText picks the success
 * text. The activate button, wired in initViews, reports onActivateVipCard, closes the dialog
 * without its dismiss listener and sends a tracking event.
 */
package com.tv.ui.widget.pay;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.tv.R;
import com.tv.BaseActivity;
import com.tv.util.CommonUtil;
import com.tv.util.UtTracker;

/**
 * 会员付费
 */
public class VipPayDialog extends PayDialog {
    private Button activateVipButton;    //激活会员卡按钮

    VipPayDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initViews() {
        super.initViews();
        activateVipButton = (Button) findViewById(R.id.btn_activate_vip_card);
        activateVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // 激活会员卡按钮
                if (callback != null) {
                    callback.onActivateVipCard();
                }
                // Clearing the dismiss listener first keeps it from running on this dismissal.
                setOnDismissListener(null);
                dismiss();

                //感知-激活会员卡按钮
                String pageName = null;
                if (getContext() != null && getContext() instanceof BaseActivity) {
                    pageName = ((BaseActivity) getContext()).getPageName();
                }
                UtTracker.sendButtonEvent(pageName, activateVipButton.getText().toString() + "_" + payMode, "0");
            }
        });

    }

    @Override
    protected void initVisibility() {
        super.initVisibility();
        // loadQRCode returns the title string: the renewal title for 260 and the default VIP title
        // for other modes.
        int countTid = loadQRCode();
        if (countTid != -1) {
            setTextSafely(titleView, countTid);
        } else {
            CommonUtil.setVisibilityIfChanged(titleView, View.INVISIBLE);
        }

        // startQrTimeout returns -1 for 260, so that mode hides the detail text with INVISIBLE;
        // 259 gets the personal-center text.
        countTid = startQrTimeout();
        if (countTid != -1) {
            setTextSafely(detailView, countTid);
        } else {
            CommonUtil.setVisibilityIfChanged(detailView, View.INVISIBLE);
        }

        // Hides the activate button in mode 260 and shows it otherwise. It needs activateVipButton
        // already set by initViews.
        restartPollTimeout();
        CommonUtil.setVisibilityIfChanged(vipLayout, View.VISIBLE);
        CommonUtil.setVisibilityIfChanged(showLayout, View.GONE);
    }

    private int loadQRCode() {
        int countTid = R.string.pay_dialog_title_vip;
        switch (payMode) {
            case 260:
                countTid = R.string.pay_dialog_title_vip_renewal;
                break;
        }
        return countTid;
    }

    private int startQrTimeout() {
        int countTid = R.string.pay_dialog_detail_vip;
        switch (payMode) {
            case 259:
                countTid = R.string.pay_dialog_detail_vip_in_personal_center;
                break;
            case 260:
                countTid = -1;
                break;
        }
        return countTid;
    }

    private void restartPollTimeout() {
        if (payMode == 260) {
            CommonUtil.setVisibilityIfChanged(activateVipButton, View.GONE);
        } else {
            CommonUtil.setVisibilityIfChanged(activateVipButton, View.VISIBLE);
        }
    }

    @Override
    protected int getResultText() {
        int resultTextId = R.string.pay_dialog_result_success_vip;
        switch (payMode) {
            case 257:
                resultTextId = R.string.pay_dialog_result_success_vip_in_detail_page;
                break;
            case 514:
                resultTextId = R.string.pay_dialog_result_success_vip_in_player;
                break;
        }
        return resultTextId;
    }
}
