/*
 * Coordinates player plugin data for providers identified by a player CP id, using an info store
 * of PlayerPluginInfo records and a file store that downloads or copies plugin files. Both stores
 * are created together in initialize, which SingletonManager calls after construction; the methods
 * that null-check a store do nothing before that. Server refreshes are limited to one per five
 * minutes through a timestamp kept in SharePrefs. Info can also be seeded from
 * default_player_plugins.json in assets, and a failure is broadcast when a bundled plugin file is
 * missing.
 */
package com.youku.tv.plugin.managers.cp;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.gson.GsonPlus;
import com.youku.tv.plugin.common.io.IOUtils;
import com.youku.tv.plugin.common.singleton.ISingleton;
import com.youku.tv.plugin.common.singleton.SingletonManager;
import com.youku.tv.plugin.consts.Const.BUNDLE_KEY;
import com.youku.tv.plugin.consts.Const.NOTIFY_ACTION;
import com.youku.tv.plugin.consts.Const.NOTIFY_TYPE;
import com.youku.tv.plugin.managers.AbsManager;
import com.youku.tv.plugin.mode.cp.PlayerPluginInfo;
import com.youku.tv.plugin.shareprefs.SharePrefs;
import com.youku.tv.plugin.utils.AssetsUtils;
import com.youku.tv.plugin.utils.PLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * CP Manager管理类
 */
public class ExternalPackageManager extends AbsManager implements ISingleton {

	private static final String TAG = ExternalPackageManager.class.getSimpleName();

	public static final String EXTERNAL_PACKAGE_ROOT = "external_package";
	public static final String RAW_DEX_FILE = "plugin.dex";
	public static final String RAW_DEX_PLUGIN_PATH = "raw";
	
	private static final long UPDATE_CP_INFO_INTERVAL = 12 * 60 * 60 * 1000;
	
	/**
	 * Five minutes in milliseconds (300000); needLoadFromServer refuses a refresh while the last
	 * recorded request is younger than this.
	 */
	private static final long MIN_INTERVAL_REQUEST_TO_SERVER = 5 * 60 * 1000;
	
	/**
	 * Zero means not read yet, so needLoadFromServer loads the stored value from SharePrefs on its
	 * first call.
	 */
	private long lastRequestServerTime = 0;
	
	private String rootDir;
	private ExternalPluginInfoStore externalPluginInfoStore;
	private ExternalPluginFileStore externalPluginFileStore;
	
	/**
	 * Needed because SingletonManager creates this class by reflection; the AbsManager constructor
	 * still runs, and registerReceiver returning false stops it from registering a receiver.
	 */
	public ExternalPackageManager() {
	}

	@Override
	public void initialize(Context context) {
		externalPluginInfoStore = new ExternalPluginInfoStore();
		externalPluginFileStore = new ExternalPluginFileStore();
	}

	public ExternalPluginInfoStore getEpInfoStore() {
		return externalPluginInfoStore;
	}
	
	public ExternalPluginFileStore getEpFileStore() {
		return externalPluginFileStore;
	}
	
	public PlayerPluginInfo getPlayerPluginInfo(String playerCpId) {
		if (externalPluginInfoStore != null) {
			return externalPluginInfoStore.getPlayerPluginInfo(playerCpId);
		}
		
		return null;
	}
	
	/**
	 * Example: a stored time 120000 ms in the past gives false, while a time 300000 ms or more in
	 * the past, or a stored value of 0, gives true.
	 */
	public boolean needLoadFromServer() {
		boolean needLoad = true;
		if (lastRequestServerTime == 0) {
			lastRequestServerTime = SharePrefs.getLong(getContext(), "sp_cp_request_server_time", "sp_cp_request_server_time_key");
		}
		
		if (lastRequestServerTime != 0 && System.currentTimeMillis() - lastRequestServerTime < MIN_INTERVAL_REQUEST_TO_SERVER) {
			needLoad = false;
		}
		
		return needLoad;
	}
	
	public void loadPluginInfoFromServer(String playerPluginJsonStr) {
		if (externalPluginInfoStore != null) {
			externalPluginInfoStore.loadFromServer(playerPluginJsonStr);
			// The timestamp changes only when the store exists, after the load call returns, and
			// is persisted so the limit holds across restarts.
			lastRequestServerTime = System.currentTimeMillis();
			SharePrefs.putLongByApply(getContext(), "sp_cp_request_server_time", "sp_cp_request_server_time_key", lastRequestServerTime);
		}
	}
	
	/**
	 * Moves the recorded request time back by time ms, clamped at 0, and keeps the field equal to
	 * the stored value; for example, a stored 1000000 minus 300000 gives 700000, and a stored
	 * 200000 minus 300000 gives 0.
	 */
	public void reduceSharePrefsRequestServerTime(long time) {
		long value = SharePrefs.getLong(getContext(), "sp_cp_request_server_time", "sp_cp_request_server_time_key");
		if (value - time > 0) {
			value = value - time;
		} else {
			value = 0;
		}
		
		SharePrefs.putLongByApply(getContext(), "sp_cp_request_server_time", "sp_cp_request_server_time_key", value);
		lastRequestServerTime = value;
	}
	
	public void loadPluginInfoFromLocal(String playerPluginJsonStr) {
		if (externalPluginInfoStore != null) {
			externalPluginInfoStore.loadFromLocal(playerPluginJsonStr);
		}
	}
	
	/**
	 * Only the file store is checked because initialize sets both stores together; an unknown id
	 * passes a null info object on.
	 */
	public void checkAndDownloadPluginFile(String playerCpId) {
		if(this.externalPluginFileStore != null) {
			PlayerPluginInfo epInfo = this.getEpInfoStore().getPlayerPluginInfo(playerCpId);
			this.externalPluginFileStore.checkAndDownloadPluginFile(epInfo);
		}
	}
	
	public void downloadPluginFile(String playerCpId) {
		downloadPluginFile(playerCpId, true);
	}
	
	public void downloadPluginFile(String playerCpId, boolean showDownToast) {
		if(this.externalPluginFileStore != null) {
			PlayerPluginInfo epInfo = this.getEpInfoStore().getPlayerPluginInfo(playerCpId);
			this.externalPluginFileStore.downloadPluginFile(epInfo, showDownToast);
		}
	}
	
	/**
	 * Needs PluginContext to be set; creates external_package under the app files directory on
	 * first use.
	 */
	public static String getRootCacheDir() {
		Context context = PluginContext.getInstance().getAppContext();
		File root = new File(context.getFilesDir().getPath() + File.separator + EXTERNAL_PACKAGE_ROOT);
		if (!root.exists()) {
			root.mkdirs();
		}
		
		return root.getAbsolutePath();
	}
	
	/**
	 * Chooses the path by API level: ApplicationInfo.nativeLibraryDir from API 9, dataDir plus
	 * /lib from API 4, otherwise a path built from the package name.
	 */
	public static String getNativeLibDir() {
		int sdkVersion = Build.VERSION.SDK_INT;
		Context context = PluginContext.getInstance().getAppContext();
		String nativeLibraryDir = null;
		if(sdkVersion >= 9) {
			nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
		} else if(sdkVersion >= 4){
			nativeLibraryDir = context.getApplicationInfo().dataDir + "/lib";
		} else{
			nativeLibraryDir = "/data/data/" + context.getPackageName() + "/" + "lib";
		}
		return nativeLibraryDir;
	}

	public String getPluginFilePath(String playerCpId) {
		if(this.externalPluginFileStore != null) {
			return externalPluginFileStore.getPluginFilePath(playerCpId);
		}
		
		return null;
	}
	
	/**
	 * Returns false and reports code 301 when no asset file is found or it reads as empty, and
	 * code 302 on an IOException; the stream is closed in finally in every case.
	 */
	public boolean readAssetPlayerPluginInfos(String playerCpId) {
		boolean ret = true;
		
		PlayerPluginStatisticManager statisticManger = SingletonManager.getInstance().getSingleton(PlayerPluginStatisticManager.class);
		InputStream is = null;
		try {
			String pluginInfoAssetJsonFileName = "default_player_plugins.json";
			boolean isFileInAsset = false;
			
			// 查找特定CP对应文件
			isFileInAsset = AssetsUtils.isFileInAssets(playerCpId, pluginInfoAssetJsonFileName);
			if (isFileInAsset) {
				is = PluginContext.getInstance().getAssets().open(playerCpId + File.separator + pluginInfoAssetJsonFileName);
			} else {
				isFileInAsset = AssetsUtils.isFileInAssets(pluginInfoAssetJsonFileName);
				if (isFileInAsset) {
					is = PluginContext.getInstance().getAssets().open(pluginInfoAssetJsonFileName);
				}
			}
						  
			if (is != null) {
				// 减去临界值，使非5分钟时间也能触发请求服务器更新信息的动作
				this.reduceSharePrefsRequestServerTime(MIN_INTERVAL_REQUEST_TO_SERVER);
				
				String ppInfoJsonStr = IOUtils.readAsString(is);
				if (TextUtils.isEmpty(ppInfoJsonStr)) {
					statisticManger.callbackPlayerPluginStatistic(301, playerCpId);
					ret = false;
				} else {
					List<PlayerPluginInfo> infos = null;
					infos = GsonPlus.toList(ppInfoJsonStr,
							PlayerPluginInfo.class);
					
					// The old record for playerCpId is removed first; if no parsed entry matches
					// that id, the CP is left with no info.
					if (playerCpId != null && externalPluginInfoStore != null && infos != null) {
						externalPluginInfoStore.removePlayerPluginInfo(playerCpId);
						
						// 优酷使用特定资源, 其它CP同时使用默认优酷资源
						if (PlayerPluginManager.CP_YOUKU_ID.equals(playerCpId)) {
							for (PlayerPluginInfo tmp : infos) {
								if (playerCpId.equals(tmp.id)) {
									this.externalPluginInfoStore.updatePlayerPluginInfo(tmp);
									break;
								}
							}
						} else {
							// For any CP other than Youku, both its own record and the Youku
							// record are stored, because copyAssetPlayerPluginFiles needs both;
							// only the first match of each id is used.
							for (PlayerPluginInfo tmp : infos) {
								if (playerCpId.equals(tmp.id)) {
									this.externalPluginInfoStore.updatePlayerPluginInfo(tmp);
									break;
								}
							}
							
							for (PlayerPluginInfo tmp : infos) {
								if (PlayerPluginManager.CP_YOUKU_ID.equals(tmp.id)) {
									this.externalPluginInfoStore.updatePlayerPluginInfo(tmp);
									break;
								}
							}
						}
					}
				}
			} else {
				statisticManger.callbackPlayerPluginStatistic(301, playerCpId);
				ret = false;
			}		
		} catch (IOException e) {
			e.printStackTrace();
			statisticManger.callbackPlayerPluginStatistic(302, playerCpId);
			ret = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * The info records must already be in the store, as readAssetPlayerPluginInfos leaves them;
	 * otherwise reading file_name throws a NullPointerException.
	 */
	public void copyAssetPlayerPluginFiles(String playerCpId) {
		if (PlayerPluginManager.CP_YOUKU_ID.equals(playerCpId)) {
			// 复制(优酷播放器插件)
			PlayerPluginInfo  videoPluginInfo = externalPluginInfoStore.getPlayerPluginInfo(playerCpId);
			String videoFileName = videoPluginInfo.file_name;
			PLog.d(TAG, "copyAssetPlayerPluginFiles fileName : " + videoFileName);
			
			boolean isFileInAssets = AssetsUtils.isFileInAssets(videoFileName);
			if (isFileInAssets) {
				externalPluginFileStore.copyAssetFile(playerCpId, videoPluginInfo);
			} else {
				sendPlayerPluginFileAssetsCopyFailBroadcast(playerCpId, "assets file not found!");
			}
		} else {
			// 复制(CP播放器插件&优酷播放器插件)
			PlayerPluginInfo  videoPluginInfo = externalPluginInfoStore.getPlayerPluginInfo(playerCpId);
			PlayerPluginInfo innerPluginInfo = externalPluginInfoStore.getPlayerPluginInfo(PlayerPluginManager.CP_YOUKU_ID);
			
			String videoFileName = videoPluginInfo.file_name;
			String innerfileName = innerPluginInfo.file_name;
			
			// Both the CP file and the Youku file must be in assets; if either is absent, nothing
			// is copied and a single failure broadcast is sent.
			boolean isFileInAssets = false;
			isFileInAssets = AssetsUtils.isFileInAssets(videoFileName);
			isFileInAssets = isFileInAssets && AssetsUtils.isFileInAssets(innerfileName);
			if (isFileInAssets) {
				externalPluginFileStore.copyAssetFile(playerCpId, videoPluginInfo, innerPluginInfo);
			} else {
				sendPlayerPluginFileAssetsCopyFailBroadcast(playerCpId, "assets file not found!");
			}
		}
	}

	@Override
	public void release() {
		super.release();
		if (externalPluginInfoStore != null) {
			externalPluginInfoStore.release();
		}
		
		if (externalPluginFileStore != null) {
			externalPluginFileStore.release();
		}
	}
	
	/**
	 * Returning false keeps the base constructor from creating a receiver, which is why
	 * setBroadcastFilter and onReceive are empty.
	 */
	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	public void onReceive(String action, int type, Bundle data) {
	}
	
	/**
	 * Listeners identify this failure by the TYPE_OPERATION_ASSETS_COPY_FAILED code and read the
	 * CP id and message from the bundle.
	 */
	private void sendPlayerPluginFileAssetsCopyFailBroadcast(String playerCpId, String error) {
		Bundle data = new Bundle();
		data.putString(BUNDLE_KEY.ERROR, error);
		data.putString(BUNDLE_KEY.PLAYER_CP_ID, playerCpId);
		PluginContext.getInstance().sendLocalBroadcast(NOTIFY_ACTION.ACTION_CP_PLAYER_PLUGIN_FILE_CHANGED, NOTIFY_TYPE.TYPE_OPERATION_ASSETS_COPY_FAILED, data);
	}
}
