/*
 * Writes an ad's end time to a file named by its id plus ".time" in the creative directory, but
 * only when the isDdad flag is set and that directory already exists.
 */
package com.elderix.sdk.cache2;

import android.content.Context;

import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.FileUtils;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.service.Storage;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.config.AdConfig;

import java.io.File;

public class FileTimeRecorder implements Storage {

    @Override
    public void recordTime(Context context, AdData adData) {
        if (AdConfig.isDdad) {
            String strAdTimeDirectory = AppInfo.getInstance(context).getCreativePath();
            File file = new File(strAdTimeDirectory);
            if (file.exists() && file.isDirectory()) {
                // No separator is inserted, so the path relies on the creative path's own ending;
                // id 42 yields that path followed by "42.time".
                FileUtils.writeFile(String.format("%s%d%s", strAdTimeDirectory,
                                adData.getId(),
                                ".time"),
                        String.valueOf(adData.getEndTime()), false);
                if (AdConfig.isDevelop) {
                    Logger.warn("generate ad[%d] end time[%d]", adData.getId(), adData.getEndTime());
                }
            }
        }
    }

}
