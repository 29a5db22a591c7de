/*
 * Captures a location fix (latitude, longitude and fix time) and writes the coordinates under la
 * and lo into the caller's JSON object. createLocationData asks Tools for the current location and
 * returns null when there is none, so callers must check for null. Building from a Location also
 * publishes the coordinates as strings in Device.
 */
package com.youku.analytics.data;

import android.content.Context;
import android.location.Location;

import com.youku.analytics.common.IOJson;
import com.youku.analytics.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationData implements IOJson{

	private double mLatitude;
	private double mLongitude;
	private long mLocationTime;
	
	protected static final String LATITUDE = "la";
	protected static final String LONGITUDE = "lo";
	
	public LocationData() {
		
	}
	
	public LocationData(Location location) {
		if(location != null){
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			Device.latitude = String.valueOf(mLatitude);
			Device.longitude = String.valueOf(mLongitude);
			mLocationTime = location.getTime();
		}
	}
	
	

	@Override
	public void write(JSONObject json) throws JSONException {
		json.put(LATITUDE, mLatitude);
		json.put(LONGITUDE, mLongitude);
		
	}

	@Override
	public void read(JSONObject json) {
		// Restores only the coordinates and leaves the fix time unchanged, so a record loaded this
		// way with time 0 does not count as valid.
		if(json!=null){
			try {
				if(json.has(LATITUDE)){
					mLatitude = json.getDouble(LATITUDE);
				}				
				if(json.has(LONGITUDE)){
					mLongitude = json.getDouble(LONGITUDE);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isValid() {
		// Zero in any field counts as missing, so a point exactly on the equator or the prime
		// meridian is reported invalid.
		return mLatitude != 0 &&  mLongitude !=0  && mLocationTime!=0;
	}

	public static LocationData createLocationData(Context context) {
		Location location = Tools.getLocation(context);
		LocationData locationData = null;
		if(location != null){
			locationData = new LocationData(location);
		}
		return locationData;
	}

	@Override
	public void setSession(String session,long time) {		
		
	}
}
