/*
 * Sends the three rotate-channel HTTP requests through the app's shared Volley queue and turns
 * each reply into a success or failure callback. Each task builds its URL, wraps a typed callback
 * in a request, and passes both to performVolleyReq, which tags the request with its URL. A reply
 * is passed on only when it has status "success" and a non-empty result list; any other reply goes
 * to onFailed.
 */
package com.youku.tv.rotate.utils;

import com.android.volley.Request;
import com.tv.TvApplication;
import com.tv.api.ServerUrls;
import com.tv.http.ObjectCallback;
import com.tv.http.RequestManager;
import com.tv.http.RequestMessage;
import com.youku.tv.rotate.module.HotChannels;
import com.youku.tv.rotate.module.RotateChannels;
import com.youku.tv.rotate.module.RotateVideos;

public class RotateRequestHelper {
    private static final String TAG = RotateRequestHelper.class.getSimpleName();

    public void getRotateChannelsTask(final RotateChannelsListener listener) {
        String strURL = ServerUrls.getRotateChannelsUrl();
        performVolleyReq(RequestManager.createRequest
                (new RequestMessage(strURL), new ObjectCallback<RotateChannels>() {
                    @Override
                    public void onSuccess(final RotateChannels response) {

                        // A response counts as success only when it is present, its status is
                        // "success" and its results are non-empty; a null status counts as failure.
                        if (response != null && "success".equals(response.status) && response.results != null && !response.results.isEmpty()) {
                            listener.onSuccess(response);

                        } else {
                            listener.onFailed();
                        }
                    }
                }), strURL);
    }

    /**
     * Applies the same validity rule as the channel request, here to the hot-channel reply.
     */
    public void getHotChannelsTask(final HotChannelsListener listener) {
        String strURL = ServerUrls.getHotChannelsUrl();
        performVolleyReq(RequestManager.createRequest
                (new RequestMessage(strURL), new ObjectCallback<HotChannels>() {
                    @Override
                    public void onSuccess(final HotChannels response) {
                        if (response != null && "success".equals(response.status) && response.results != null && !response.results.isEmpty()) {
                            listener.onSuccess(response);

                        } else {
                            listener.onFailed();
                        }
                    }
                }), strURL);
    }

    /**
     * Before passing the videos on, computes the current item and the start times and records the
     * channel id, because the reply is tied to its channel only through this method's argument.
     */
    public void getRotateVideosTask(final String channelId, final RotateVideosListener listener) {

        String strURL = ServerUrls.getRotateVideosUrl(channelId);
        performVolleyReq(RequestManager.createRequest
                (new RequestMessage(strURL), new ObjectCallback<RotateVideos>() {
                    @Override
                    public void onSuccess(final RotateVideos response) {
                        if (response != null && "success".equals(response.status) && response.results != null && !response.results.isEmpty()) {
                            response.computeCurrent();
                            response.computeStartTime();
                            response.channel_id = channelId;
                            listener.onSuccess(response);

                        } else {
                            listener.onFailed();
                        }
                    }
                }), strURL);
    }

    /**
     * Cancels any queued request with the same URL tag before adding the new one, so repeating a
     * call for the same URL keeps only the latest request; the tag must be set for later calls to
     * find this one.
     */
    private void performVolleyReq(Request req, String strURL) {
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().cancelRequests(strURL);
        req.setTag(strURL);
        RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(req);
    }


    /**
     * Receives the parsed channel tree only after it passes the status check and the non-empty
     * check.
     */
    public interface RotateChannelsListener {
        void onSuccess(RotateChannels rotateChannels);

        void onFailed();
    }

    public interface RotateVideosListener {
        void onSuccess(RotateVideos rotateVideos);

        void onFailed();
    }

    public interface HotChannelsListener {
        void onSuccess(HotChannels hotChannels);

        void onFailed();
    }
}
