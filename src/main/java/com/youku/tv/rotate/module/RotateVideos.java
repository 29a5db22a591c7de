/*
 * Holds one channel's schedule of RotateVideo entries together with the server time, and works out
 * which entry is on air. computeCurrent(dtime) sets currentIndex and that entry's currentPos.
 * computeStartTime fills each missing start_time with HH:mm text. Both methods treat results as
 * ordered by time.
 */
package com.youku.tv.rotate.module;

import com.youku.util.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RotateVideos {
	private static final String TAG = RotateVideos.class.getSimpleName();
	private DateFormat dateFormat = new SimpleDateFormat("HH:mm");
	
	public String status;
	public String channel_id;
	public String channel_name;
	//服务器当前时间
	public int cur_time;
	public ArrayList<RotateVideo> results;
	public int currentIndex;
	
	public void computeCurrent() {
		this.computeCurrent(0);
	}

	/**
	 * compute current item, use timer information
	 */
	public void computeCurrent(int dtime) {
		if (results == null || results.isEmpty()) {
			// currentIndex is -1 when there is no schedule and -2 when the time falls outside it;
			// callers must check for both before indexing.
			currentIndex = -1;
			return;
		}

		final int currentTime = cur_time + dtime;
		Logger.d(TAG, "currentTime:" + currentTime + " cur_time:" + cur_time+" dtime:"+dtime);

		int length = results.size();
		if (results.get(0).begin_time > currentTime
				|| results.get(length - 1).end_time < currentTime) {
			Logger.e(TAG, "computeCurrent cur_time:"+currentTime
					+" begin_time:"+results.get(0).begin_time
					+" end_time:"+results.get(length - 1).end_time);
            
            currentIndex = -2;
		} else {
			// Picks the first entry whose end is after currentTime. For example, with entries
			// [100,200) and [200,300), a currentTime of 250 gives index 1 and currentPos 50. If
			// currentTime equals the last end_time, the range check passes but no entry matches,
			// so currentIndex keeps its previous value.
			for (int i = 0; i < length; i++) {
				RotateVideo video = results.get(i);

				if (currentTime < video.end_time) {
					currentIndex = i;
					video.currentPos = (int) (currentTime - video.begin_time);
					// currentTime can fall in a gap before this entry's begin_time, so the
					// negative offset is clamped to 0.
					if (video.currentPos < 0) {
						video.currentPos = 0;
					}
					
					break;
				}
			}
		}
	}

    public void computeStartTime(){
        if(results == null || results.isEmpty()){
            return ;
        }
        for (RotateVideo v: results) {
            if(v.start_time == null ){
                // Seconds are converted to milliseconds for Date, and SimpleDateFormat formats the
                // result in the device's default time zone.
                Date date = new Date(v.begin_time*1000);
                Logger.d(TAG, "computeStartTime:" + v.begin_time + " date:"+date.toString());
                v.start_time = dateFormat.format(date);
            }

        }
    }
}
