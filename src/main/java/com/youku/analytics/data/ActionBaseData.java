/*
 * Collects the fields shared by tracked actions: type, local time with zone, session, user id,
 * network type, carrier, optional location and a running count from the analytics singleton.
 * Custom events, page views and error records each hold one and call its write to merge these keys
 * into their own JSON object. Construction also pushes the network type and carrier into the
 * static Device fields.
 */
package com.youku.analytics.data;

import android.content.Context;
import android.text.TextUtils;

import com.youku.analytics.AnalyticsBase;
import com.youku.analytics.AnalyticsImp;
import com.youku.analytics.Constants;
import com.youku.analytics.common.IOJson;
import com.youku.analytics.common.Log;
import com.youku.analytics.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionBaseData implements IOJson{

	protected String mType;
	private int mNumber;
	
	protected String mFormatTime;
	protected boolean isLogin;
	
	private long mRealTime;
	private String mSession;
	private String mUserID;
	private String mNetWorkType;
	private String mOperator;
	
	private LocationData mLocationData;
	
	protected static final String TYPE = "t1";
	protected static final String TIME = "t2";
	protected static final String LOGIN = "l";
	protected static final String USERID = "u1";
	protected static final String NETWORK = "n1";
	protected static final String OPERATOR = "o";
	protected static final String SESSION = "s1";
	protected static final String NUMBER = "n2";
	
	
	public ActionBaseData(Context context,String type,String session,String userID,long time) {
		super();
		mType = type;
		mSession = session;
		mUserID = userID;
		// Formatted local time with the zone appended is what gets sent, while the raw millis are
		// kept in mRealTime for the session comparison.
		mFormatTime = Tools.getFormatTime(time)+Tools.getTimeZone();
		mRealTime = time;
		if(Constants.isTrackLocation){
			mLocationData = LocationData.createLocationData(context);
		}
		mNetWorkType = Tools.getNetworkType(context);
		mOperator = Tools.getNetworkOperatorName(context);
		// Updates the shared Device statics, so other code that reads Device sees the network and
		// carrier of the latest action.
		Device.network = mNetWorkType;
		Device.operator = mOperator;
		AnalyticsBase imp = AnalyticsImp.getInstance();
		// Count that the singleton assigns for this time, written under n2.
		mNumber = imp.setCount(context,time);
	}

	@Override
	public void write(JSONObject ob) throws JSONException {
		ob.put(TYPE, mType);
		ob.put(TIME,mFormatTime);
		// The login flag comes from the user id, true only when it is non-empty.
		if(!TextUtils.isEmpty(mUserID)){
			ob.put(USERID, mUserID);
			ob.put(LOGIN, true);
		}else{
			ob.put(LOGIN, false);
		}
		if(!TextUtils.isEmpty(mOperator)){
			ob.put(OPERATOR, mOperator);
		}
		if(!TextUtils.isEmpty(mNetWorkType)){
			ob.put(NETWORK, mNetWorkType);
		}
		ob.put(SESSION, mSession);
		if(mLocationData!=null){
			mLocationData.write(ob);
		}	
		ob.put(NUMBER, mNumber);
	}

	@Override
	public void read(JSONObject ob) {		
		
	}

	@Override
	public boolean isValid() {
		// Valid only once a non-empty session is set; setSession may fill it in after
		// construction.
		return !TextUtils.isEmpty(mSession);
	}

	@Override
	public void setSession(String session, long time) {
		// && binds tighter than ||, so the session is replaced when none is set, or when time is
		// positive and this record is more than sessionInternal later than it. Example: mRealTime
		// 100000, time 40000, interval 30000 gives 60000 > 30000, so it is replaced.
		if(mSession == null || time > 0 && (mRealTime - time)>Constants.sessionInternal) {
			mSession = session;
			Log.i("Fill session");
		}
			
	}
}
