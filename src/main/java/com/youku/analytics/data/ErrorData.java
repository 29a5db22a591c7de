/*
 * Turns a Throwable into an error record, using its toString as the title, the stack traces of it
 * and each chained cause as the content, and the app's version name. write nests the title and
 * content under key i, then adds the version and the base record's fields to the same object.
 */
package com.youku.analytics.data;

import android.content.Context;
import android.text.TextUtils;

import com.youku.analytics.common.IOJson;
import com.youku.analytics.utils.Tools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorData implements IOJson{

	private ActionBaseData mBaseData;
	
	private String mErrorVer;//exception version
	private String mTitle;//error title
	private String mContent;//error info
	
	private static final String EVER = "e1";
	private static final String INFO = "i";
	private static final String TITLE = "errorname";
	private static final String CONTENT = "errorinfo";
	
	
	public ErrorData(ActionBaseData base,Throwable ex,Context context){
		// With a null throwable every field stays null, the base record included, so write adds
		// nothing.
		if(null!=ex){
			mBaseData = base;
			mTitle = ex.toString();
			generateContent(ex);
			mErrorVer = Tools.getVersionName(context);
		}
	}
	
	private void generateContent(Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);
			ex.printStackTrace(pw);
			Throwable cause = ex.getCause();
			// Walks the cause chain, appending each cause's full trace after the top-level trace
			// in the same buffer.
			while(cause != null){
			    cause.printStackTrace(pw);
			    cause = cause.getCause();
			}
			mContent = writer.toString();
			pw.close();
		    writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void write(JSONObject ob) throws JSONException {
		JSONObject obs = new JSONObject();
		if(!TextUtils.isEmpty(mTitle)){
			obs.put(TITLE, mTitle);
		}
		if(!TextUtils.isEmpty(mContent)){
			obs.put(CONTENT, mContent);
		}
		// The nested i object is added only when the title or content is present, so no empty
		// object is written.
		if(obs.length() > 0){
			ob.put(INFO, obs);
		}
		if(!TextUtils.isEmpty(mErrorVer)){
			ob.put(EVER, mErrorVer);
		}
		// Base fields are merged into the same top-level object after the error keys.
		if(mBaseData!=null){
			mBaseData.write(ob);
		}
	}
	
	public void read(JSONObject ob) {
		
	}

	@Override
	public boolean isValid() {
		return mBaseData.isValid();
	}

	@Override
	public void setSession(String session,long time) {
		mBaseData.setSession(session,time);
	}
}
