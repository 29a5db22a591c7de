/*
 * Opens the url of the DisplayItem extra in a WebView built in code. Links stay in that same view,
 * and back steps through the page history before closing the activity.
 */
package com.tv;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tv.ui.model.DisplayItem;
import com.youku.util.log.Logger;

public class Html5Activity extends BaseActivity {
	private static final String TAG=Html5Activity.class.getSimpleName();
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrlSafe();
	}
	/**
	 * 安全加载H5 Url
	 */
	private void loadUrlSafe() {
		// isSuccess becomes true only after loadUrl returns, so any Exception or Error, such as a
		// missing "item" extra, ends in finally finishing the activity.
		boolean isSuccess=false;
		try {
			loadUrl();
			isSuccess=true;
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}finally {
			if (!isSuccess) {
				finish();
			}
		}
		
	}
	private void loadUrl() {
		 mWebView=new WebView(this);
		 setContentView(mWebView);
		 mWebView.setWebViewClient(new SameViewWebViewClient());
		 DisplayItem target = (DisplayItem) getIntent().getSerializableExtra("item");
		 String url=target.target.url;
		 Logger.debug(TAG, "url:"+ url);
		 mWebView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		// Back navigates the WebView history first and closes the activity only when there is no
		// earlier page.
		if (mWebView!=null&&mWebView.canGoBack()) {
			mWebView.goBack();		
		}else {
			finish();
		}
	}
	/**  
	 * Modify the WebViewClient to ensure that the opened web page is still displayed in the same WebView component.
	 */  
	private class SameViewWebViewClient extends WebViewClient { 
	      
	    @SuppressWarnings("deprecation")
		@Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        // Loading the url here and returning true keeps every followed link inside this
	        // WebView.
	        view.loadUrl(url);  
	        return true;  
	    }  
	  
	} 
	@Override
	protected void setOnBackgroundListener() {
		
	}

	@Override
	public void initLoadCallbackManage() {
		
	}

}
