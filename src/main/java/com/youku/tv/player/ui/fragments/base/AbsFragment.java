/*
 * Base fragment for the player screens that inflates a subclass layout and can listen for local
 * broadcasts from the player's shared notifier. onCreateView records the host activity, registers
 * a receiver when registerReceiver() is true, inflates getLayoutId(), then calls createView and
 * initData in that order. onDestroyView unregisters under the same check. Broadcasts reach
 * onReceiveLocalBroadcast only while the fragment is added, and subclasses also take key events
 * through onKeyDownForFragment and dispatchKeyEventForFragment.
 */
package com.youku.tv.player.ui.fragments.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tv.ui.fragment.BaseFragment;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.player.common.broadcast.BroadcastHelper;
import com.youku.tv.player.common.broadcast.BroadcastHelper.ReceiverCallback;

public abstract class AbsFragment extends BaseFragment implements ReceiverCallback {
    private BroadcastReceiver localReceiver;
    protected Activity activity;
    protected View parentView;

    /**
     * The notifier builds the receiver with this fragment as its callback, so broadcasts arrive at
     * onReceive; subclasses add their actions to the empty filter before it is registered.
     */
    private void initLocalBroadcastReceiver() {
        if(registerReceiver()){
            localReceiver = getDataBroadcast().createReceiver(this);
            IntentFilter filter = new IntentFilter();
            setBroadcastFilter(filter);
            getDataBroadcast().register(localReceiver, filter);
        }
    }

    /**
     * Registration and removal both go through the one notifier held by the PlayerManager
     * singleton.
     */
    private BroadcastHelper getDataBroadcast() {
        return PlayerManager.getInstance().getNotifier();
    }

    private void unRegisterLocalReceiver() {
        getDataBroadcast().unregister(localReceiver);
    }

    public abstract boolean onKeyDownForFragment(int keyCode, KeyEvent event);
    
    /**
     * By default the event is not consumed; subclasses override this to handle it.
     */
    public boolean dispatchKeyEventForFragment(KeyEvent event){
        return false;
    }

    /**
     * 处理本地广播
     *
     * @param action  the action of broadcast
     */
    public abstract void onReceiveLocalBroadcast(String action, int reason, Bundle data);

    @Override
    public void onReceive(String action, int reason, Bundle data) {
        // A broadcast that arrives while the fragment is not added is only logged, so subclasses
        // never handle it without a host.
        if(isAdded()){
            onReceiveLocalBroadcast(action, reason, data);
        }else{
            Log.d("AbsFragment", " AbsFragment no add onReceive type : "+reason);
        }
    }

    /**
     * Both factories create the fragment by class name through Fragment.instantiate, which needs a
     * public no-argument constructor; the second also sets data as the fragment's arguments.
     */
    public static Fragment newFragment(Context context, Class fragmentClass) {
        return Fragment.instantiate(context, fragmentClass.getName());
    }

    public static Fragment newFragment(Context context, Class fragmentClass, Bundle data) {
        return Fragment.instantiate(context, fragmentClass.getName(), data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        initLocalBroadcastReceiver();
        int layoutId = getLayoutId();
        // A layout id of 0 skips inflation and leaves parentView as it was, so createView must
        // build or supply the root itself.
        if (layoutId != 0) {
            parentView = inflater.inflate(layoutId, container, false);
        }
        createView(inflater, parentView, savedInstanceState);
        initData();
        return parentView;
    }

    protected abstract void createView(LayoutInflater inflater, View parentView, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract void initData();
    
    protected abstract boolean registerReceiver();
    
    protected abstract void setBroadcastFilter(IntentFilter filter);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same check as registration, so unregistering happens only when onCreateView
        // created a receiver.
        if(registerReceiver()){
            unRegisterLocalReceiver();
        }
    }

}
