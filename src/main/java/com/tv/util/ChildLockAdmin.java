/*
 * Stores the first child-lock admin uid in app preferences and refuses to replace it while one is
 * set.
 */
package com.tv.util;

import com.tv.BaseApplication;
import com.youku.util.log.Logger;

public class ChildLockAdmin {
	private static String TAG = ChildLockAdmin.class.getSimpleName();

	public static void saveAdminUid(String uid) {
		Logger.d(TAG, "saved uid is : "+uid);
		// The stored default is an empty string, so "" counts as unset; a successful save also
		// writes false to the first-use-children flag.
		if(getAdminUid()==null||getAdminUid().equals("")){
			BaseApplication.putPrefString("child_lock_admin_uid",uid);
			BaseApplication.putPrefBoolean("is_first_time_use_children",false);
		}else{
			Logger.d(TAG,"sorry,there is has a admin account uid : "+getAdminUid()+",so can not saved this account!");
		}
	}
	public static String getAdminUid(){
		return BaseApplication.getPrefString("child_lock_admin_uid","");
	}
}
