/*
 * Base for all trigger responses: parse reads the shared "action", "inapp" and "repeatable" keys,
 * subclasses add their own keys and implement execute, and openUrl is the common way they launch a
 * URL. Parcel support stores only the raw JSON and the foreground flag; reading calls the
 * overridden parse on that JSON, so each subclass rebuilds its fields as on first parse. Because
 * this runs from the Parcel constructor body, subclass field initializers have already run.
 */
package com.elderix.sdk.triggerresponse;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.device.StringUtils2;
import com.torrobex.sdk.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TriggerResponse implements Parcelable {

	protected String actionName = null;
	protected String value = null;
	protected boolean foreground = false;
	protected boolean inApp = false;
	protected boolean repeatable = true;

	protected ResponseContext context = null;
	protected JSONObject json = null;
	
	public abstract void execute(ResponseContext ctx);
	
	public TriggerResponse() {
		super();
	}
	
	/**
	 * Returns false only for a null object; absent keys keep the current field values, so a second
	 * parse does not reset them.
	 */
	public boolean parse(boolean foreground, JSONObject jsonObject) throws JSONException {
		
		if (null == jsonObject) {
			return false;
		}
		
		this.foreground = foreground;
		this.json = jsonObject;
		
		if (this.json.has("action")) {
			actionName = this.json.optString("action");			
		}
		
		if (this.json.has("inapp")) {
			inApp = this.json.optBoolean("inapp", false);
		}
		
		if (this.json.has("repeatable")) {
			repeatable = this.json.optBoolean("repeatable", true);
		}
		
		return true;
	}
	
	public String getValueString() {
		return null != value ? value.toString() : "";
	}
	
	public String getAction() {
		return actionName;
	}
	
	public String getValue() {
		return value;
	}
	
    /**
     * isMainThread carries the caller's inapp flag: when true and the URL is http or https, it
     * opens in WebViewActivity under the "mUrlPath" extra; any other case uses an ACTION_VIEW
     * intent. FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-activity context. Every
     * exception is swallowed, so callers get no failure signal.
     */
    public static void openUrl(boolean isMainThread, Context ctx, String url, ResponseParams params) {
        
        try {
        	if (ctx != null && !StringUtils2.isEmpty(url)) {
        		
        		String encodedUrl = TriggerUrlBuilder.applyParams(url, params);
        		
        		boolean isWebUrl = encodedUrl.toLowerCase().startsWith("http://") || encodedUrl.toLowerCase().startsWith("https://");
        		
        		if (isMainThread && isWebUrl) {

                    Intent intent = new Intent();
                    intent.setClass(ctx, WebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    b.putString("mUrlPath", encodedUrl);
                    intent.putExtras(b);

                    ctx.startActivity(intent);
        			
        		} else {
        			
        			Uri uri = Uri.parse(encodedUrl);
        			
        	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	        ctx.startActivity(intent);
        		}
	        }
        } catch (ActivityNotFoundException anfe) {
        	
        	String encodedUrl = TriggerUrlBuilder.applyParams(url, params);
        	
        	boolean isFB = encodedUrl.toLowerCase().startsWith("fb://");
        	
        	String[] pieces =  encodedUrl.split("/");
        	String fbUrl = pieces.length >= 4 ? String.format("https://www.facebook.com/%s", pieces[3]) : null;

			try {
    			if (isFB && fbUrl != null) {
	    			Uri uri = Uri.parse(fbUrl);
	    	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	        ctx.startActivity(intent);
	    			
    			}	
			} catch (ActivityNotFoundException anfe2) {	
			} catch (Exception e2) {				
			}	
        } catch (Exception e) {
        }
    }

	public boolean isInApp() {
		return inApp;
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	protected void writeFields(Parcel dest) {
		// A null json is written as "{}" so the reader always gets a parseable string.
		dest.writeString(null != json ? json.toString() : "{}");
		dest.writeBooleanArray(new boolean[]{foreground});		
	}

	protected void readFields(Parcel source) {
		String jsonString = source.readString();
		boolean[] foreground = new boolean[1];
		source.readBooleanArray(foreground);
		
		if (jsonString != null) {
			try {
				this.json = new JSONObject(jsonString);
				// A JSON error here leaves the object with default fields instead of failing the
				// unparcel.
				this.parse(foreground[0], this.json);
			} catch (JSONException e1) {}
		}
	}
}
