/*
 * Wraps Android SharedPreferences so callers can read and write single values by file name and key
 * without holding a preferences object. Every method reopens the named file in private mode, so
 * the same name used in any method reaches the same store. Plain put methods use commit, which
 * writes synchronously on the calling thread; the ByApply variants queue the write and return at
 * once. A missing key reads as an empty string or as 0.
 */
package com.youku.tv.plugin.shareprefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefs {
    
    public static final String SP_CP_MAIN_APP_VERSION_CODE = "sp_cp_main_app_version_code";// VC version code 
    public static final String SP_CP_MAIN_APP_VERSION_CODE_KEY = "sp_cp_main_app_version_code_key";// VC version code key
    public static final String SP_CP_REQUEST_SERVER_TIME = "sp_cp_request_server_time";// VC request time
    public static final String SP_CP_REQUEST_SERVER_TIME_KEY = "sp_cp_request_server_time_key"; //VC request time key
    
    
    /**
     * Builds a per-caller key by adding the fixed suffix to the given prefix, so "abc" becomes
     * "abc_sp_cp_main_app_version_code_key". A null prefix yields
     * "null_sp_cp_main_app_version_code_key" because string concatenation turns null into "null".
     */
    public static String getSpCpMainAppVersionCodeKey(String vcKey){
        return vcKey + "_" + SP_CP_MAIN_APP_VERSION_CODE_KEY;
    }
    
	public static void putString(Context context, String sp_name, String key,
			String values) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, values);
		// commit() writes before returning, and its success flag is not passed back to the caller.
		editor.commit();
	}

	public static String getString(Context context, String sp_name, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		// A missing key reads as "", so callers cannot tell an absent value from one stored as an
		// empty string.
		String value = sharedPreferences.getString(key, "");
		return value;
	}
	
	public static void putLong(Context context, String sp_name, String key,
	        long values) {
	    SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name,
	            Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putLong(key, values);
	    editor.commit();
	}
	
	public static void putLongByApply(Context context, String sp_name, String key,
            long values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, values);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // later getLong in this process already sees the new value.
        editor.apply();
    }
	
	public static long getLong(Context context, String sp_name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        // A missing key reads as 0, which is the same as a stored 0.
        long value = sharedPreferences.getLong(key, 0);
        return value;
    }
	
	public static void putInt(Context context, String sp_name, String key,
            int values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, values);
        editor.commit();
    }
	
	public static void putIntByApply(Context context, String sp_name, String key,
            int values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, values);
        editor.apply();
    }
    
    public static int getInt(Context context, String sp_name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        int value = sharedPreferences.getInt(key, 0);
        return value;
    }
    
    /**
     * Returns the same private-mode store the other helpers open, for callers that need batch
     * edits or other value types.
     */
    public static SharedPreferences getSharedPreferences(Context context, String sp_name) {
    	return context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
    }
    
    public static boolean removeFromSharedPreferences(Context c, String sp_name, String key)
    {
        SharedPreferences.Editor editor = c.getSharedPreferences(sp_name, Context.MODE_PRIVATE).edit();
        // Unlike the put helpers, this passes commit's success flag back to the caller.
        return editor.remove(key).commit();
    }
    
    public static void clearAllDataInSP(Context c, String sp_name){
    	SharedPreferences.Editor editor = c.getSharedPreferences(sp_name, Context.MODE_PRIVATE).edit();
    	// Removes every key in the named store synchronously.
    	editor.clear().commit();
    }

}
