/*
 * Accumulates analytics actions as IOJson objects in one list guarded by the instance lock. It
 * serializes them as a JSON array under the key "a", newest first. Static helpers read and write
 * that same array in cached JSON.
 */
package com.youku.analytics;

import com.youku.analytics.common.IOJson;
import com.youku.analytics.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a aggrated data:
 * appA is connect,appA is disconnect,appB is connect,appB is disconect... 
 *
 */
public class DataCollection implements IOJson{

	private static final String ACITON="a";
	
	/**
	 * Null entries are never added, so write and isValid can dereference every element.
	 */
	private List<IOJson> mAcitonData = new ArrayList<IOJson>();

	public synchronized void addActionToList(IOJson data){
		if(data != null){
			mAcitonData.add(data);
		}
	}

	@Override
	public synchronized void write(JSONObject json) throws JSONException {
		if(mAcitonData.size() > 0){
			JSONArray arrayA = new JSONArray();
			// Iterates from last to first, so entries added as A, B, C are written as [C, B, A].
			for(int i = mAcitonData.size()-1; i >= 0; i--){
				IOJson data = mAcitonData.get(i);
				JSONObject objectG = new JSONObject();
				data.write(objectG);
				arrayA.put(objectG);
			}
			json.put(ACITON, arrayA);
		}
	}

	@Override
	public void read(JSONObject json) {

	}

	/**
	 * An empty list counts as valid; a single invalid action makes the whole collection invalid.
	 */
	@Override
	public synchronized boolean isValid() {
		for(IOJson data:mAcitonData){
			if(!data.isValid()){
				return false;
			}
		}
		return true;
	}
	
	public synchronized int getDataSize(){
		return mAcitonData.size();
	}

	/**
	 * Only this collection's lock is held while the other collection's list is read.
	 */
	public synchronized void addAll(DataCollection collection) {
		mAcitonData.addAll(collection.mAcitonData);
    }
	
	public synchronized void clear(){
		mAcitonData.clear();
	}
	
	/**
	 * Returns null when there are no actions (write adds no key, so the length is 0) or when
	 * writing fails.
	 */
	public JSONObject generateJSON(){
		try {

			JSONObject jsonObj = new JSONObject();
			write(jsonObj);
			if (jsonObj.length() > 0) {
				return jsonObj;
			}
		} catch (Exception e) {
			Log.e("Fail to write json...");
            e.printStackTrace();
		}

		return null;
	}

	@Override
	public synchronized void setSession(String session, long time) {
		for(IOJson action:mAcitonData){
			action.setSession(session, time);
		}
	}

	/**
	 * Returns null when the key is missing, the array is empty, or the value is not a JSON array.
	 */
	public static JSONArray readAction(JSONObject cachedJson) {
		if (cachedJson == null || !cachedJson.has(ACITON)) {
			return null;
		} else {
			try {
				JSONArray array = cachedJson.getJSONArray(ACITON);
				if (array != null && array.length() > 0) {
					return array;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static void writeAction(JSONObject json, JSONArray action) {
		try {
			json.put(ACITON, action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
