/*
 * Manages an analytics cache kept in app-private storage: a JSONObject holding an action array,
 * encrypted through FileOperation into a file per process. getLocalCache loads and parses that
 * file, writeToLocal overwrites it, and readAndWriteToLocal merges new actions with cached ones
 * before writing. Both writers trim oversized data with eliminateExcess and can also append a
 * timestamped plain copy to external storage. Header values and agent state are kept in
 * SharedPreferences instead. The cache methods are static synchronized, so within one process they
 * run one at a time on the class lock.
 */
package com.youku.analytics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.youku.analytics.Constants;
import com.youku.analytics.DataCollection;
import com.youku.analytics.common.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageTools {
	private static final String ANALYTICS_AGENT_HEADER = "analytics_agent_header_";
	private static final String ANALYTICS_AGENT_CACHE = "analytics_agent_cache_";
	private static final String ANALYTICS_AGENT_STATE = "analytics_agent_state_";
	/**
	 * Key of the integer that each action carries; sortJSONArray compares it to decide where new
	 * actions go.
	 */
	private static final String NUMBER = "n2";
	private static final String COUNTER_CACHE = "counter";
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static SharedPreferences getAgentState(Context context) {
		// The file name includes the package name, so each app gets its own state file.
		return context.getSharedPreferences(ANALYTICS_AGENT_STATE
				+ context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static void savePreference(Context context, String key, String value) {
		// The header file name has no package suffix, unlike the state file; commit writes
		// synchronously and blocks until the value is stored.
		context.getSharedPreferences(ANALYTICS_AGENT_HEADER,
				Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getHeaderPreference(Context context, String key) {
		// A missing key comes back as an empty string.
		return context.getSharedPreferences(ANALYTICS_AGENT_HEADER,
				Context.MODE_PRIVATE).getString(key, "");
	}

	public synchronized static JSONObject getLocalCache(Context context,
			String appVersion) {
		JSONObject json = null;
		File file = context.getFileStreamPath(getCacheFileName(context));
		String result = FileOperation.read(file);
		// Returns null when the file is missing, unreadable or empty, or holds an empty object;
		// content that fails to parse deletes the cache file so the next write starts fresh.
		if (!TextUtils.isEmpty(result)) {
			try {
				json = new JSONObject(result);
				if (json.length() == 0) {
					json = null;
				}
			} catch (JSONException e) {
				deleteCache(context);
				e.printStackTrace();
			}
		}
		return json;
	}

	private static String getCacheFileName(Context context) {
		String processName = Tools.getProcessName(context);
		// A secondary process such as com.app:push gets analytics_agent_cache_com.app.push, while
		// the main process or an unknown name uses the package name, so each process keeps its own
		// cache file.
		if (processName != null && !TextUtils.isEmpty(processName)
				&& !context.getPackageName().equalsIgnoreCase(processName)) {
			return ANALYTICS_AGENT_CACHE + processName.replace(':', '.');
		} else {
			return ANALYTICS_AGENT_CACHE + context.getPackageName();
		}
	}

	public static synchronized void deleteCache(Context context) {
		context.deleteFile(getCacheFileName(context));
	}
	private static void saveToDisk(JSONObject json) {
		StringBuilder sbf = new StringBuilder();
		// A new formatter is created on every call and replaces the shared field.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		sbf.append(sdf.format(new Date(System.currentTimeMillis())));
		sbf.append("\t").append(json.toString()).append("\n\n");
		// Each record, a timestamp, tab, JSON and a blank line, is appended in plain text to
		// IcbnTvAnalytics_Save at the external storage root; the result of appendWrite is ignored.
		File save = new File(Environment.getExternalStorageDirectory(),
				"IcbnTvAnalytics_Save");
		FileOperation.appendWrite(save, sbf.toString());
	}

	public static JSONObject eliminateExcess(JSONObject json) {
		int cacheLength = 0;
		JSONArray newArray = new JSONArray();
		JSONArray actionArray = DataCollection.readAction(json);
		if (actionArray != null) {
			for (int i = 0; i < actionArray.length(); i++) {
				JSONObject object = actionArray.optJSONObject(i);
				if (object != null) {
					// Actions are kept from the front until their summed serialized byte length
					// passes Constants.cacheSize, and the first action that overflows and every
					// later one are dropped. With a limit of 100 and sizes 40, 50, 30, the first
					// two are kept (90) and the third is dropped at 120.
					cacheLength += object.toString().getBytes().length;
					if (!(cacheLength > Constants.cacheSize)) {
						newArray.put(object);
					} else {
						break;
					}
				}
			}
			JSONObject newObject = new JSONObject();
			// The result is a new object built from the kept actions only; null is returned when
			// json has no action array.
			DataCollection.writeAction(newObject, newArray);
			return newObject;
		}
		return null;
	}

	public static JSONArray sortJSONArray(JSONArray oldArray,
			JSONArray localArray) throws JSONException {
		JSONArray newArray = null;
		if (oldArray == null){
			return null;
		}
		if (localArray == null){
			return null;
		}
		if (oldArray.length() <= 0){
			return null;
		}
		JSONObject oldObject1 = oldArray.getJSONObject(0);
		if (oldObject1 == null)
			return null;
		// oldArray holds the new batch and localArray the cached actions, and the first new
		// action's n2 value is the pivot. Cached actions are copied in order, and the whole new
		// batch is inserted once, just before the first cached action with a lower n2, or at the
		// end if there is none. With pivot 5 and cached values 7, 6, 3, the result is 7, 6, the
		// new batch, then 3.
		int lastOldValue = oldObject1.optInt(NUMBER);
		newArray = new JSONArray();
		boolean isLessOne = false;
		for (int j = 0; j < localArray.length(); j++) {
			JSONObject localObject1 = localArray.getJSONObject(j);
			int lastLocalValue = localObject1.optInt(NUMBER);
			if (localObject1 != null && !isLessOne
					&& lastLocalValue < lastOldValue) {
				for (int i = 0; i < oldArray.length(); i++) {
					newArray.put(oldArray.get(i));
				}
				isLessOne = true;
			}
			newArray.put(localArray.get(j));
		}
		if (!isLessOne) {
			for (int i = 0; i < oldArray.length(); i++) {
				newArray.put(oldArray.get(i));
			}
		}
		return newArray;
	}

	public synchronized static void writeToLocal(Context context,
			JSONObject json, boolean isNeedSaveDisk) {
		if (json != null) {
			Log.i("cached when write:"
					+ Tools.getJSONSize(json.toString()));	
			// The size is measured as serialized bytes, the same way eliminateExcess counts them.
			if (json.toString().getBytes().length > Constants.cacheSize) {
				Log.w("Cache size exceeded,eliminate excess"); // 超过上限就去掉多余的
				json = eliminateExcess(json);
			}

			File cFile = context.getFileStreamPath(getCacheFileName(context));
			// The external copy is taken after trimming, so it matches what goes into the cache
			// file.
			if (isNeedSaveDisk) saveToDisk(json);
			if (FileOperation.write(cFile, json.toString())) {
				Log.i("save json:" + json);
				Log.i("cache buffer success:"
						+ Tools.getJSONSize(json.toString()));
			}
		}
	}

	/***
	 * 按时间的先后顺序 将原来缓存的数据放在新的数据的前面
	 */
	public synchronized static void readAndWriteToLocal(Context context,
			JSONObject json, boolean isNowAppend, boolean isNeedSaveDisk) {
		if (json != null) {
			try {
				JSONObject localObject = getLocalCache(context,
						Tools.getVersionCode(context)); // 原来的
				if (localObject != null && localObject.length() > 0) {
					JSONArray localArray = DataCollection
							.readAction(localObject);
					JSONArray oldArray = DataCollection.readAction(json);
					// If either side has no action array, json is written unchanged and the cached
					// actions are overwritten.
					if (localArray != null && oldArray != null) {
						JSONArray newArray = null;
						if (isNowAppend) {
							Log.e("isNeedSort:" + isNowAppend);
							newArray = sortJSONArray(oldArray, localArray);
						} else {
							for (int i = 0; i < oldArray.length(); i++) {
								// Without sorting, new actions go after the cached ones, so older
								// data stays first; this changes the array read from the cache
								// object, which is then discarded.
								localArray.put(oldArray.get(i));
							}
							newArray = localArray;
						}
						json = new JSONObject();
						DataCollection.writeAction(json, newArray);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("cached when write:"
					+ Tools.getJSONSize(json.toString()));	
			// Trimming runs on the merged array and keeps actions from its front, so the ones at
			// the end are dropped first.
			if (json.toString().getBytes().length > Constants.cacheSize) {
				Log.w("Cache size exceeded,eliminate excess"); // 超过上限就去掉多余的
				json = eliminateExcess(json);
			}

			File cFile = context.getFileStreamPath(getCacheFileName(context));
			if (isNeedSaveDisk) saveToDisk(json);
			if (FileOperation.write(cFile, json.toString())) {
				Log.i("save json:" + json);
				Log.i("cache buffer success:"
						+ Tools.getJSONSize(json.toString()));
			}
		}
	}

	public static String getCounterFile(Context context){
		String processName = Tools.getProcessName(context);
		if (processName != null && !TextUtils.isEmpty(processName)
				&& !context.getPackageName().equalsIgnoreCase(processName)) {
			// Uses the same per-process naming as the cache file: the main process gets counter,
			// and a process named com.app:push gets counter_com.app.push.
			return COUNTER_CACHE + "_" + processName.replace(':', '.');
		} else {
			return COUNTER_CACHE;
		}
	}
}
