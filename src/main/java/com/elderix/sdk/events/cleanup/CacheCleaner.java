/*
 * Clears the SDK's creative cache in one of two exclusive modes chosen by AdConfig.isDdad. When it
 * is set, a background thread finds ids whose .time stamp is older than the cache period, deletes
 * their files and ad records, and notifies the delegate. Otherwise, files that match no live ad's
 * non-text asset are deleted, and settings are saved while the app is in the background. attach
 * runs all three steps, so in either mode only that mode's steps do work.
 */
package com.elderix.sdk.events.cleanup;

import android.os.Bundle;

import com.elderix.sdk.model.AdData;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.FileUtils;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.device.StringUtils2;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.service.Requester;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheCleaner implements Requester {
	
	@Override
	public void cleanExpiredTimeFiles(final SdkController sdk)
	{
		// Runs only in the isDdad mode; the work happens on a new thread, so this returns before
		// any file is touched.
		if (!AdConfig.isDdad) return;
		
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String cacheDir = AppInfo.getInstance(sdk.getContext()).getCreativePath();
				// six hours unless the settings give another period
				long cachePeriod = 21600000L;
				
				if (sdk != null && sdk.getSettings() != null)
				{
					if (sdk.getSettings().getCacheSettings() != null)
					{
						cachePeriod = sdk.getSettings().getCacheSettings().getExpiryMillis();
					}
				}
				
				File dir = new File(cacheDir);
				if (!dir.exists() || !dir.isDirectory())
					return;
				
				FilenameFilter fileNameFilterTime = new FilenameFilter() {
		            public boolean accept(File dir, String name) {
		                // Requires characters before the suffix, so a file named exactly .time is
		                // skipped.
		                return name.length() > ".time".length() && name.endsWith(".time");
		            }
		        };
		        
		        File[] timeFiles = dir.listFiles(fileNameFilterTime);
		        if (timeFiles == null || timeFiles.length == 0)
		        	return ;
		        
		        Set<String> expiredFileSet = new HashSet<String>();
		        for (File file : timeFiles)
		        {
		        	try
		        	{
		        		// The .time file holds a millisecond timestamp as decimal text; an empty
		        		// file is skipped.
		        		String strCache = FileUtils.readFile(file.getAbsolutePath());
			        	if (StringUtils2.isEmpty(strCache))
			        		continue;
			        	
			        	long timeCache = Long.parseLong(strCache);
			        	long timeCurrent = sdk.getSettings().getNowMs();
			        	
			        	// Example: with the default 21600000 ms period, a 42.time stamped seven
			        	// hours before getNowMs marks id 42 as expired; the id is the file name up
			        	// to .time.
			        	if (timeCurrent - timeCache > cachePeriod)
			        	{
			        		String id = file.getName().substring(0, file.getName().indexOf(".time"));
			        		expiredFileSet.add(id);
			        	}
		        	}
		        	catch(Exception e)
		        	{
		        		// A stamp that cannot be read or parsed skips only that file; the error is
		        		// logged only in develop builds.
		        		if (AdConfig.isDevelop)
		        			Logger.error(e);
		        	}
		        }
		        
		        if (expiredFileSet.size() > 0)
		        {
		        	FilenameFilter fileNameFilterExtra = new FilenameFilter() {
			            public boolean accept(File dir, String name) {
			                // Keeps names in id_asset form with an underscore after the first
			                // character; the text before the first underscore is checked against
			                // the expired ids, e.g. 42_logo.png.
			                return name.indexOf("_") > 0;
			            }
			        };
					
			        File[] extraFiles = dir.listFiles(fileNameFilterExtra);
			        if (extraFiles != null && extraFiles.length > 0)
			        {
			        	for (File file : extraFiles)
			        	{
			        		String id = file.getName().split("_")[0];
			        		if (expiredFileSet.contains(id))
			        		{
			        			if (file.delete() && AdConfig.isDevelop)
			        				Logger.warn("remove file [%s]", file.getName());
			        		}
			        	}
			        }
			        
			        
			        // Each .time file is removed after its asset files, and the ad is dropped and
			        // AD_REMOVE dispatched only if that delete succeeds.
			        Iterator<String> iter = expiredFileSet.iterator();
			        
			        while(iter.hasNext())
			        {
			        	String formatter = "%s%s%s";
			        	String name = iter.next();
			        	
			        	// The path joins cacheDir and the id directly, so it matches the listed
			        	// file only when cacheDir ends with a separator.
			        	File timeFile = new File(String.format(formatter, cacheDir, name, ".time"));
			        	if (timeFile != null && timeFile.exists())
			        	{
			        		if (timeFile.delete())
			        		{
			                    if (AdConfig.isDevelop)
			                    	Logger.warn("remove file [%s]", timeFile.getName());
			                    
				        		if (sdk != null)
				        		{
				        			int adId = Integer.parseInt(name);
				        			
				        			if (sdk.getSettings() != null)
				        				sdk.getSettings().removeAd(adId);
				        			
				        			if (sdk.getDelegate() != null)
				        			{
					                    Bundle bundle = new Bundle();
					                    // The event type travels as an ordinal, the same encoding
					                    // EventMessageHandler decodes.
					                    bundle.putInt("type", EventDispatcher.EventType.AD_REMOVE.ordinal());
					                    bundle.putInt("adid", adId);
				
					                    sdk.getDelegate().dispatch(bundle);
				        			}
				        		}
			        		}
			        	}
			        }
		        }
			}
		});
		
		thread.start();
	}

    @Override
    public void onBackground(SdkController sdk) {
        // Runs only outside the isDdad mode, and saves settings only when the session is in the
        // background state.
        if (AdConfig.isDdad) return;
        if (sdk.getSessionState2().getState() == SdkController.SessionState.AppState.BACKGROUND)
        {
            sdk.getSettings().saveState();
        }
    }

    @Override
    public void removeUnreferencedFiles(SdkController sdk) {
        if (AdConfig.isDdad) return;

        AppContext appContext = sdk.getSettings();
        if (appContext == null || appContext.isPaused() || !AppInfo.isStorageReady()) return;

        Map<String, String> referencedMap = new HashMap<String, String>();
        try {
            String cacheDir = AppInfo.getInstance(sdk.getContext()).getCreativePath();
            File dir = new File(cacheDir);
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) return;

            List<AdData> ads = appContext.getAds();
            if (ads != null && ads.size() > 0) {
                for (AdData ad : ads) {
                    // Ads marked deleted add no names, so their files are removed below.
                    if (ad.getState() == AdData.State.MARK_DELETED) continue;

                    AdData.Layout assets = ad.getLayout();
                    for (AdData.AssetType type : assets.getAssetTypes()) {
                        AdData.Asset asset = assets.getAsset(type);
                        if (asset.getKind() != AdData.Asset.Kind.TEXT) {
                            // Expected cache name without extension: ad id, underscore, formatted
                            // asset value. Names containing null are not recorded, so a file with
                            // such a name is not kept.
                            String fileName = ad.getId() + "_" + AdData.Asset.formatValue(null, asset.getValue());
                            if (fileName.indexOf("null") == -1) {
                                referencedMap.put(fileName, "");
                            }
                        }
                    }
                }
            }

            // With no referenced names nothing is deleted, so an empty or unloaded ad list never
            // wipes the cache.
            if (referencedMap.size() == 0) return;

            for (File file : files) {
                if (file.getName().toLowerCase().equals(".nomedia")) continue;

                // Example: 42_logo.png is kept only if 42_logo is referenced, while a name with no
                // underscore or dot after its first character, such as 42.time, is deleted;
                // .nomedia is always kept.
                if (file.getName().indexOf("_") > 0 && file.getName().indexOf('.') > 0) {
                    if (!referencedMap.containsKey(file.getName().substring(0, file.getName().indexOf('.')))) {
                        file.delete();
                    }
                }
                else {
                    file.delete();
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Runs every cleanup step for the controller's current ad list; each step checks for itself
     * whether it applies.
     */
    @Override
    public void attach(SdkController sdk) {
        cleanExpiredTimeFiles(sdk);
        removeUnreferencedFiles(sdk);
        onBackground(sdk);
    }
}
