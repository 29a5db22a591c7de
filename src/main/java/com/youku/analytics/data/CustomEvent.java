/*
 * Custom user event that wraps the shared base record and adds a name, page, target and extra
 * string, each written only when non-empty. Validity and session updates are delegated to the base
 * record.
 */
package com.youku.analytics.data;

import android.text.TextUtils;

import com.youku.analytics.common.IOJson;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent implements IOJson{

	private ActionBaseData mActionBaseData;
	private String mName;
	private String mPage;
	private String mTarget;
	private String mExtend;

	
	protected static final String NAME = "n3";
	protected static final String PAGE = "p2";
	protected static final String TARGET = "t3";
	protected static final String EXTEND = "e";
	
	
	public CustomEvent(ActionBaseData baseData,String name,String page,String target,String extend) {
		mActionBaseData = baseData;
		mName = name;
		mPage = page;
		// The target carries the target_ prefix exactly once: "play" becomes "target_play",
		// "target_play" stays as it is, and a null or empty value passes through unchanged.
		if(!TextUtils.isEmpty(target) && !target.startsWith("target_")){
			mTarget = "target_"+target;
		}else{
			mTarget = target;
		}
		mExtend = extend;
	}
	
	@Override
	public void write(JSONObject ob) throws JSONException {
		// Base keys go in first, then the event keys; none of the two key sets overlap.
		mActionBaseData.write(ob);
		if(!TextUtils.isEmpty(mName)){
			ob.put(NAME, mName);
		}
		if(!TextUtils.isEmpty(mPage)){
			ob.put(PAGE, mPage);
		}
		if(!TextUtils.isEmpty(mTarget)){
			ob.put(TARGET, mTarget);
		}
		if(!TextUtils.isEmpty(mExtend)){
			ob.put(EXTEND, mExtend);
		}
	}

	@Override
	public void read(JSONObject ob) {
		
	}

	@Override
	public boolean isValid() {
		return mActionBaseData.isValid();
	}

	@Override
	public void setSession(String session,long time) {
		mActionBaseData.setSession(session,time);
	}

}
