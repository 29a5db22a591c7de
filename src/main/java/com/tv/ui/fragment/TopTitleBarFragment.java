package com.tv.ui.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.ui.widget.pay.PayDialog;
import com.tv.ui.widget.pay.PayDialogFactory;
import com.youku.util.log.Logger;

/**
 * Top bar of the browse screens: the signed-in user's name, the search entry (ll_search) and the
 * VIP entry (ll_vip), which opens the membership pay dialog.
 */
public class TopTitleBarFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = TopTitleBarFragment.class.getSimpleName();

    /**
     * Pay dialog mode of the membership purchase.
     */
    private static final int PAY_MODE_VIP = 259;

    private boolean titleGone;
    private TextView userNameView;
    private TextView vipTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.top_title_bar, container, false);
        userNameView = (TextView) root.findViewById(R.id.top_bar_user_name);
        vipTextView = (TextView) root.findViewById(R.id.top_bar_vip_text);
        root.findViewById(R.id.ll_search).setOnClickListener(this);
        root.findViewById(R.id.ll_vip).setOnClickListener(this);
        root.setVisibility(titleGone ? View.GONE : View.VISIBLE);
        updateUserInfo();
        return root;
    }

    /**
     * Hides the whole bar; kept for a view created later.
     */
    public void setTitleGone(boolean gone) {
        titleGone = gone;
        if (getView() != null) {
            getView().setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the login state: the user name when signed in, and whether the user is a member.
     */
    public void updateUserInfo() {
        if (userNameView == null || vipTextView == null) {
            return;
        }
        if (TvApplication.isLogined && !TextUtils.isEmpty(TvApplication.getLoginUserName())) {
            userNameView.setText(TvApplication.getLoginUserName());
        } else {
            userNameView.setText(R.string.top_bar_not_logged_in);
        }
        vipTextView.setText(TvApplication.isLogined && TvApplication.isVip
                ? R.string.top_bar_vip : R.string.top_bar_open_vip);
    }

    public boolean hasFocus() {
        return getView() != null && getView().hasFocus();
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        if (v.getId() == R.id.ll_search) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getActivity().getPackageName(), "com.tv.SearchActivity"));
            startActivity(intent);
        } else if (v.getId() == R.id.ll_vip) {
            PayDialog dialog = PayDialogFactory.create(getActivity(), PAY_MODE_VIP);
            if (dialog != null) {
                dialog.show();
            } else {
                Logger.error(TAG, "no pay dialog for mode " + PAY_MODE_VIP);
            }
        }
    }
}
