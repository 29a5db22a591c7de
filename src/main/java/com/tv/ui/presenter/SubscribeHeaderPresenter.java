/*
 * Shows the header of a private-channel page and lets the user subscribe to it or unsubscribe from
 * it. A holder inflated from my_subscribe_header_layout gets avatar, name, description, counts and
 * a subscribe button from a PrivateChannelInfo. Clicking the button sends a Volley POST to the
 * follow or unfollow URL, chosen by the current is_subscribe flag. The fastjson-parsed
 * FollwResponse then updates that flag, relabels the button and shows a result toast. The
 * headerHolder field is shared by the bind code and the response callbacks.
 */
package com.tv.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import androidx.leanback.widget.BrowseFrameLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.R;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.config.AppSettings;
import com.tv.data.FollwResponse;
import com.tv.http.RequestManager;
import com.tv.ui.model.DisplayItem;
import com.tv.util.AppUtils;
import com.tv.util.UrlUtils;
import com.youku.util.log.Logger;

import org.json.JSONObject;

public class SubscribeHeaderPresenter extends ActivityPresenter {

    public static final String TAG = SubscribeHeaderPresenter.class.getSimpleName();
    /**
     * Replaced on every bind, so the response callbacks relabel the button of the most recently
     * bound holder.
     */
    SubscribeHeaderViewHolder headerHolder;
    /**
     * Overwritten on each holder creation with the background for the current build type.
     */
    public int itemBackgroundRes = R.drawable.item_bg_default;

    @Override
    protected FragmentHolder createFragmentHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    @Override
    protected RowViewHolder createRowViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    public SubscribeHeaderPresenter(Activity activity) {
        super(activity);
    }

    /**
     * This runs inside the base onCreateViewHolder before needsWrapper is checked, so selection is
     * already off by the time the wrapper decision and alpha handling happen.
     */
    protected SubscribeHeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        if (AppSettings.isCibnBuild()) {
            itemBackgroundRes = R.drawable.cibn_it_bg;
        } else {
            itemBackgroundRes = R.drawable.youku_it_bg;
        }
        View fragment = LayoutInflater.from(activity)
                .inflate(R.layout.my_subscribe_header_layout, parent, false);
        // With selection off, the base updateAlpha skips dimming and foreground tinting for this
        // row.
        setSelectionEnabled(false);
        fragment.setFocusable(false);
        return new SubscribeHeaderViewHolder(fragment, activity);
    }

    /**
     * This replaces the base binding and does not call super, so holder.item stays unset, the
     * header presenter is not bound, and no selection state is applied; the item must be a
     * PrivateChannelInfo.
     */
    @Override
    protected void bindItem(RowViewHolder holder, Object item) {
        final DisplayItem.PrivateChannelInfo info = (DisplayItem.PrivateChannelInfo) item;
        headerHolder = (SubscribeHeaderViewHolder) holder;
        final Context context = headerHolder.avatarView.getContext();
        // The avatar URL goes through UrlUtils.toHttpUrl, the placeholder shows until Glide has
        // loaded the image, and dontTransform keeps the image as it comes.
        com.bumptech.glide.Glide.with(context).load(UrlUtils.toHttpUrl(info.avatar))
                .placeholder(R.drawable.img_cicle_default).dontTransform()
                .into(headerHolder.avatarView);
        headerHolder.nameView.setText(info.name);
        headerHolder.descView.setText(info.description);
        // The label reflects the state stored in info; only the value 1 counts as subscribed.
        if (info.is_subscribe == 1) {
            headerHolder.subscribeButton.setText(context.getString(R.string.has_subscribe));
        } else {
            headerHolder.subscribeButton.setText(context.getString(R.string.subscribe));
        }
        headerHolder.playCountView.setText(info.vv_count);
        headerHolder.updateView.setText(info.last_update);
        headerHolder.followersView.setText(info.followers_count);
        headerHolder.videoCountView.setText(info.videos_count);

        headerHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wanted action is read at click time, so each successful request turns the
                // next click into the opposite action. For example, is_subscribe 0 gives a follow
                // request, and success with code 1 sets it to 1.
                final boolean wantSubscribe = info.is_subscribe != 1;
                String url = ServerUrls.getFriendsUrl(wantSubscribe);
                // The friend's uid is added to the common parameters and sent as the POST body,
                // not in the URL.
                final String params = ServerUrls.buildCommonParams() + "&friend_uid=" + info.uid;
                Logger.info(TAG, "Subscribe url = " + url + "; params = " + params);
                ApiRequest localFollwRequest = new ApiRequest(com.android.volley.Request.Method.POST, url, null,
                        new Response.Listener<Object>() {

                    @Override
                    public void onResponse(Object response) {
                        // The response is cast to JSONObject outside the try block below.
                        handleSubscribeResponse((JSONObject) response);
                    }

                    public void handleSubscribeResponse(JSONObject response) {
                        Logger.debug(TAG, "response=" + response);
                        try {
                            // The JSON is turned back into a string and parsed into FollwResponse;
                            // any exception from parsing or handling leads to the failure toast.
                            FollwResponse follwResponse = JSON.parseObject(response.toString(), FollwResponse.class);
                            if ((follwResponse != null) && ("success".equals(follwResponse.status))) {
                                Logger.info(TAG, "follwResponse.status :" + follwResponse.status);
                                Logger.info(TAG, "follwResponse.code :" + follwResponse.code);
                                // On success, only code 1 changes state, and it sets the state
                                // that was asked for; any other code keeps the state and shows the
                                // failure toast.
                                if (follwResponse.code == 1) {
                                    if (wantSubscribe) {
                                        info.is_subscribe = 1;
                                        headerHolder.subscribeButton.setText(context.getString(R.string.has_subscribe));
                                    } else {
                                        info.is_subscribe = 0;
                                        headerHolder.subscribeButton.setText(context.getString(R.string.subscribe));
                                    }
                                    showSubscribeResultToast(info.is_subscribe);
                                } else {
                                    showSubscribeFailToast(wantSubscribe);
                                }
                            } else if ((follwResponse != null) && ("failed".equals(follwResponse.status))) {
                                Logger.info(TAG, "follwResponse.status :" + follwResponse.status);
                                Logger.info(TAG, "follwResponse.code :" + follwResponse.code);
                                // A failed status still sets the state for two codes: -1 marks the
                                // channel as subscribed and -2 as unsubscribed, each with the
                                // result toast. Other codes show the failure toast.
                                if (follwResponse.code == -1) {
                                    info.is_subscribe = 1;
                                    headerHolder.subscribeButton.setText(context.getString(R.string.has_subscribe));
                                    showSubscribeResultToast(info.is_subscribe);
                                } else if (follwResponse.code == -2) {
                                    info.is_subscribe = 0;
                                    headerHolder.subscribeButton.setText(context.getString(R.string.subscribe));
                                    showSubscribeResultToast(info.is_subscribe);
                                } else {
                                    showSubscribeFailToast(wantSubscribe);
                                }
                            } else {
                                showSubscribeFailToast(wantSubscribe);
                            }
                        } catch (Exception e) {
                            showSubscribeFailToast(wantSubscribe);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors keep the current state and only show the
                        // failure toast for the action that was tried.
                        Logger.debug(TAG, "onFailed : " + error);
                        showSubscribeFailToast(wantSubscribe);
                    }
                });
                // The application's cookie is attached only when it is non-empty.
                if (!TextUtils.isEmpty(TvApplication.cookie)) {
                    localFollwRequest.setCookie(TvApplication.cookie);
                }
                localFollwRequest.setBody(params);
                // The request goes on the application-wide Volley queue, so it runs on the
                // application context and not on this activity.
                RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(localFollwRequest);
            }
        });
    }

    /**
     * The message depends on the resulting state, not on the action asked for, so a -1 reply to an
     * unfollow still reports a successful subscribe.
     */
    private void showSubscribeResultToast(int subscribeState) {
        if (subscribeState == 1) {
            Toast.makeText(activity, R.string.subscript_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.unsubscript_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The message depends on the action that was tried, taken from wantSubscribe.
     */
    private void showSubscribeFailToast(boolean wantSubscribe) {
        if (wantSubscribe) {
            Toast.makeText(activity, R.string.sorry_subscript_fail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.sorry_unsubscript_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logs the search; returning null leaves focus search to its default handling.
     */
    private BrowseFrameLayout.OnFocusSearchListener focusSearchListener =
            new BrowseFrameLayout.OnFocusSearchListener() {
        @Override
        public View onFocusSearch(View focused, int direction) {
            Logger.debug(TAG, "onFocusSearch:" + focused + "--" + direction);
            return null;
        }
    };

    /**
     * Only logs focus requests; returning false from onRequestFocusInDescendants means the default
     * child focus handling runs.
     */
    private final BrowseFrameLayout.OnChildFocusListener childFocusListener =
            new BrowseFrameLayout.OnChildFocusListener() {
        @Override
        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            Logger.debug(TAG, "onRequestFocusInDescendants:" + direction + "--"
                    + previouslyFocusedRect);
            return false;
        }

        @Override
        public void onRequestChildFocus(View hasFocused, View child) {
            Logger.debug(TAG, "onRequestChildFocus:" + hasFocused + "--" + child);
        }
    };

    public class SubscribeHeaderViewHolder extends FragmentHolder
        implements View.OnClickListener, View.OnFocusChangeListener {
        ImageView avatarView;
        TextView nameView;
        ImageView tipIcon;
        TextView descView;
        Button subscribeButton;
        TextView followersView;
        TextView playCountView;
        TextView updateView;
        TextView videoCountView;

        public SubscribeHeaderViewHolder(View view, Activity context) {
            super(view, context);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Used as the subscribe button's focus listener, scaling it up to 1.1 on focus and back to
         * 1.0 on blur.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                AppUtils.animateScale(v, 1.1f);
            } else {
                AppUtils.animateScale(v, 1.0f);
            }
        }

        /**
         * Child views are looked up here, in onViewReady and not in the constructor, and bindItem
         * reads them, so they stay null until this has run.
         */
        @Override
        protected void onViewReady(View view) {
            avatarView = (ImageView) view.findViewById(R.id.subscribe_user_icon);
            nameView = (TextView) view.findViewById(R.id.tv_subscribe_name);
            tipIcon = (ImageView) view.findViewById(R.id.iv_subscribe_name_tip);
            descView = (TextView) view.findViewById(R.id.subscribe_desc);
            subscribeButton = (Button) view.findViewById(R.id.btn_subscribe);
            followersView = (TextView) view.findViewById(R.id.tv_subscribe_tip);
            playCountView = (TextView) view.findViewById(R.id.tv_play_count);
            updateView = (TextView) view.findViewById(R.id.tv_update_count);
            videoCountView = (TextView) view.findViewById(R.id.tv_total_video_count);
            subscribeButton.setOnFocusChangeListener(this);
        }
    }

    /**
     * Both sides use the px115 dimension, and the top padding is 0, in place of the base grid
     * padding.
     */
    @Override
    protected int getPaddingLeft(Context context) {
        return context.getResources().getDimensionPixelOffset(
                R.dimen.px115);
    }

    @Override
    protected int getPaddingVertical(Context context) {
        return 0;
    }

    @Override
    protected int getPaddingRight(Context context) {
        return context.getResources().getDimensionPixelOffset(
                R.dimen.px115);
    }

}
