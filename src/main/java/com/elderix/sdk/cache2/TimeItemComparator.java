/*
 * Returns true when o1 should rank before o2: by smaller order under isDdad, otherwise by newer
 * unexpired timestamp, with order breaking ties.
 */
package com.elderix.sdk.cache2;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.service.EventSender;
import com.elderix.sdk.model.AdData;

public class TimeItemComparator implements EventSender {

    @Override
    public boolean compareItems(AdData o1, AdData o2, long keepCacheTime) {
        boolean bSwitch = false;
        if (AdConfig.isDdad) {
            bSwitch = o1.getOrder() < o2.getOrder();
        } else {
            // 超過保留時間的時間視為 0
            long lCurrentTime = System.currentTimeMillis();
            long lO1Time = o1.getTimestamp();
            long lO2Time = o2.getTimestamp();

            // With keepCacheTime 1000, a timestamp 1500 ms old, or 1500 ms ahead, becomes 0.
            if (Math.abs(lCurrentTime - lO1Time) > keepCacheTime) {
                lO1Time = 0;
            }

            if (Math.abs(lCurrentTime - lO2Time) > keepCacheTime) {
                lO2Time = 0;
            }

            // This includes both being expired.
            if (lO1Time == lO2Time) {
                bSwitch = o1.getOrder() < o2.getOrder();
            } else {
                bSwitch = lO1Time > lO2Time;
            }
        }

        return bSwitch;
    }

}
