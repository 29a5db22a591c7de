/*
 * Serves as a pass-through link handler. It reads the incoming URI, reports it as an "api_link"
 * stat, and then does one of two things: it opens one of four activities directly, or it maps the
 * path to a DisplayItem target entity and hands that to ItemNavigator. The activity always
 * finishes itself. The BaseActivity background and load-callback hooks are left empty, so no
 * background is prepared for it.
 */
package com.tv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tv.action.ItemNavigator;
import com.tv.ui.model.DisplayItem;
import com.tv.util.UmengStat;
import com.youku.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ApiActivity extends BaseActivity {
	
	private static final String EVENT_ID = "api_link";
	
	private static final String PARAM_URL = "url";
	private static final String PARAM_ID = "id";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_REF = "ref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All routing happens here during onCreate, so the activity finishes before it ever shows
		// its own content.
		handleIntent(getIntent());
	}

	@Override
	protected void setOnBackgroundListener() {
	}

	@Override
	public void initLoadCallbackManage() {
	}
	@Override
	protected void initBackGroundHelper(){
		//do nothing.
	}
	private void handleIntent(Intent intent) {
		if (intent == null) {
			finish();
			return;
		}
		// Any exception is caught here. For example, an intent with no data URI fails at
		// uri.getHost and only logs the error before finish.
		try {
			Uri uri = intent.getData();
			String host = uri.getHost();
			String scheme = uri.getScheme();
			String path = uri.getLastPathSegment();
			String id = uri.getQueryParameter(PARAM_ID);
			String url = uri.getQueryParameter(PARAM_URL);
			String title = uri.getQueryParameter(PARAM_TITLE);
			String ref = uri.getQueryParameter(PARAM_REF);
			// A missing isFromPush parameter counts as false.
			boolean isFromPush = uri.getBooleanQueryParameter("isFromPush", false);
			
			Logger.info(TAG, "intent data: path=" + path + " ;id=" + id + " ;url=" + url 
					+ " ;ref=" + ref + " ;fromPush=" + isFromPush);
			// When the link carries no ref, the calling package is recorded instead; it may still
			// be null if no caller is known.
			if (TextUtils.isEmpty(ref)) {
				ref = getCallingPackage();
			}
			// Both a host and a last path segment are required. For example, a URI with a host but
			// no path stops here without sending any stat.
			if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
				Logger.warn(TAG, "error uri " + uri);
				finish();
				return;
			}
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("schema", scheme);
			param.put("host", host);
			param.put("path", path);
			param.put(PARAM_ID, id);
			param.put(PARAM_URL, url);
			param.put(PARAM_TITLE, title);
			param.put(PARAM_REF, ref);
			// Values such as id, url or title may be null when absent from the URI; they are put
			// into the stat map as is.
			param.put("from_push", String.valueOf(isFromPush));
			UmengStat.sendStatMap(this, EVENT_ID, param);
			
			DisplayItem item = new DisplayItem();
			item.id = id;
			item.title = title;
			item.target = new DisplayItem.Target();
			item.target.url = url;
			item.settings = new DisplayItem.Settings();
			item.settings.put("ref", ref);
			item.settings.put("fromPush", String.valueOf(isFromPush));
			
			// handle activity
			if ("home".equalsIgnoreCase(path)
					|| "setting".equalsIgnoreCase(path)
					|| "debug".equalsIgnoreCase(path)
					|| "promotion".equalsIgnoreCase(path)) {
				// Page links send a second "api_link" stat that carries only the page name.
				Map<String, String> props = new HashMap<String, String>();
				props.put("page", path);
				UmengStat.sendStatMap(this, EVENT_ID, props);
				
				Intent act = null;
				if ("home".equalsIgnoreCase(path)) {
					act = new Intent(this, MainActivity.class);
				} else if ("setting".equalsIgnoreCase(path)) {
					act = new Intent(this, SettingsActivity.class);
				} else if ("debug".equalsIgnoreCase(path)) {
					act = new Intent(this, DebugActivity.class);
				} else if ("promotion".equalsIgnoreCase(path)) {
					act = new Intent(this, PromotionActivity.class);
				}
				// Given the enclosing check, one of the four branches always matches, so act is
				// never null here.
				if (act != null) {
					startActivity(act);
				}
				finish();
				return;
			}
			
			//---- handle sections

			if ("channel".equalsIgnoreCase(path)) { 
				// Paths not matched below leave item.target.entity unassigned but still reach
				// ItemNavigator with the id, title, url and settings.
				item.target.entity = "channel";
			} else if ("detail".equalsIgnoreCase(path)) {
				item.target.entity = "detail:show";
				if (uri.getBooleanQueryParameter("fullscreen", false)) {
					item.target.params.put("fullscreen", "true");
				}
				// from_cykew is set unless backpage is exactly "last". For example, backpage=last
				// omits it, while no backpage or backpage=home sets it to "true".
				String backpage = uri.getQueryParameter("backpage");
				if (backpage != null) {
					if (!backpage.equals("last")) {
						item.target.params.put("from_cykew", "true");
					}
				} else {
					item.target.params.put("from_cykew", "true");
				}
			} else if ("usercenter".equalsIgnoreCase(path)) {
				// index 1 to 4 selects history, fav, subscribe or upload. Any other value,
				// including none, opens the plain usercenter entity.
				String index = uri.getQueryParameter("index");
				if ("1".equalsIgnoreCase(index)) {
					item.target.entity = "usercenter:history";
				} else if ("2".equalsIgnoreCase(index)) {
					item.target.entity = "usercenter:fav";
				} else if ("3".equalsIgnoreCase(index)) {
					item.target.entity = "usercenter:subscribe";
				} else if ("4".equalsIgnoreCase(index)) {
					item.target.entity = "usercenter:upload";
				} else {
					item.target.entity = "usercenter";
				}
				boolean vipDialog = uri.getBooleanQueryParameter("vipdialog", false);
				if (vipDialog) {
					item.target.params.put("vipdialog", String.valueOf(true));
				}
			} else if ("subject_play".equalsIgnoreCase(path)) {
				item.target.entity = "subject:play";
			} else if ("subject_poster".equalsIgnoreCase(path)) {
				item.target.entity = "subject:poster";
			} else if ("star".equalsIgnoreCase(path)) {
				item.target.entity = "detail:star";
			} else if ("fullplayvideo".equalsIgnoreCase(path)) {
				item.target.entity = "detail:video";
			} else if ("rotateplayvideo".equalsIgnoreCase(path)) {
				item.target.entity = "rotate";
			} else if ("search".equalsIgnoreCase(path)) {
				item.target.entity = "search";
			} else if ("liveplayvideo".equalsIgnoreCase(path)) {
				item.target.entity = "detail:live";
			} else if ("h5_inner".equalsIgnoreCase(path)) {
				item.target.entity = "h5:inner";
			} else if ("privatechannel".equalsIgnoreCase(path)) {
				item.target.entity = "privatechannel";
			}
			// The stat page records the raw path as it arrived, not the mapped entity.
			item.event_id = EVENT_ID;
			item.stat = new HashMap<String, String>();
			item.stat.put("page", path);
			ItemNavigator.handleClick(this, item);
		} catch (Exception e) {
			Logger.error(TAG, "handle intent error : " + e.getMessage());
		}
		// Reached after navigation and after a caught exception alike, so the activity never stays
		// open.
		finish();
	}

}
