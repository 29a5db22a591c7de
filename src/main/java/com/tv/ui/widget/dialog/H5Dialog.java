/*
 * A full-screen dialog that shows a web page in a WebView built fresh on each show. setUrl must be
 * called before show. show displays the dialog, then loadPageOrFail creates the WebView, loads the
 * url and adds the view to the container, and it dismisses with a not-supported toast if that
 * throws. H5WebViewClient keeps navigation inside the WebView, hides the loading view when a page
 * finishes, and dismisses with a failure toast on a load error. onStop removes and destroys the
 * WebView.
 */
package com.tv.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tv.R;
import com.youku.util.log.Logger;
import com.youku.tv.player.util.ToastUtils;

public class H5Dialog extends Dialog{
    private static final String TAG = H5Dialog.class.getSimpleName();
    private Activity activity;
    private WebView webView;
    private RelativeLayout container;
    private String url;

    public H5Dialog(Activity context, int theme) {
        super(context, theme);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.innerh5_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initViews();
    }

    private void initViews(){
        container = (RelativeLayout) this.findViewById(R.id.inner_h5_layout_container);
        this.findViewById(R.id.inner_h5_loading).setVisibility(View.VISIBLE);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void loadPageOrFail () {
        // The flag is set only after loadUrl returns, so any Exception or Error thrown while
        // creating or loading the WebView leads to dismiss and a toast.
        boolean hasSuccess = false;
        try {
            loadUrl();
            hasSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        if(!hasSuccess) {
            dismiss();
            ToastUtils.showToast(activity, activity.getString(R.string.advert_h5_no_support_failed), Toast.LENGTH_SHORT);
        }
    }

    private void loadUrl(){
        Logger.log(TAG, "H5 loadUrl url :" + url);
        // Any WebView from an earlier show is removed and destroyed first, so the container holds
        // at most one.
        releaseWebView();
        webView = new WebView(activity);
        webView.setWebViewClient(new H5WebViewClient());
        webView.loadUrl(url);
        // The WebView is attached after loading has started, and the container keeps its layout
        // visibility until onPageFinished makes it visible.
        container.addView(webView);
    }

    private void releaseWebView() {
        if (webView != null) {
            container.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This frees the WebView each time the dialog stops, and the next show builds a new one.
        releaseWebView();
    }

    @Override
    public void show() {
        super.show();
        loadPageOrFail();
    }

    private class H5WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(TAG, "H5 loadUrl shouldOverrideUrlLoading url : " + url);
            // Loading the new url in the same view and returning true keeps every followed link
            // inside this dialog.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.log(TAG, "H5 loadUrl onPageFinished");
            container.setVisibility(View.VISIBLE);
            findViewById(R.id.inner_h5_loading).setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.log(TAG, "H5 loadUrl onReceivedError");
            ToastUtils.showToast(activity, activity.getString(R.string.advert_h5_loading_failed), Toast.LENGTH_SHORT);
            findViewById(R.id.inner_h5_loading).setVisibility(View.GONE);
            dismiss();
        }
    }

}
