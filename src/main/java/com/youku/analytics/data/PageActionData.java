/*
 * Page view record that wraps the base record and adds the page name and, if set through
 * setPageSource, the referring page under rp1. Validity and session updates go to the base record.
 */
package com.youku.analytics.data;

import android.text.TextUtils;

import com.youku.analytics.common.IOJson;

import org.json.JSONException;
import org.json.JSONObject;

public class PageActionData implements IOJson{

	private String mPage;
	private String mSource;
	private ActionBaseData mBaseData;
	
	private static final String PAGE = "p1";
	private static final String REFER_PAGE = "rp1";
	
	public PageActionData(ActionBaseData base,String page) {
		mBaseData = base;
		mPage = page;
	}
	
	public void setPageSource(String source){
		mSource = source;
	}
	
	 /**
	  * 写数据
	  */
	public void write(JSONObject ob) throws JSONException {
		// Base fields are written first; the page keys follow only when non-empty.
		if(mBaseData!=null){
			mBaseData.write(ob);
		}
		if(!TextUtils.isEmpty(mPage)){
			ob.put(PAGE, mPage);
		}
		if(!TextUtils.isEmpty(mSource)){
			ob.put(REFER_PAGE, mSource);
		}
	}
	
	public void read(JSONObject ob) {
		
	}

	@Override
	public boolean isValid() {
		// Valid once the base record holds a non-empty session.
		return mBaseData.isValid();
	}

	@Override
	public void setSession(String session,long time) {
		mBaseData.setSession(session,time);
		
	}
	
}
