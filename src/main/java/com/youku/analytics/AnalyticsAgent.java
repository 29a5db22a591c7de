/*
 * Turns app calls into analytics events through static methods that all share one AnalyticsImp
 * instance. Each event method checks its inputs, records the call time and the application
 * context, and wraps the building of the record in an IActionCreator. It then hands that creator
 * to trackEvent, or to trackEventAndSend in the session variant. Play events are tied together by
 * the play session that playRequest creates and the later start, pause, continue, end, ad and
 * heartbeat events read. The play source is chosen from page sources that custom events carrying a
 * "refercode" key write into the shared instance. The configuration setters write static fields of
 * Constants and Device.
 */
package com.youku.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.youku.analytics.common.IOJson;
import com.youku.analytics.common.Log;
import com.youku.analytics.data.ActionBaseData;
import com.youku.analytics.data.CustomEvent;
import com.youku.analytics.data.Device;
import com.youku.analytics.data.PlayActionData;
import com.youku.analytics.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据统计接口
 *
 * Example: AnalyticsAgent.init(context, userAgent, pid) once, then startSession(activity, page,
 * userID) in a screen's onResume and endSession(activity, userID) in its onPause; events such as
 * playRequest or trackCustomEvent go up with the next report.
 */

public class AnalyticsAgent {

	/**
	 * Key looked up in a custom event's extend map. When present, the whole serialized map, not
	 * only this entry, becomes the page source for the next play.
	 */
	private static final String REFER_PAGE = "refercode";

	/**
	 * Static final, so every static method in the process reads and writes the same session, play
	 * session and play-source fields.
	 */
	private static final AnalyticsImp mAnalyticImp = new AnalyticsImp();

	/**
	 * 启动session(周期)
	 */
	public static void startSession(Activity activity, final String page, final String userID) {

		mAnalyticImp.startSession(activity, page, userID);

	}

	/**
	 * 结束session(周期)
	 */
	public static void endSession(Activity activity, final String userID) {

		mAnalyticImp.endSession(activity, userID);

	}

	/**
	 * 设置Debug模式
	 * 
	 * @param isDebug
	 */
	public static void setDebugMode(final boolean isDebug) {
		// The debug flag belongs to Log, so it affects logging for every caller at once, not just
		// this agent.
		Log.setDebug(isDebug);

	}

	/**
	 * 播放请求
	 * 
	 * @param context
	 * @param vid
	 * @param playType
	 */
	public static void playRequest(Context context, final String vid, final String playType, final String userID) {
		// playType only has to be non-null, so an empty string passes; vid must be non-empty. On
		// failure only an error is logged and nothing reaches trackEvent.
		if (context == null || playType == null || TextUtils.isEmpty(vid)) {
			Log.e("param is null or empty");
			return;
		}
		// Taken at call time and captured by the creator, so the event carries the moment of this
		// call whenever createAction runs.
		final long time = System.currentTimeMillis();
		// The creator keeps the long-lived application context rather than the caller's context,
		// which may be a short-lived Activity.
		final Context appContext = context.getApplicationContext();
		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				ActionBaseData baseData = new ActionBaseData(appContext, "A2001",
						mAnalyticImp.getSession(), userID, time);
				// The new play session comes from the same timestamp and is stored on the shared
				// instance. Later A2002 to A2008 events read it through getPlaySession, so each
				// playRequest starts a new group of play events.
				String playSession = Tools.createSession(time);
				mAnalyticImp.setPlaySession(playSession);

				// A page source written by a custom event with "refercode" wins. For example,
				// after trackExtendCustomEvent with extend containing refercode, mPageSource holds
				// the serialized map and that string becomes mCurrentPlaySource.
				if (TextUtils.isEmpty(mAnalyticImp.mPageSource)) {
					// 没有页面来源时使用 mNextPlaySource
					mAnalyticImp.mCurrentPlaySource = mAnalyticImp.mNextPlaySource;
				} else {
					mAnalyticImp.mCurrentPlaySource = mAnalyticImp.mPageSource;
				}

				PlayActionData playData = new PlayActionData.Builder(vid).setPlaysid(playSession)
						.setPlaytype(playType).setSource(mAnalyticImp.mCurrentPlaySource).build(baseData);
				return playData;
			}
		};
		// Only the creator is passed on; the session, play session and source are read inside
		// createAction, not here.
		mAnalyticImp.trackEvent(appContext, o);

	}

	/**
	 * 开始播放视频
	 * 
	 * @param context
	 * @param vid
	 * @param playcode
	 * @param sid
	 * @param ctype
	 * @param ev
	 * @param token
	 * @param oip
	 */
	@Deprecated
	public static void playStart(Context context, final String vid, final String playcode, final String userID,
			final String sid, final String ctype, final String ev, final String token, final String oip) {
		// Unlike playContinue, an empty playcode is accepted here; only null is rejected.
		if (context == null || playcode == null || TextUtils.isEmpty(vid)) {
			Log.e("param is null or empty");
			return;
		}
		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();

		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				// Both pending sources are cleared when this start is built, after the queued play
				// request has read them, so the next playRequest does not reuse them.
				// mCurrentPlaySource is left alone because this start event and the later end
				// event still read it.
				mAnalyticImp.mPageSource = null;
				mAnalyticImp.mNextPlaySource = null;
				ActionBaseData baseData = new ActionBaseData(appContext, "A2002",
						mAnalyticImp.getSession(), userID, time);

				// The playsid is whatever the latest playRequest stored, so a start with no
				// matching request is attached to the previous play session.
				PlayActionData playData = new PlayActionData.Builder(vid).setPlaysid(mAnalyticImp.getPlaySession())
						.setPlaycode(playcode).setSource(mAnalyticImp.mCurrentPlaySource)
						.setAntiLink(sid, ctype, ev, token, oip).build(baseData);
				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);
	}

	@Deprecated
	public static void playStart(Context context, final String vid, final String playcode, final String userID) {
		// Passes null for all five anti-link fields: sid, ctype, ev, token and oip.
		playStart(context, vid, playcode, userID, null, null, null, null, null);
	}

	public static void playStart(Context context, final PlayActionData.Builder builder, final String userID) {
		// The vid is read from the builder, so the builder must already carry it when this is
		// called.
		if (context == null || builder == null || TextUtils.isEmpty(builder.getVid())) {
			Log.e("param is null or empty");
			return;
		}
		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();

		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				mAnalyticImp.mPageSource = null;
				mAnalyticImp.mNextPlaySource = null;
				ActionBaseData baseData = new ActionBaseData(appContext, "A2002",
						mAnalyticImp.getSession(), userID, time);

				// Only playsid and source are set here, from shared state at build time; every
				// other field comes from the caller's builder.
				PlayActionData playData = builder.setPlaysid(mAnalyticImp.getPlaySession())
						.setSource(mAnalyticImp.mCurrentPlaySource).build(baseData);
				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);
	}

	/**
	 * 播放暂停
	 * 
	 * @param context
	 * @param vid
	 */
	public static void playPause(Context context, final String vid, final String userID) {
		// Pause needs only a vid; no playcode or source is attached.
		if (context == null || TextUtils.isEmpty(vid)) {
			Log.e("param is null or empty");
			return;
		}

		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();
		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				ActionBaseData baseData = new ActionBaseData(appContext, "A2003",
						mAnalyticImp.getSession(), userID, time);
				PlayActionData playData = new PlayActionData.Builder(vid).setPlaysid(mAnalyticImp.getPlaySession())
						.build(baseData);
				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);

	}

	/**
	 * 播放继续
	 * 
	 * @param context
	 * @param vid
	 * @param playcode
	 */
	public static void playContinue(Context context, final String vid, final String playcode, final String userID) {
		// Both playcode and vid must be non-empty, stricter than the deprecated playStart.
		if (context == null || TextUtils.isEmpty(playcode) || TextUtils.isEmpty(vid)) {
			Log.e("param is null or empty");
			return;
		}
		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();
		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				ActionBaseData baseData = new ActionBaseData(appContext, "A2004",
						mAnalyticImp.getSession(), userID, time);
				PlayActionData playData = new PlayActionData.Builder(vid).setPlaysid(mAnalyticImp.getPlaySession())
						.setPlaycode(playcode).build(baseData);
				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);
	}

	/**
	 * 播放结束
	 * 
	 * @param context
	 * @param vid
	 * @param complete
	 */
	@Deprecated
	public static void playEnd(Context context, final String vid, final boolean complete, final String userID,
			final String advBeforeDuration, final String beforeDuration, final String videoTime,
			final String duration, final String playLoadEvents, final String playRates, final String playSDTimes,
			final String playSDDuration, final String playHDTimes, final String playHDDuration,
			final String playHD2Times, final String playHD2Duration, final String sid, final String ctype,
			final String ev, final String token, final String oip) {
		if (context == null || TextUtils.isEmpty(vid)) {
			Log.e("param is null or empty");
			return;
		}
		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();
		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				ActionBaseData baseData = new ActionBaseData(appContext, "A2005",
						mAnalyticImp.getSession(), userID, time);
				// complete is sent as "1" or "0". The source is the mCurrentPlaySource that
				// playStart deliberately left in place.
				PlayActionData playData = new PlayActionData.Builder(vid)
						.setPlaysid(mAnalyticImp.getPlaySession()).setComplete(complete ? "1" : "0")
						.setSource(mAnalyticImp.mCurrentPlaySource)
						.setPlayEndInfo(advBeforeDuration, beforeDuration, videoTime, duration, playLoadEvents,
								playRates, playSDTimes, playSDDuration, playHDTimes, playHDDuration, playHD2Times,
								playHD2Duration).setAntiLink(sid, ctype, ev, token, oip).build(baseData);

				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);
	}

	/**
	 * Same A2005 code as the deprecated variant, but the end info and anti-link fields come from
	 * the caller's builder.
	 */
	public static void playEnd(Context context, final PlayActionData.Builder builder, final String userID) {
		if (context == null || builder == null || TextUtils.isEmpty(builder.getVid())) {
			Log.e("param is null or empty");
			return;
		}
		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();

		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				ActionBaseData baseData = new ActionBaseData(appContext, "A2005",
						mAnalyticImp.getSession(), userID, time);
				PlayActionData playData = builder
						.setPlaysid(mAnalyticImp.getPlaySession()).setSource(mAnalyticImp.mCurrentPlaySource)
						.build(baseData);
				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);
	}

	@Deprecated
	public static void playEnd(Context context, final String vid, final boolean complete, final String userID,
			final String advBeforeDuration, final String beforeDuration, final String videoTime,
			final String duration, final String playLoadEvents, final String playRates, final String playSDTimes,
			final String playSDDuration, final String playHDTimes, final String playHDDuration,
			final String playHD2Times, final String playHD2Duration) {
		// Forwards with the five anti-link fields set to null.
		playEnd(context, vid, complete, userID, advBeforeDuration, beforeDuration, videoTime, duration, playLoadEvents,
				playRates, playSDTimes, playSDDuration, playHDTimes, playHDDuration, playHD2Times, playHD2Duration,
				null, null, null, null, null);
	}

	/**
	 * 广告开始
	 * 
	 * @param context
	 * @param vid
	 * @param complete
	 * @param adUrls
	 */
	public static void adPlayStart(Context context, final String vid, final boolean complete,
			final ArrayList<String> adUrls, final String userID) {
		// Same checks and record shape as adPlayEnd; only the event code differs, A2006 here and
		// A2007 there.
		if (context == null || TextUtils.isEmpty(vid)) {
			Log.e("param is null or empty");
			return;
		}
		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();
		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				ActionBaseData baseData = new ActionBaseData(appContext, "A2006",
						mAnalyticImp.getSession(), userID, time);
				// The list of ad URLs is joined by Tools.spliceUrls into the single adurl field.
				PlayActionData playData = new PlayActionData.Builder(vid).setPlaysid(mAnalyticImp.getPlaySession())
						.setComplete(complete ? "1" : "0").setAdurl(Tools.spliceUrls(adUrls)).build(baseData);
				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);
	}

	/**
	 * 广告结束
	 * 
	 * @param context
	 * @param vid
	 * @param complete
	 * @param adUrls
	 */
	public static void adPlayEnd(Context context, final String vid, final boolean complete,
			final ArrayList<String> adUrls, final String userID) {
		if (context == null || TextUtils.isEmpty(vid)) {
			Log.e("param is null or empty");
			return;
		}
		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();
		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				ActionBaseData baseData = new ActionBaseData(appContext, "A2007",
						mAnalyticImp.getSession(), userID, time);

				PlayActionData playData = new PlayActionData.Builder(vid).setPlaysid(mAnalyticImp.getPlaySession())
						.setComplete(complete ? "1" : "0").setAdurl(Tools.spliceUrls(adUrls)).build(baseData);

				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);
	}

	/**
	 * 播放心跳
	 * 
	 * @param context
	 * @param vid
	 * @param sid
	 * @param ctype
	 * @param ev
	 * @param token
	 * @param oip
	 */
	public static void playHeart(Context context, final String vid, final String userID, final String sid,
			final String ctype, final String ev, final String token, final String oip) {
		if (context == null || TextUtils.isEmpty(vid)) {
			Log.e("param is null or empty");
			return;
		}
		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();

		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				// Both heartbeat variants use A2008 and the current play session.
				ActionBaseData baseData = new ActionBaseData(appContext, "A2008",
						mAnalyticImp.getSession(), userID, time);

				PlayActionData playData = new PlayActionData.Builder(vid).setPlaysid(mAnalyticImp.getPlaySession())
						.setAntiLink(sid, ctype, ev, token, oip).build(baseData);

				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);
	}

	public static void playHeart(Context context, final String vid, final String userID) {
		// Delegates with all anti-link fields null.
		playHeart(context, vid, userID, null, null, null, null, null);
	}

	public static void playHeart(Context context, final PlayActionData.Builder builder, final String userID) {
		if (context == null || builder == null || TextUtils.isEmpty(builder.getVid())) {
			Log.e("param is null or empty");
			return;
		}

		final long time = System.currentTimeMillis();
		final Context appContext = context.getApplicationContext();

		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				ActionBaseData baseData = new ActionBaseData(appContext, "A2008",
						mAnalyticImp.getSession(), userID, time);

				// Unlike playStart and playEnd with a builder, no source is set on heartbeats.
				PlayActionData playData = builder.setPlaysid(mAnalyticImp.getPlaySession()).build(baseData);
				return playData;
			}
		};
		mAnalyticImp.trackEvent(appContext, o);

	}

	/**
	 * 自定义事件
	 * 
	 * @param context
	 * @param name
	 * @param keya
	 * @param valuea
	 * @param userID
	 */
	public static void trackCustomEvent(Context context, final String name, final String keya, final String valuea,
			final String userID) {

		// With a null extend map the refercode branch is skipped, so a plain custom event never
		// changes the play source.
		trackExtendCustomEvent(context, name, keya, valuea, userID, null);
	}

	/**
	 * @param context
	 * @param name
	 * @param key
	 * @param value
	 * @param extend
	 */
	public static void trackExtendCustomEvent(Context context, final String name, final String key,
			final String value, final String userID, HashMap<String, String> extend) {
		// Only the context is checked; name, key, value and userID may be null.
		if (context == null) {
			Log.e("param is null or empty");
			return;
		}
		final Context appContext = context.getApplicationContext();

		final long time = System.currentTimeMillis();

		// Serialized at call time, so later changes the caller makes to the map do not affect this
		// event.
		final String extendStr = Tools.convertMapToString(extend);
		// Written at once, outside the creator, so a playRequest queued after this call already
		// sees the new page source. playStart clears mPageSource but not mLastPageSource, which
		// keeps the value for getLastPageSource.
		if (extend != null && extend.containsKey(REFER_PAGE)) {
			mAnalyticImp.mPageSource = extendStr;
			mAnalyticImp.mLastPageSource = extendStr;
		}

		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				// "A3" is the custom-event code, stamped with the shared session current when
				// createAction runs.
				ActionBaseData baseData = new ActionBaseData(appContext, "A3", mAnalyticImp.getSession(),
						userID, time);

				CustomEvent ce = new CustomEvent(baseData, name, key, value, extendStr);

				return ce;
			}
		};

		mAnalyticImp.trackEvent(appContext, o);
	}

	/**
	 * 按照指定session发送自定义事件并立即上报，
	 * 指定的session不足32位时用新生成的session补齐
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @param value
	 * @param userID
	 * @param sessionId
	 * @param extend
	 */
	public static void trackExtendCustomEventWithSession(Context context, final String name, final String key,
			final String value, final String userID, final String sessionId, HashMap<String, String> extend) {
		// sessionId must be 1 to 32 characters; anything else is logged and dropped.
		if (context == null || TextUtils.isEmpty(sessionId)) {
			Log.e("param is null or empty");
			return;
		}
		if (sessionId.length() > 32) {
			Log.e("session length exceed 32!");
			return;
		}

		final Context appContext = context.getApplicationContext();

		final long time = System.currentTimeMillis();

		// Pads the caller's id with the tail of a generated session. If the generated session has
		// 32 characters, a 10-character id keeps its 10 characters and takes characters 10 to 31
		// of the generated one, giving 32 characters in total. substring throws if the generated
		// session is shorter than sessionId.
		final String newSession = sessionId
				+ Tools.createSession(time).substring(sessionId.length());

		final String extendStr = Tools.convertMapToString(extend);

		if (extend != null && extend.containsKey(REFER_PAGE)) {
			mAnalyticImp.mPageSource = extendStr;
			mAnalyticImp.mLastPageSource = extendStr;
		}

		IActionCreator o = new IActionCreator() {
			@Override
			public IOJson createAction() {
				// Uses the padded session instead of getSession, so this event is not tied to the
				// current activity session.
				ActionBaseData baseData = new ActionBaseData(appContext, "A3", newSession, userID, time);
				CustomEvent ce = new CustomEvent(baseData, name, key, value, extendStr);

				return ce;
			}
		};

		// trackEventAndSend is used instead of trackEvent, matching the documented immediate
		// upload.
		mAnalyticImp.trackEventAndSend(appContext, o);
	}

	/**
	 * 设置持续会话的毫秒数
	 * 
	 * @param millis
	 */
	public static void setContinueSessionMillis(long millis) {
		// Stored without any range check; zero or negative values are accepted as given.
		Constants.sessionInternal = millis;
	}

	/**
	 * 设置最多可以缓存的个数
	 * 
	 * @param size
	 */
	public static void setCaCheSize(int size) {
		// No check here either; the value goes straight into Constants.cacheSize.
		Constants.cacheSize = size;
	}

	/**
	 * 设置缓存百分比，取值须在 (0, 1) 之间
	 * 
	 * @param persentage
	 */
	public static void setCachePersentage(float persentage) {
		// Both ends are excluded: 0 and 1 are rejected, while 0.5 is stored.
		if (persentage <= 0 || persentage >= 1) {
			Log.e("persentage is not valid");
			return;
		}
		Constants.cachePersentage = persentage;
	}

	/**
	 * 设置定时上传的时间间隔
	 *
	 * @param interval
	 */
	public static void setReportInterval(long interval) {
		// Written unchecked into Constants, like the other setters apart from setCachePersentage.
		Constants.reportInterval = interval;
	}

	/**
	 * 设置批量发送的个数
	 * 
	 * @param size
	 */
	public static void setEventSize(int size) {
		// Stored unchecked in Constants.collectionSize.
		Constants.collectionSize = size;
	}

	/**
	 * 设置是否获取位置信息
	 *
	 * @param isTrackLocation
	 */
	public static void setTrackLocation(boolean isTrackLocation) {
		// Only a flag in Constants; this method triggers no location request.
		Constants.isTrackLocation = isTrackLocation;

	}

	/**
	 * @param context
	 * @param userID
	 */
	public static void onKillProcess(Context context, String userID) {
		if (context == null) {
			Log.e("param is null or empty");
			return;
		}
		// Uses the application context, like every event method.
		mAnalyticImp.onKillProcess(context.getApplicationContext(), userID);
	}

	/**
	 * set user agent
	 * 
	 * @param context
	 * @param userAgent
	 */
	public static void setUserAgent(Context context, String userAgent) {
		// Both checks only log; no user agent is stored when either one fails.
		if (context == null) {
			Log.e("context is null.");
			return;
		}

		if (TextUtils.isEmpty(userAgent)) {
			Log.e("userAgent is null or empty.");
			return;
		}

		mAnalyticImp.setUserAgent(context.getApplicationContext(), userAgent);
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 * @param userAgent
	 * @param pid
	 */
	public static void init(Context context, String userAgent, String pid) {
		// Each setter validates on its own, so a bad pid is skipped while the user agent is still
		// set and getInitInfo still runs.
		setUserAgent(context, userAgent);
		setPid(context, pid);
		mAnalyticImp.getInitInfo(context);
	}

	public static void init(Context context, String userAgent, String pid, String appName) {
		setUserAgent(context, userAgent);
		setPid(context, pid);
		// appName is passed on without a null or empty check, unlike userAgent and pid.
		setAppName(appName);
		mAnalyticImp.getInitInfo(context);
	}

	private static void setAppName(String appName) {
		mAnalyticImp.setAppName(appName);
	}

	/**
	 * set pid
	 * 
	 * @param context
	 * @param pid
	 */
	public static void setPid(Context context, String pid) {

		if (context == null) {
			Log.e("context is null.");
			return;
		}

		if (TextUtils.isEmpty(pid)) {
			Log.e("pid is null or empty.");
			return;
		}

		// The pid is stored in a static field, so it applies to every later event in the process,
		// and in the header preferences, where getInitInfo finds it after a restart.
		Device.pid = pid;
		// The same pid is also handed to the shared instance with the application context.
		mAnalyticImp.setPid(context.getApplicationContext(), pid);
	}

	/**
	 * 测试服务器使用
	 * 
	 * @param isTestHost
	 */
	public static void setTestHost(boolean isTestHost) {
		// Sets a flag in Constants and nothing else.
		Constants.isTestHost = isTestHost;
	}

	/**
	 * 测试使用
	 * 
	 * @param isTest
	 */
    public static void setTest(boolean isTest) {
        // Delegates to the shared instance rather than writing Constants.
        mAnalyticImp.setTest(isTest);
    }

	/**
	 * 返回内部实现类
	 * 
	 * @return
	 */
	static AnalyticsBase getAnalyticsBase() {
		// Package-private, so only classes in this package can reach the shared instance, typed as
		// AnalyticsBase.
		return mAnalyticImp;
	}

	/**
	 * 获取最后一个点击的页面
	 * 
	 * @return
	 */
	public static String getLastPageSource() {
		// Returns the serialized extend map of the latest custom event carrying "refercode".
		// playStart does not clear this value.
		return mAnalyticImp.getLastPageSource();
	}
	
	/**
	 * cibn
	 * @param isCibn
	 */
	public static void setDomain(Boolean isCibn){
	    // Stored in Constants.isCibn without a null check.
	    Constants.isCibn = isCibn;
	}
}
