package com.youku.tv.rotate.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.youku.tv.rotate.module.RotateVideo;
import com.youku.tv.rotate.module.SubChannel;
import com.youku.tv.rotate.ui.widget.ChannelListLayout;
import com.youku.util.log.Logger;

import java.lang.ref.WeakReference;

/**
 * The channel list over the carousel player: a ChannelListLayout (sources, channels, videos and
 * the hot channels). It closes itself through FragmentCallBack.finishFragment after 8 s without
 * a key.
 */
public class ChannelListFragment extends Fragment {
    private static final String TAG = ChannelListFragment.class.getSimpleName();
    private static final int MSG_FINISH = 0;
    private static final long FINISH_DELAY = 8 * 1000;

    private ChannelListLayout channelListLayout;
    private FragmentCallBack callBack;
    private final Handler finishHandler = new FinishHandler(this);

    public interface FragmentCallBack {
        void finishFragment();

        void changeChannel(SubChannel subChannel);
    }

    public interface CallCIBN {
        void callCibn(RotateVideo rotateVideo, SubChannel subChannel);
    }

    public ChannelListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        channelListLayout = new ChannelListLayout(inflater.getContext(), null);
        channelListLayout.setFinishHandler(finishHandler);
        if (callBack != null) {
            channelListLayout.setCallBack(callBack);
        }
        return channelListLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        finishHandler.removeCallbacksAndMessages(null);
        channelListLayout = null;
    }

    /**
     * May be called before the view exists; it is handed to the layout when the view is made.
     */
    public void setCallBack(FragmentCallBack callBack) {
        this.callBack = callBack;
        if (channelListLayout != null) {
            channelListLayout.setCallBack(callBack);
        }
    }

    /**
     * The list was shown: focus goes back to the last item and the 8 s countdown starts.
     */
    public void showInit() {
        Logger.d(TAG, "showInit");
        if (channelListLayout != null) {
            channelListLayout.showInit();
        }
        finishHandler.removeMessages(MSG_FINISH);
        finishHandler.sendEmptyMessageDelayed(MSG_FINISH, FINISH_DELAY);
    }

    /**
     * The list was hidden.
     */
    public void hideInit() {
        Logger.d(TAG, "hideInit");
        finishHandler.removeMessages(MSG_FINISH);
        if (channelListLayout != null) {
            channelListLayout.hideInit();
        }
    }

    private static class FinishHandler extends Handler {
        private final WeakReference<ChannelListFragment> fragmentRef;

        FinishHandler(ChannelListFragment fragment) {
            fragmentRef = new WeakReference<ChannelListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelListFragment fragment = fragmentRef.get();
            if (msg.what == MSG_FINISH && fragment != null && fragment.callBack != null && fragment.isVisible()) {
                fragment.callBack.finishFragment();
            }
        }
    }
}
