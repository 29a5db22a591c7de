/*
 * Shows an ad whose content is an HTML snippet taken from the TAG asset, rendered in a WebView
 * with a white cover and a spinner over it. A WebViewClient tracks loading: each page start shows
 * the cover, and each page finish schedules a check one second later. If no new page has started
 * by then, the check marks loading as done, hides the cover and calls the onLoadTimeout hook.
 * Until that check has passed, navigations stay inside the WebView; afterwards they go through
 * clickListener and open in an external browser. show, hide and release pass lifecycle events to
 * the WebView through WebViewHelper.
 */
package com.elderix.sdk.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdData.AssetType;
import com.elderix.sdk.model.AdData.ElementStyle;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.util.WebViewHelper;

public class WebCardView extends BaseAdView
{
    protected WebView webView = null;
    protected View endCover = null;
    protected ProgressBar loadingIndicator = null;
    protected WebViewHelper webViewHelper = null;

    protected boolean resumed = false;
    /**
     * True between onPageStarted and onPageFinished; the load check does nothing while it is set.
     */
    protected boolean pageLoading = false;

    /**
     * Once set it is never cleared here. It switches handleUrl from loading in place to opening
     * links externally.
     */
    protected boolean loadTimedOut = false;
    /**
     * Posted one second after each page finishes. If another page has started in the meantime, it
     * leaves the cover up and waits for that page's finish to post it again.
     */
    protected Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!pageLoading) {
                loadTimedOut = true;
                setCoverVisibility(View.GONE);
                onLoadTimeout();
            }
        }
    };

    public WebCardView(Activity host, AdFormat adFormat, AdData ad, CardFactory.AdCallback callback)
    {
        super(host, adFormat, ad, callback);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onLayout(RelativeLayout layout) {
        super.onLayout(layout);

        webViewHelper = new WebViewHelper();

        layout.setBackgroundColor(Color.BLACK);

        int width = getAdWidth();
        int height = getAdHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Casts the TAG asset without a check, so the layout fails if that asset is missing.
        ElementStyle elementStyle = (ElementStyle)adData.getAsset(AssetType.TAG);
        String htmlSnippet = elementStyle.getContent();

        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        webViewHelper.configureSettings(settings);
        WebViewClient webViewClient = new WebCardClient();
        webView.setWebViewClient(webViewClient);
        webView.setLayoutParams(layoutParams);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, htmlSnippet, "text/html", "utf-8", null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        layout.addView(webView);

        // The cover shares the web view's params, so it covers exactly the web area, and it is
        // added later so it draws on top. It starts visible, so the web area stays hidden until
        // the load check passes.
        endCover = new View(activity);
        endCover.setBackgroundColor(Color.WHITE);
        endCover.setLayoutParams(layoutParams);

        layout.addView(endCover);

        RelativeLayout.LayoutParams midLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        midLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        loadingIndicator = new ProgressBar(activity);
        loadingIndicator.setId(10001);
        loadingIndicator.setLayoutParams(midLayoutParams);
        // Starts hidden; setCoverVisibility shows and hides it together with the cover.
        loadingIndicator.setVisibility(View.GONE);

        layout.addView(loadingIndicator);
    }

    private class WebCardClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return handleUrl(view, url);
        }

        @Override
        public void onPageFinished (WebView view, String url) {
            pageLoading = false;

            handler.postDelayed(loadTimeoutTask, 1000);
        }

        @Override
        public void onPageStarted (WebView view, final String url, Bitmap favicon) {
            pageLoading = true;

            setCoverVisibility(View.VISIBLE);
        }
    }

    protected boolean handleUrl(WebView view, String url)
    {
        // Every navigation cancels any pending load check. Returning false lets the WebView load
        // the URL itself while the loading phase is still on.
        handler.removeCallbacks(loadTimeoutTask);
        if (loadTimedOut) {
            clickListener.onClick(view);
            openExternalUrl(url);
            return true;
        } else {
            return false;
        }
    }

    private void openExternalUrl(String url)
    {
        // Any exception while parsing the URL or starting the activity is dropped, and the ad
        // stays as it is.
        try {
            if (Uri.parse(url).getScheme() == null) {
                url = "http://" + url;
            }

            Uri uri = Uri.parse(url);
            Intent goBrowser = new Intent(Intent.ACTION_VIEW, uri);
            // The flag lets the activity start in a new task.
            goBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goBrowser);

        } catch (Exception e) {
        }
    }

    protected void setCoverVisibility(int visibility)
    {
        if (endCover != null)
            endCover.setVisibility(visibility);
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(visibility);
    }

    /**
     * Hook for subclasses, run once the load check passes; it does nothing here.
     */
    protected void onLoadTimeout()
    {
    }

    @Override
    public boolean show()
    {
        // The lifecycle event is passed to the WebView only when the base class accepted the show.
        if (!super.show())
            return false;

        resumed = true;
        webViewHelper.dispatchLifecycle(webView, "onResume");

        return true;
    }

    @Override
    public boolean hide()
    {
        // As in show, onPause is passed on only when the base class accepted the hide.
        if (!super.hide())
            return false;

        resumed = false;
        webViewHelper.dispatchLifecycle(webView, "onPause");

        return true;
    }

    @Override
    public void release() {
        // super.release runs only in the callback, after the helper reports that the web view has
        // been destroyed.
        webViewHelper.destroyWebView(handler, webView, new WebViewHelper.DestroyCallback() {
            @Override
            public void onDestroyed() {
                releaseWebView();
            }
        });
    }

    private void releaseWebView() {
        webView = null;

        super.release();
    }

    @Override
    public int getPreferredWidth()
    {
        return getAdWidth();
    }

    @Override
    public int getPreferredHeight()
    {
        return getAdHeight();
    }

    public static class WebCardFactory implements CardFactory
    {
        @Override
        public BaseAdView create(Activity host, AdFormat adFormat, AdData ad, AdCallback callback) {
            return new WebCardView(host, adFormat, ad, callback);
        }
    }
}
