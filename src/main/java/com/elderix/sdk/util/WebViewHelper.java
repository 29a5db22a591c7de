/*
 * Sets up and tears down WebViews. configureSettings turns on JavaScript, DOM storage and
 * databases, sets UTF-8 as the default text encoding, and enables wide-viewport overview mode.
 * dispatchLifecycle runs onResume, onPause or onDestroy on a WebView. It calls them directly from
 * API 11 up and always calls teardown directly. destroyWebView hides the view, runs that teardown,
 * then notifies the callback.
 */
package com.elderix.sdk.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewHelper
{
  /**
   * Decided once per instance from the running API level. It guards the zoom-controls call and
   * picks direct or reflective lifecycle calls.
   */
  private boolean supportsZoomControls = Build.VERSION.SDK_INT >= 11;

  @SuppressLint({"SetJavaScriptEnabled"})
  public void configureSettings(WebSettings settings)
  {
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setDefaultTextEncodingName("UTF-8");
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
  }

  public void destroyWebView(Handler handler, WebView webView, DestroyCallback callback)
  {
    // A WebView without settings is left untouched, and the callback is not called.
    if ((webView == null) || (webView.getSettings() == null))
      return;

    if (this.supportsZoomControls) {
      webView.getSettings().setDisplayZoomControls(false);
    }
    webView.setVisibility(View.GONE);
    dispatchLifecycle(webView, "onDestroy");

    if (callback != null)
      callback.onDestroyed();
  }

  public void dispatchLifecycle(WebView wv, String which) {
    if (wv == null)
      return;

    // From API 11 on, only onResume, onPause and onDestroy are handled and any other name is
    // ignored. Below it, every name except onDestroy goes through reflection.
    if (this.supportsZoomControls || which.equals("onDestroy")) {
      if (which.equals("onResume")) {
        wv.onResume();
      } else if (which.equals("onPause")) {
        wv.onPause();
      } else if (which.equals("onDestroy")) {
        // Teardown clears the cache including disk files, detaches the view from its parent,
        // clears history, then destroys the view.
        wv.clearCache(true);

        ViewGroup parent = (ViewGroup)wv.getParent();
        if (parent != null) {
          parent.removeView(wv);
        }
        wv.clearHistory();
        wv.destroy();
      }
    } else
      invokeReflective(wv, which);
  }

  // before API 11 the lifecycle methods are only reachable through reflection
  private void invokeReflective(WebView wv, String which)
  {
    try
    {
      Class klass = Class.forName("android.webkit.WebView");
      // If there is no public no-argument method with that name, or the call throws, the catch
      // below swallows it.
      Method method = klass.getMethod(which, new Class[0]);
      method.invoke(wv, new Object[0]);
    } catch (Error | Exception e) {
    }
  }

  public static abstract interface DestroyCallback
  {
    public abstract void onDestroyed();
  }
}
