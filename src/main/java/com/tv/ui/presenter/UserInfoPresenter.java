/*
 * Builds the user-center header row for a logged-in user and fills it from a DisplayItem.UserInfo.
 * createRowViewHolder picks a layout and item background by build flavor, and UserInfoViewHolder
 * looks up every view and routes button clicks and focus changes back to itself. bindItem loads
 * the avatar and VIP icon with Glide and switches text, icons and a boolean view tag between the
 * VIP and non-VIP cases. It also formats the rank durations; the tag is later read when the buy
 * button is clicked. Clicks on the buy, logout and board buttons open their dialogs and send the
 * same label to both UtTracker and UmengStat.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tv.R;
import com.tv.BaseActivity;
import com.tv.TvApplication;
import com.tv.config.AppSettings;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.widget.ErrorDialogHelper;
import com.tv.ui.widget.MergeDataDialog;
import com.tv.ui.widget.dialog.BoardDialog;
import com.tv.ui.widget.dialog.MessageDialog;
import com.tv.util.AppContext;
import com.tv.util.AppUtils;
import com.tv.util.UmengStat;
import com.tv.util.UrlUtils;
import com.tv.util.UtTracker;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 已经登陆时，个人中心头部信息
 */
public class UserInfoPresenter extends BaseUserCenterPresenter {

    // 背景图片
    private int itemBackgroundResId = R.drawable.item_bg_default;
    // 头像默认图(圆形)
    private int imageCircleResId = R.drawable.img_cicle_default;
    // tag id - vip
    private int vipTagId = R.id.tag_vip;

    /**
     * Holds the holder from the most recent bindItem call with a UserInfo and is replaced on every
     * such call.
     */
    private UserInfoViewHolder viewHolder;

    public UserInfoPresenter(Activity activity) {
        super(activity);
    }

    protected UserInfoViewHolder inflateViewHolder(ViewGroup parent) {
        // Chooses the background by flavor before inflating; it is a presenter field, so the last
        // value chosen holds for all holders.
        if (AppSettings.isCibnBuild()) {
            itemBackgroundResId = R.drawable.cibn_it_bg;
        } else {
            itemBackgroundResId = R.drawable.youku_it_bg;
        }

        View v = LayoutInflater.from(activity)
                .inflate(getLayoutId(), parent, false);

        return new UserInfoViewHolder(v);
    }

    public int getLayoutId() {
        // The same flavor flag chooses the layout. The holder looks up each view by id without
        // null checks, so both layouts must hold all of them.
        return AppSettings.cibnBuild ? R.layout.usercenter_userinfo : R.layout.usercenter_userinfo_xl;

    }


    @Override
    protected CustomRowPresenter.RowViewHolder createRowViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    @Override
    protected void bindItem(CustomRowPresenter.RowViewHolder vh, Object item) {
        // Any other item type, or null, leaves the holder as it was last bound.
        if (item != null && item instanceof DisplayItem.UserInfo) {
            DisplayItem.UserInfo info = (DisplayItem.UserInfo) item;
            viewHolder = (UserInfoViewHolder) vh;

            // CIBN builds show their background drawable while the avatar loads, and other builds
            // show the round default avatar.
            int errorResId = AppSettings.cibnBuild ? R.drawable.cibn_it_bg : imageCircleResId;

            // 头像
            com.bumptech.glide.Glide.with(viewHolder.iconView.getContext())
                    .load(UrlUtils.toHttpUrl(info.avatar))
                    .placeholder(errorResId)
                    .dontTransform()
                    .into(viewHolder.iconView);

            // 头像vip图标
            int placeholder = AppSettings.cibnBuild ? R.drawable.cibn_it_bg : R.drawable.img_user_vip_default;
            // dontTransform loads the VIP icon without Glide applying any transformation to fit
            // the view.
            com.bumptech.glide.Glide.with(viewHolder.vipIconView.getContext())
                    .load(UrlUtils.toHttpUrl(info.vip_icon))
                    .placeholder(placeholder)
                    .dontTransform()
                    .into(viewHolder.vipIconView);

            // 是否是vip
            if (info.is_vip != 0) {
                // vip信息
                viewHolder.vipIconView.setVisibility(View.VISIBLE);
                // Any nonzero is_vip counts as VIP. Each branch sets the views the other branch
                // changes, so rebinding a holder between VIP and non-VIP leaves no stale icons,
                // labels or tag.
                viewHolder.privilegeIconView.setImageResource(R.drawable.userinfo_privilege_vip);
                viewHolder.bugButton.setText("续费会员");
                // Records VIP state on the button for onClick, which unboxes this tag to pick the
                // confirm dialog, so it relies on a bind having set it here.
                viewHolder.bugButton.setTag(vipTagId, true);
                viewHolder.duraView.setVisibility(View.VISIBLE);
                // duraView is made visible first because setTextOrHide only ever hides, never
                // shows.
                setTextOrHide(viewHolder.duraView, String.valueOf(info.vip_dura));
                viewHolder.duraTipBeginView.setVisibility(View.VISIBLE);
                viewHolder.duraTipEndView.setVisibility(View.VISIBLE);
            } else {
                // 普通用户
                viewHolder.vipIconView.setVisibility(View.GONE);
                viewHolder.privilegeIconView.setImageResource(R.drawable.userinfo_privilege_normal);
                viewHolder.bugButton.setText("开通会员");
                viewHolder.bugButton.setTag(vipTagId, false);
                viewHolder.duraTipBeginView.setVisibility(View.GONE);
                viewHolder.duraTipEndView.setVisibility(View.GONE);
                viewHolder.duraView.setVisibility(View.GONE);
            }
            // 用户名字
            setTextOrHide(viewHolder.nameView, info.name);
            // vip名字
            String vipname = info.vip_name;
            // vipNameView is hidden for an empty or unknown VIP name and shown again for a known
            // one when the holder is rebound.
            if (!TextUtils.isEmpty(vipname)) {
                viewHolder.vipNameView.setVisibility(View.VISIBLE);
                // Only these three exact names get a badge (gold, silver, diamond); any other
                // non-empty name hides the view.
                if ("优酷土豆黄金会员".equals(vipname)) {
                    viewHolder.vipNameView.setImageResource(R.drawable.userinfo_vip_gold);
                } else if ("优酷土豆白银会员".equals(vipname)) {
                    viewHolder.vipNameView.setImageResource(R.drawable.userinfo_vip_silver);
                } else if ("钻石会员".equals(vipname)) {
                    viewHolder.vipNameView.setImageResource(R.drawable.userinfo_vip_diamont);
                } else {
                    viewHolder.vipNameView.setVisibility(View.GONE);
                }

            } else {
                viewHolder.vipNameView.setVisibility(View.GONE);
            }
            // 等级
            setTextOrHide(viewHolder.gradeView, String.valueOf(info.rank_info.rank));

            // 今日活跃时长
            setTextOrHide(viewHolder.todayActivityView, String.valueOf(formatDuration(info.rank_info.day_viewdura)));

            // 距离升级
            setTextOrHide(viewHolder.upgradeTimeView, String.valueOf(formatDuration(info.rank_info.need_viewdura)));

            // 累计使用
            setTextOrHide(viewHolder.totalActivityView, String.valueOf(formatDuration(info.rank_info.total_viewdura)));

        }
    }

    /**
     * Treats dura as minutes. Under an hour it prints the raw count, e.g. 45 gives "45分钟". From 60
     * on it prints hours with one decimal: 90 gives hour 1 and min 30, 1 + 30/60 = 1.5, so the
     * result is "1.5小时". Zero and negative values take the minutes branch.
     */
    private String formatDuration(int dura) {
        StringBuilder builder = new StringBuilder();
        int hour = dura / 60;
        if (hour > 0) {
            // min is a float so that min / 60 keeps the fraction instead of integer-dividing to
            // zero.
            float min = dura % 60;
            float minPerHour = hour + min / 60;
            DecimalFormat df = new DecimalFormat("0.0");
            builder.append(df.format(minPerHour)).append("小时");
        } else {
            builder.append(dura).append("分钟");
        }
        return builder.toString();
    }

    /**
     * A view hidden here is not made visible again by this method, so callers that need it shown
     * set visibility before calling, as the VIP branch does for duraView.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getPaddingVertical(Context context) {
        // The dimension is cast to int, dropping any fraction of a pixel.
        return (int) context.getResources().getDimension(R.dimen.px45);
    }

    public class UserInfoViewHolder extends CustomRowPresenter.RowViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        private final ImageView vipIconView, iconView, vipNameView, privilegeIconView;
        private final Button bugButton, logoutButton, boardButton;
        private final TextView duraTipBeginView, duraTipEndView, nameView, duraView, gradeView,
                todayActivityView, upgradeTimeView, totalActivityView;

        public UserInfoViewHolder(View itemView) {
            super(itemView);

            // 头像
            iconView = (ImageView) itemView.findViewById(R.id.userinfo_icon);
            // vip图标
            vipIconView = (ImageView) itemView.findViewById(R.id.userinfo_vip);

            // 用户名
            nameView = (TextView) itemView.findViewById(R.id.userinfo_name);
            // vip等级(例如：黄金会员等)
            vipNameView = (ImageView) itemView.findViewById(R.id.userinfo_vipname);
            // vip剩余时长
            duraView = (TextView) itemView.findViewById(R.id.userinfo_dura);
            // 等级
            gradeView = (TextView) itemView.findViewById(R.id.userinfo_grade);
            // 今日活跃时长
            todayActivityView = (TextView) itemView.findViewById(R.id.userinfo_activity_today);
            // 距离升级时长
            upgradeTimeView = (TextView) itemView.findViewById(R.id.userinfo_upgrade_time);
            // 累计使用时长
            totalActivityView = (TextView) itemView.findViewById(R.id.userinfo_activity_total);

            // 特权图标
            privilegeIconView = (ImageView) itemView.findViewById(R.id.userinfo_privilege_icon);
            // 开通/续费会员
            bugButton = (Button) itemView.findViewById(R.id.userinfo_bug_btn);
            // logout
            logoutButton = (Button) itemView.findViewById(R.id.userinfo_logout_btn);
            // 用户vip时长前面的文案
            duraTipBeginView = (TextView) itemView.findViewById(R.id.userinfo_dura_tip_b);
            // 用户vip时长后面的文案
            duraTipEndView = (TextView) itemView.findViewById(R.id.userinfo_dura_tip_e);

            // 电子看板
            boardButton = (Button) itemView.findViewById(R.id.userinfo_board);
            // All three buttons send clicks to one onClick and focus changes to onFocusChange,
            // which scales them.
            bugButton.setOnClickListener(this);
            logoutButton.setOnClickListener(this);
            bugButton.setOnFocusChangeListener(this);
            logoutButton.setOnFocusChangeListener(this);
            boardButton.setOnClickListener(this);
            boardButton.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {

            // Computed once per click and passed as the page name to UtTracker; it is null when
            // activity is null.
            String pageName = getPageName3();
            if (v == bugButton) {
                // 会员buy/续费
                showConfirmDialog((boolean) bugButton.getTag(vipTagId), view.getContext());
                // The button text goes to both UtTracker and UmengStat; the last tracker argument
                // is "0" for buy, "2" for logout and "1" for board.
                UtTracker.sendButtonEvent(pageName, bugButton.getText().toString(), "0");
                reportAction(bugButton.getText().toString());
            } else if (v == logoutButton) {
                // Captured at click time, so the merge dialog gets the account name as it was when
                // logout was pressed, not when the error dialog is answered.
                final String account = TvApplication.userName;
                ErrorDialogHelper.createErrorDialog((Activity) view.getContext(), 222, new MessageDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int buttonType) {
                        // Only buttonType -1 opens the merge dialog; any other value does nothing
                        // here.
                        switch (buttonType) {
                            case -1:
                                // Uses the holder's view context, reached through
                                // UserInfoViewHolder.this from inside the anonymous callback.
                                MergeDataDialog mergeDataDialog = new MergeDataDialog(UserInfoViewHolder.this.view.getContext(), false, R.style.BottomDialog, account);
                                mergeDataDialog.setListener(new MergeDataDialog.MergeResultListener() {
                                    // Confirm and cancel both open the user center, while skip
                                    // does nothing.
                                    @Override
                                    public void onConfirm() {
                                        // 跳到个人中心
                                        openUserCenter(UserInfoViewHolder.this.view.getContext());
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 跳到个人中心
                                        openUserCenter(UserInfoViewHolder.this.view.getContext());
                                    }

                                    @Override
                                    public void onSkip() {

                                    }
                                });
                                mergeDataDialog.show();
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Tracking and stats are sent right after the error dialog is requested, before
                // the user answers it.
                UtTracker.sendButtonEvent(pageName, logoutButton.getText().toString(), "2");
                reportAction(logoutButton.getText().toString());
            } else if (v == boardButton) {
                // The board button reports before opening its dialog, while buy and logout report
                // after opening theirs.
                UtTracker.sendButtonEvent(pageName, boardButton.getText().toString(), "1");
                reportAction(boardButton.getText().toString());
                // 电子看板
                new BoardDialog(view.getContext(), R.style.BottomDialog).show();
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A focused button grows to 110% and returns to 100% when focus leaves.
            if (hasFocus) {
                AppUtils.animateScale(v, 1.1f);
            } else {
                AppUtils.animateScale(v, 1f);
            }
        }

    }

    /**
     * Prefers the page name that BaseActivity provides and falls back to the activity's simple
     * class name.
     */
    private String getPageName3() {
        String pageName = null;
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                pageName = ((BaseActivity) activity).getPageName();
            } else {
                pageName = activity.getClass().getSimpleName();
            }
        }
        return pageName;

    }

    /**
     * An empty or null title still sends the event, but with an empty map.
     */
    private void reportAction(String title) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(title)) {
            map.put("title", title);
        }
        UmengStat.sendStatMap(AppContext.getAppContext(), "usercenter_info_action", map);
    }
}
