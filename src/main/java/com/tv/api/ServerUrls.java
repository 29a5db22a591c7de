/*
 * Builds every HTTP and WebSocket address the app sends to its backend, plus a few POST bodies.
 * initialize reads the stored domain type and hands it to applyDomain. applyDomain picks a host
 * set by build flavor and environment, lets non-empty host_* preferences override it, and then
 * fills static fields with device identity: ids, MAC, IMEI, memory, screen size, network type and
 * first-run time. buildCommonParams turns those fields into one shared query string that most
 * builders append. buildUrl and buildSignedUrl also normalize the path and sign the query through
 * appendSign, calculateDigest and HmacSigner. All state is static and mutable, so initialize must
 * run before the builders; until then hosts hold the stable defaults and identity fields are
 * empty.
 */
package com.tv.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tv.BaseApplication;
import com.tv.R;
import com.tv.TvApplication;
import com.tv.config.AppSettings;
import com.tv.database.PlayHistory;
import com.tv.util.AppUtils;
import com.tv.util.CommonUtil;
import com.tv.util.DeviceMemory;
import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.YKAnTracker.tool.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUrls 
{

	/**
	 * Tag passed to every debug and error log call in this class.
	 */
	private static final String logTag = ServerUrls.class.getSimpleName();
	
	/**
	 * Fixed host triples, one per environment. applyDomain copies one triple into generalHost,
	 * userHost and playHost. These are only defaults, because the host_* preferences override
	 * them.
	 */
	private static String stableGeneralHost = "cibn.api.3g.cp31.ott.cibntv.net";
	private static String stableUserHost = "user.cibn.api.3g.cp31.ott.cibntv.net";
	private static String stablePlayHost = "play.cibn.api.3g.cp31.ott.cibntv.net";
	
	/**
	 * Used when AppSettings.cibnBuild is false and the domain type is "stable" or unrecognised.
	 */
	private static String xlGeneralHost = "xl.api.3g.youku.com";
	private static String xlUserHost = "user.xl.api.3g.youku.com";
	private static String xlPlayHost = "play.xl.api.3g.youku.com";
	/**
	 * Holds the same value as xlUserHost but is kept separate because it is the value given to
	 * friendsHost.
	 */
	private static String xlUserHostAlt = "user.xl.api.3g.youku.com";
	
	/**
	 * Beta set for the cibnBuild flavor; all three roles share one host.
	 */
	private static String betaGeneralHost = "beta.cibn.api.ott.youku.com";
	private static String betaUserHost = "beta.cibn.api.ott.youku.com";
	private static String betaPlayHost = "beta.cibn.api.ott.youku.com";
	
	/**
	 * Beta set for the other flavor.
	 */
	private static String betaTvHost = "beta.tv.api.3g.youku.com";
	private static String betaTvUserHost = "beta.tv.api.3g.youku.com";
	private static String betaTvPlayHost = "beta.tv.api.3g.youku.com";
	
	/**
	 * Used for the "dev" domain type in the cibnBuild flavor.
	 */
	private static String testGeneralHost = "test.cibn.api.ott.youku.com";
	private static String testUserHost = "test.cibn.api.ott.youku.com";
	private static String testPlayHost = "test.cibn.api.ott.youku.com";
	
	/**
	 * Used for "dev" in the other flavor, where friendsHost takes testOttHost instead of the user
	 * host.
	 */
	private static String testTvGeneralHost = "test.tv.api.3g.youku.com";
	private static String testTvUserHost = "test.tv.api.3g.youku.com";
	private static String testTvPlayHost = "test.tv.api.3g.youku.com";
	
	private static String testOttHost = "test.ott.youku.com";

	/**
	 * Active hosts read by every URL builder. They start at the stable values so builders still
	 * produce an address before applyDomain runs, and each applyDomain call replaces them.
	 */
	private static String generalHost = stableGeneralHost;
	private static String userHost = stableUserHost;
	private static String playHost = stablePlayHost;
	
	private static String friendsHost = stableUserHost;
	
	/**
	 * Host for the ad sdkconfig.xml file: validStableHost in the cibnBuild flavor,
	 * validDefaultHost otherwise, unless host_ad_sdkconfig is set.
	 */
	private static String validStableHost = "valf.atm.cp31.ott.cibntv.net";
	private static String validDefaultHost = "valf.atm.youku.com";
	private static String adSdkConfigHost = validStableHost;
	/**
	 * Public and reassigned on every applyDomain call. It backs the play-log token URL.
	 */
	public static String navigationHost = "yus.navi.cp31.ott.cibntv.net";
	
	private static String reservedValue = "";
	
	private static String spareValue = "";
	
	/**
	 * Keeps whatever the last system-property probe in isYunosDevice returned.
	 */
	private static String yunosProperty;
	
	/**
	 * Set by applyDomain from isYunosDevice. buildCommonParams sends "Yunos" instead of osName
	 * when it is true.
	 */
	public static boolean isYunos;
	
	public static String deviceId = "";
	
	/**
	 * Both are filled by applyDomain. guid also serves as the device id in history payloads and as
	 * the anonymous identity in getPlayLogTokenUrl.
	 */
	public static String guid = "";
	public static String gdid = "";
	
	private static String androidId = "";
	
	/**
	 * Upper-cased active network type name, or "OTHER" when there is no active network.
	 * loadNetworkType keeps it current.
	 */
	private static String networkType = "";
	
	private static String deviceModel = "";
	
	/**
	 * Pixel counts stored as decimal strings because they go straight into query parameters.
	 */
	private static String screenWidth = "";
	private static String screenHeight = "";
	
	private static String displayParam = "";

	private static String yuuid = "";
	
	private static String extraValue = "";
	
	private static String macAddress = "";
	
	private static String imei = "";
	
	/**
	 * First-run timestamp in epoch milliseconds, as text. It is read from the active_time
	 * preference and written there only once.
	 */
	private static String activeTime = "";
	
	private static String packageName = "";
	
	/**
	 * Resolves pid from the "pid" preference first, then from the tv_pid string resource. It
	 * writes the result back on every call, so the preference always ends up populated. Other
	 * builders read the pid field directly, so they see null until this method has run at least
	 * once.
	 */
	public static String getPid() 
	{
		if(TextUtils.isEmpty(pid)){
			pid = BaseApplication.getPrefStringOrEmpty("pid");
		}
		
		if(TextUtils.isEmpty(pid)){
			pid = BaseApplication.appContext.getApplicationContext().getString(R.string.tv_pid);
		}
		// Runs even when the value came from the preference itself, which makes the resource value
		// sticky after the first call.
		BaseApplication.savePrefString("pid", pid);
		
		return pid;
	}
	
	private static String osName = "Android";
	
	private static String aid = "";
	
	static List<String> entries = new ArrayList<>();
	
	/**
	 * Probes four system properties in turn and stops at the first hit. persist.sys.yunosflag must
	 * equal exactly "1". Each of the other three counts as a hit when it returns anything except
	 * the sentinel default "null". The local isYunos hides the static field, which only
	 * applyDomain assigns.
	 */
	public static boolean isYunosDevice() {
		//Yunos ro.yunos.product.model
		//or ro.yunos.product.chip,
		//or ro.yunos.version.release
		//or persist.sys.yunosflag
		boolean isYunos = true;
		// Example: the flag reads "0" and the model property is absent, so getSystemProperty
		// returns "null". The chip property is tried next; if it and the version property are both
		// "null", the result is false.
		yunosProperty = getSystemProperty("persist.sys.yunosflag", "0");
		if (yunosProperty == null || !yunosProperty.equals("1")) {
			yunosProperty = getSystemProperty("ro.yunos.product.model", "null");
			if (yunosProperty == null || yunosProperty.equals("null")) {
				yunosProperty = getSystemProperty("ro.yunos.product.chip", "null");
				if (yunosProperty == null || yunosProperty.equals("null")) {
					yunosProperty = getSystemProperty("ro.yunos.version.release", "null");
					if (yunosProperty == null || yunosProperty.equals("null")) {
						isYunos = false;
					}
				}
			}
		}
		return isYunos;
	}
	
	
	/**
	 * Total memory in GB, truncated to two decimals by applyDomain before it is sent as mem.
	 */
	private static float memoryGb = 0;
	
	private static String versionName = "";
	
	private static String pid;
	
	/**
	 * Calls the static getCloudUUID through reflection, so the class only has to exist on the
	 * device. A missing class, any invoke failure, an empty result or "false" all give the fixed
	 * fallback unknow_tv_imei. getStartPageUrl calls this afresh on every build.
	 */
	public static String getCloudUuid() 
	{
		String uuid = "unknow_tv_imei";
		try{
			Class<?> clazz = Class.forName("com.yunos.baseservice.clouduuid.CloudUUID");
		    Method method = clazz.getMethod("getCloudUUID");
		    String ret = (String) method.invoke(null);
		    uuid = (TextUtils.isEmpty(ret) || "false".equalsIgnoreCase(ret)) ? "unknow_tv_imei" : ret;
		}catch(Exception e){
			uuid = "unknow_tv_imei";
		}
		return uuid;
	}
	
    /**
     * Reads the active network from ConnectivityManager and stores its type name in upper case,
     * for example "WIFI". No active network yields "OTHER". Exceptions and Errors are only logged,
     * so on failure networkType keeps its previous value. buildCommonParams reads it on every
     * call, so calling this again after a connectivity change updates later URLs.
     */
    public static void loadNetworkType(Context context)
	{
    	try{
    		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			networkType = networkInfo == null ? "OTHER" : networkInfo.getTypeName();
			if(!TextUtils.isEmpty(networkType)){
				try{
					networkType = networkType .toUpperCase();
				}catch(Exception e){
		    		e.printStackTrace();
		    	}catch(Error e){
		    		e.printStackTrace();
		    	}
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}catch(Error e){
    		e.printStackTrace();
    	}
		
		com.youku.util.log.Logger.debug(logTag, "NETWORKTYPE:" + networkType);
	}
    
	
	
	/**
	 * android.os.SystemProperties is a hidden platform class, so its get(key, default) is reached
	 * through reflection. Any lookup or invoke failure returns defaultValue. Callers such as
	 * isYunosDevice pass "null" as a sentinel for "absent".
	 */
	public static String getSystemProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String) (get.invoke(null, key, defaultValue));
			
		} catch (Exception e) {
			value = defaultValue;
		}
		return value;
	}
    
    /**
     * Entry point: applies whatever domain type AppSettings reports. The Context must be usable
     * for PackageManager, ContentResolver and resource access in applyDomain.
     */
    public static void initialize(Context context)
    {
    	String domainType = AppSettings.getDomainType(context);
    	applyDomain(domainType, context);
    }
    
    /**
     * Only persists the value under domain_type, ignoring empty input. Hosts do not change until
     * applyDomain runs again.
     */
    public static void setDomainType(String domainType)
    {
    	if(!TextUtils.isEmpty(domainType)) BaseApplication.putPrefString("domain_type", domainType);
    }
    
    /**
     * Chooses hosts, then gathers device identity. domainType must be non-null because equals is
     * called on it. Any value other than "stable", "beta" or "dev" falls back to the stable set of
     * the current flavor. Calling it again re-reads every identity field as well as the hosts.
     */
    public static void applyDomain(String domainType, Context context)
    {
    	// The two flavors differ in their host sets and in the navigation and ad-config hosts set
    	// at the end of each branch.
    	if(AppSettings.cibnBuild)
    	{
	    	if(domainType.equals("stable")){
	    		generalHost = stableGeneralHost;
	    		userHost = stableUserHost;
	    		playHost = stablePlayHost;
	    		
	    		friendsHost = stableUserHost;
	    	}else if(domainType.equals("beta")){
	    		generalHost = betaGeneralHost;
	    		userHost = betaUserHost;
	    		playHost = betaPlayHost;
	    		
	    		friendsHost = betaUserHost;
	    	}else if(domainType.equals("dev")){
	    		generalHost = testGeneralHost;
	    		userHost = testUserHost;
	    		playHost = testPlayHost;
	    		
	    		friendsHost = testUserHost;
	    	}else{
	    		generalHost = stableGeneralHost;
	    		userHost = stableUserHost;
	    		playHost = stablePlayHost;		
	    		
	    		friendsHost = stableUserHost;	
	    	}
	    	// These two are reset regardless of domain type, and only the preference overrides
	    	// below can change them.
	    	navigationHost = "yus.navi.cp31.ott.cibntv.net";
	    	adSdkConfigHost = validStableHost;
    	}else{
	    	if(domainType.equals("stable")){
	    		generalHost = xlGeneralHost;
	    		userHost = xlUserHost;
	    		playHost = xlPlayHost;
	    		
	    		friendsHost = xlUserHostAlt;
	    	}else if(domainType.equals("beta")){
	    		generalHost = betaTvHost;
	    		userHost = betaTvUserHost;
	    		playHost = betaTvPlayHost;	
	    		
	    		friendsHost = betaTvUserHost;
	    	}else if(domainType.equals("dev")){
	    		generalHost = testTvGeneralHost;
	    		userHost = testTvUserHost;
	    		playHost = testTvPlayHost;
	    		
	    		friendsHost = testOttHost;
	    	}else{
	    		generalHost = xlGeneralHost;
	    		userHost = xlUserHost;
	    		playHost = xlPlayHost;
	    		
	    		friendsHost = xlUserHostAlt;
	    	}
	    	navigationHost = "yus.navi.youku.com";
	    	adSdkConfigHost = validDefaultHost;
    	}
    	
    	// Overrides are applied after the flavor defaults, so any non-empty host_* preference wins
    	// over every domain type. A missing or empty preference keeps the computed host.
    	String host = BaseApplication.getPrefString("host_general", null);
    	if(!TextUtils.isEmpty(host)) generalHost = host;
    	
    	host = BaseApplication.getPrefString("host_user", null);
    	if(!TextUtils.isEmpty(host)) userHost = host;
    	
    	host = BaseApplication.getPrefString("host_play", null);
    	if(!TextUtils.isEmpty(host)) playHost = host;
    	
    	host = BaseApplication.getPrefString("host_ad_sdkconfig", null);
    	if(!TextUtils.isEmpty(host)) adSdkConfigHost = host;

    	host = BaseApplication.getPrefString("host_friends", null);
    	if(!TextUtils.isEmpty(host)) friendsHost = host;

    	host = BaseApplication.getPrefString("host_navigation", null);
    	if(!TextUtils.isEmpty(host)) navigationHost = host;
    	
    	
    	// verName is only logged. If the package lookup fails, the versionName field keeps its
    	// previous value, which is empty on a first call.
    	String verName = "2.0.0";
    	try{
    		verName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
			versionName = verName;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	com.youku.util.log.Logger.debug(logTag, "!!!--### versionName: " + verName);
    	
		// Identity values below are captured once per applyDomain call and later read by
		// buildCommonParams without re-querying.
		packageName = context.getPackageName();
    	guid = Utils.getGUID(context);
    	gdid = Utils.getGDID(context);
    	yuuid = "";
    	macAddress = CommonUnitil.getMAC(context);
    	imei = CommonUnitil.getIMEI(context);
    	androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	isYunos = isYunosDevice();
    	
    	// BigDecimal of the float followed by ROUND_DOWN truncates rather than rounds. For example
    	// 1.987 becomes 1.98, and 3.999 becomes 3.99 rather than 4.00.
    	memoryGb = DeviceMemory.getTotalMemoryGb(context);
    	BigDecimal bd = new BigDecimal(memoryGb);
    	bd = bd.setScale(2,BigDecimal.ROUND_DOWN);
    	memoryGb = bd.floatValue(); 
    	
    	// aid reads the same ANDROID_ID setting as androidId. It is sent as aid by
    	// getStartPageUrl, while androidId goes out as ardid in the common parameters.
    	aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	initScreenSize(context);
    	
    	// Must come after versionName is assigned, because a first run stores versionName under
    	// the version preference.
    	saveActiveTime();
    	
    	// Network type is refreshed before the common parameters are built. Note that this call
    	// uses the application context rather than the one passed in.
    	ServerUrls.loadNetworkType(BaseApplication.appContext);	
    	// The returned string is discarded here; the call only logs the assembled parameters.
    	ServerUrls.buildCommonParams();
    	
    	com.youku.util.log.Logger.log("Original VersionCode: " + AppUtils.getVersionCode(context) + "   App VersionCode: " + AppSettings.syncAppVerCode() + "   AppVerCode: " + AppSettings.getAppVerCode() + "   AppVerName: " + AppSettings.getBuildLabel());
    }
    
    /**
     * Captures the resource display metrics at call time, so a later change in display size is
     * picked up only when applyDomain runs again.
     */
    private static void initScreenSize(Context context){
    	DisplayMetrics metrics = new DisplayMetrics(); 
    	  
    	metrics = context.getResources().getDisplayMetrics();
    	  
    	screenWidth = "" + metrics.widthPixels;
    	screenHeight = "" + metrics.heightPixels;
    }
    
    /**
     * When active_time is already stored, it is only loaded. When it is empty, the current time is
     * stored once together with the current version name, so both preferences describe the first
     * run.
     */
    private static void saveActiveTime()
    {
    	String atime = TvApplication.getPrefStringOrEmpty("active_time");
    	activeTime = atime;
    	
    	if(TextUtils.isEmpty(atime)){
    		activeTime = String.valueOf(System.currentTimeMillis());
    		TvApplication.putPrefString("active_time", activeTime);
    		TvApplication.putPrefString("version", versionName);
    	}
    }
    
    /**
     * Rebuilt from the static fields on every call, so a changed uid, network type or
     * desktop-switch state shows up in the next URL. Each value passes through
     * CommonUtil.urlEncode. The result has no leading '?' or '&', so callers supply the separator.
     */
    public static String buildCommonParams()
    {
    	StringBuilder builder = new StringBuilder();
		builder.append("pid=").append(CommonUtil.urlEncode(pid));
		builder.append("&guid=").append(CommonUtil.urlEncode(guid));
		builder.append("&ngdid=").append(CommonUtil.urlEncode(gdid));
		builder.append("&sdkint=").append(CommonUtil.urlEncode(""+ android.os.Build.VERSION.SDK_INT));
		builder.append("&vercode=").append(CommonUtil.urlEncode("" + AppSettings.syncAppVerCode()));
		builder.append("&ver="+CommonUtil.urlEncode(versionName));
		builder.append("&os_ver="+CommonUtil.urlEncode(android.os.Build.VERSION.RELEASE));
		builder.append("&ardid="+CommonUtil.urlEncode(androidId));
		builder.append("&uid="+CommonUtil.urlEncode(TvApplication.uid));
		builder.append("&performance="+CommonUtil.urlEncode(""+AppSettings.usePerformanceUI()));
		builder.append("&network="+CommonUtil.urlEncode(networkType));
		builder.append("&brand="+CommonUtil.urlEncode(android.os.Build.BRAND));
		builder.append("&btype="+CommonUtil.urlEncode(android.os.Build.MODEL));
		builder.append("&manufacturer="+CommonUtil.urlEncode(android.os.Build.MANUFACTURER));
		builder.append("&hardware="+CommonUtil.urlEncode(android.os.Build.HARDWARE));
		builder.append("&mac="+CommonUtil.urlEncode(macAddress));
		builder.append("&imei="+CommonUtil.urlEncode(imei));
		builder.append("&package="+CommonUtil.urlEncode(packageName));
		builder.append("&mem="+CommonUtil.urlEncode(""+memoryGb));
		builder.append("&wt="+CommonUtil.urlEncode(""+screenWidth));
		builder.append("&ht="+CommonUtil.urlEncode(""+screenHeight));
		builder.append("&time="+CommonUtil.urlEncode(activeTime));
		// Reports "Yunos" when isYunosDevice matched during applyDomain, otherwise osName.
		builder.append("&os="+CommonUtil.urlEncode(isYunos ? "Yunos" : osName));
		builder.append("&sdm="+CommonUtil.urlEncode(AppSettings.isDesktopSwitchOn() ? "1" : "0"));
		builder.append("&yuuid="+CommonUtil.urlEncode(yuuid));
		
		String common = builder.toString();
		com.youku.util.log.Logger.debug("statistic", common);
    	
    	return common;
    }
    
    /**
     * Appends the common parameters without a signature, unlike buildUrl.
     */
    public static String getInitialUrl()
    {
        StringBuffer url = new StringBuffer("http://" + generalHost + "/openapi-wireless/v2/initial?" + buildCommonParams());
        com.youku.util.log.Logger.debug(logTag, "!!!--###: " + url.toString());
        
        return url.toString();
    }
    
    public static String getHomeUrl()
    {
    	if(!AppSettings.isDesktopSwitchOn()){
        	return buildUrl(generalHost, "tv/v3/home");
        }else{
        	return buildUrl(generalHost, "tv/v3/lite/home");
        }
    }
    
    /**
     * Signed variant of getUrl. See buildSignedUrl for how params must be shaped.
     */
    public static String getUrlWithParams(String path, String params)
    {
    	return buildSignedUrl("http://" + generalHost, path, params);		
    }
    
    public static String getUrl(String path)
    {
    	return buildUrl("http://" + generalHost, path);		
    }
    
    public static String buildSignedUrl(String host, String path, String params)
    {
    	if(!TextUtils.isEmpty(path) && !path.startsWith("/")){
    		path = "/" + path;
    	}
    	
    	if(!host.startsWith("http://")){
    		host = "http://" + host;
    	}
    	
    	StringBuffer builder = new StringBuffer(host);
    	
    	path = normalizeQuery(path);
		
		if(path.contains("?")){
			builder.append(path + "&");
		}else{
			builder.append(path + "?");
		}
		builder.append(buildCommonParams());
		builder.append(params);
		
		// Everything after the first '?' is signed. The path always contains '?' by this point, so
		// index is never -1.
		int index = builder.toString().indexOf("?");
        String originParameter = builder.toString().substring(index + 1);
        String finalUrl = builder.toString().substring(0, index + 1) + appendSign(originParameter);
        com.youku.util.log.Logger.debug(logTag, "getURL: " + finalUrl);
        
        return finalUrl;
    }
    
    public static String buildUrl(String host, String path)
    {
    	String finalUrl = "";
    	
    	if(!TextUtils.isEmpty(path)){
    		path = path.trim();
    		if(!path.startsWith("http://") && !path.startsWith("/")){
    			path = "/" + path;
    		}
    	}else{
    		return finalUrl;
    	}
    	
    	// The first test catches a '&' with no '?'. The second catches a '&' placed before the
    	// '?'. Both count as malformed, so no URL is built.
    	if((!path.contains("?") && path.contains("&"))
    			|| path.indexOf("&") >= 0 && path.indexOf("?") >= 0 && path.indexOf("&") < path.indexOf("?")){
    		return finalUrl;
    	}else if(path.endsWith("&")){
    		path = path.substring(0, path.length() -1);
    	}
    	
    	path = path.trim();
    	path = normalizeQuery(path);
    	
    	StringBuffer builder = new StringBuffer();
    	
    	if(path.startsWith("http://")){
    		builder.append(path);
    	}else{
    		if(!host.startsWith("http://")){
        		host = "http://" + host;
        	}
    		
    		builder.append(host + path);
    	}
		
		if(path.contains("?")){
			builder.append("&");
		}else{
			builder.append("?");
		}
		builder.append(buildCommonParams());
		
		int index = builder.toString().indexOf("?");
        String originParameter = builder.toString().substring(index + 1);
        finalUrl = builder.toString().substring(0, index + 1) + appendSign(originParameter);
        
        com.youku.util.log.Logger.debug(logTag, "getURL: " + finalUrl);
        
        return finalUrl;
    }
    
    // 规范化Path中query参数值的URL编码
    public static String normalizeQuery(String path)
    {
    	// Rebuilds the query pair by pair. A pair is dropped when it has no '=', or when '=' is
    	// its first or last character, for example "a", "=x" and "a=". A value that decodes to
    	// itself, ignoring case, is treated as raw and encoded. Any other value is assumed already
    	// encoded and kept, so "%E4%B8%AD" is not encoded twice. If no pair survives, the result
    	// is the text up to and including '?'. Any exception returns the path unchanged.
    	String newQuery = path;
    	
    	try{
    		if(path.contains("?"))
	    	{
	    		int cut  = (path.indexOf("?") + 1);
	    		StringBuilder buffer = new StringBuilder(path.substring(0, cut));
	    		String parameterStr = path.substring(cut);
	    		String[] array = parameterStr.split("&");
	    		
	    		if(array != null && array.length > 0)
	    		{
	    			String[] subArray = null;
	    			String space = "";
	    			for(int i = 0; i < array.length; i++)
	    			{
	    				subArray = new String[]{ "", "" };
	    				
	    				com.youku.util.log.Logger.debug(logTag, "getFormatParameterPath array[" + i + "]:" + array[i]);
	    				// indexOf("=") <= 0 covers both a missing '=' and an empty key. The second
	    				// test rejects an empty value.
	    				if(array[i].indexOf("=") <= 0 || array[i].indexOf("=") >= (array[i].length() - 1)){
	    					continue;
	    				}
	    				
	    				subArray[0] = array[i].substring(0, array[i].indexOf("="));
	    				subArray[1] = array[i].substring(array[i].indexOf("=") + 1);
	    				
	    				com.youku.util.log.Logger.debug(logTag, "getFormatParameterPath subArray[0]:" + subArray[0] + " subArray[1]:" + subArray[1]);
	    				if (CommonUtil.urlDecode(subArray[1]).equalsIgnoreCase(subArray[1])){
	    					buffer.append(space + subArray[0] + "=" + CommonUtil.urlEncode(subArray[1]));
	    				} else {
	    					buffer.append(space + subArray[0] + "=" + subArray[1]);
	    				}
	    				space = "&";
	    			}
	    			
	    			if(buffer != null && buffer.length() > 0){
	    				newQuery = buffer.toString();
	    			}
	    		}
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return newQuery;
    }
    
    /**
     * Appends &sign=<digest> unless the text already contains "sign=". Any occurrence of that text
     * counts, not only a parameter named sign. The digest is appended as returned, without URL
     * encoding.
     */
    private static String appendSign(String originParameter)
    {
    	String finalUrl = "";
    	if(!originParameter.contains("sign=")){
    		originParameter += "&sign=" + calculateDigest(originParameter);
    	}
    	
    	finalUrl = originParameter;
    	
    	return finalUrl;
    }
    
    /**
     * Static holder for the HMAC helper. Its methods keep no state between calls.
     */
    public static class HmacSigner {
		
    	private static String emptyString = "";

		public static WeakReference<Context> appContext = null;
		
		/**
		 * 生成digest，结果为Base64编码
		 * @param signParam 待签名参数
		 * @param sercretKey 签名密钥
		 * @param algorithm 算法
		 * @param charset 编码
		 * @throws NoSuchAlgorithmException
		 * @throws InvalidKeyException
		 */
		public static String hmacSha1Base64(String signParam, String sercretKey, String algorithm, String charset) throws InvalidKeyException, NoSuchAlgorithmException
		{

			SecretKeySpec skeySpec = null;
			try {
				// The key bytes come from the same charset as the data. If the charset is
				// unsupported, skeySpec stays null and mac.init receives null.
				skeySpec = new SecretKeySpec(sercretKey.getBytes(charset), algorithm);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Mac mac = Mac.getInstance(algorithm);
			mac.init(skeySpec);
			byte[] digest = null;
			try {
				digest = mac.doFinal(signParam.getBytes(charset));
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// NO_WRAP yields a single Base64 line with no trailing newline. The '+', '/' and '='
			// characters are left unescaped.
			String b64 = android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP);

			com.youku.util.log.Logger.debug(logTag, "data        : " + signParam);
			com.youku.util.log.Logger.debug(logTag, "digest      : " + (new String(digest)));
			com.youku.util.log.Logger.debug(logTag, "b64         : " + b64);

			return b64;
		}
	}
    
    /**
     * Canonicalizes the query before signing. It splits on '&' and sorts the whole "key=value"
     * strings with String.compareTo, so upper case sorts before lower case. It skips entries with
     * an empty key or value, keeps only the first entry per key after sorting, URL-decodes the
     * values and joins them with '&'. Example: "b=2&a=1&a=0&c=" sorts to a=0, a=1, b=2, c= and
     * signs "a=0&b=2". With nothing left to sign, or on any HMAC failure, the digest is empty and
     * appendSign adds "&sign=".
     */
    private static String calculateDigest(String originParameter)
    {
    	com.youku.util.log.Logger.debug(logTag, "calculateDigest. query:" + originParameter);
    	
    	String singParam = "";
    	
    	final String secert = "YOUR_API_SIGN_SECRET";
    	
    	String[] array = originParameter.split("&");
		
		if(array != null && array.length > 0)
		{
			Arrays.sort(array, 0, array.length, new Comparator<String>(){
				
				public int compare(String lhs, String rhs) {
					
					return compareStrings(lhs, rhs);
				}
				
				public int compareStrings(String one, String two)
				{
					return one.compareTo(two);
				}
			});
		}
		
		String[] parameter = null;
		List<String> keyArrayList = new ArrayList<String>();
		for(String str : array)
		{
			parameter = new String[]{ "", "" };
			
			// An entry without '=' keeps both parts empty, so the check below skips it.
			if(str.contains("=")){
				parameter[0] = str.substring(0, str.indexOf("="));
				parameter[1] = str.substring(str.indexOf("=") + 1);
			}
			
			if(parameter != null && parameter.length > 1 
					&& !TextUtils.isEmpty(parameter[0]) 
					&& !TextUtils.isEmpty(parameter[1])
					&& !keyArrayList.contains(parameter[0])){
				String temper = parameter[0] + "=" + CommonUtil.urlDecode(parameter[1]);
				singParam += "&" + temper;
				keyArrayList.add(parameter[0]);
			}
		}
		
		// Every kept pair was prefixed with '&', so only the first one needs trimming.
		if(singParam.startsWith("&")) singParam = singParam.substring(1);
		
		String digest = "";
		
		try {
			if(!TextUtils.isEmpty(singParam)){
				digest = HmacSigner.hmacSha1Base64(singParam, secert, "HmacSHA1", "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		com.youku.util.log.Logger.debug(logTag, "calculateDigest. digest:" + digest);
		
		return digest;
    }
    
    /**
     * Not signed. showtype is appended without encoding. ob is fixed at 1.
     */
    public static String getFavoritesUrl(String showtype, int page, int pageSize)
    {
    	StringBuilder builder = new StringBuilder();
		builder.append("http://");
		builder.append(userHost);
		builder.append("/tv/user/favorites?");
		builder.append(buildCommonParams());
		builder.append("&type=").append(showtype);
		builder.append("&pl=").append(pageSize);//每页显示个数
		builder.append("&ob=1");
		builder.append("&pg=").append(page);//页码
		
		return builder.toString();
    }
    
	/**
	 * These return only the endpoint ending in '?', with no common parameters, so the caller must
	 * append the whole query or body.
	 */
	public static String getBatchAddFavoritesUrl() {
		return "http://" + userHost + "/user/favorites/batchadd?";
	}
	
	public static String getAddFavoritesUrl() {
		return "http://" + userHost + "/user/favorites/add?";
	}

	public static String getDelFavoritesUrl() {
		return "http://" + userHost + "/user/favorites/del?";
	}
    
	/**
	 * Not signed; it carries only the common parameters.
	 */
	public static String getFlushHistoryUrl() {
		return "http://" + userHost + "/user/history/flush?" + buildCommonParams();
	}
	
	/**
	 * showid is included only when it is non-empty. All record fields are appended without
	 * encoding.
	 */
	public static String getAddHistoryUrl(PlayHistory ph) {
		String url ;
		if(TextUtils.isEmpty(ph.getShowid())){
			url = "http://" + userHost + "/user/history/add?" + buildCommonParams() 
					+ "&vid=" + ph.getVideoid() 
					+ "&point=" + ph.getPoint()
					+ "&stg=" + ph.getStage();
		} else {
			url = "http://" + userHost + "/user/history/add?" + buildCommonParams() 
					+ "&vid=" + ph.getVideoid() 
					+ "&showid=" + ph.getShowid()
					+ "&point=" + ph.getPoint()
					+ "&stg=" + ph.getStage();
		}
		return url;
	}
	
	public static String getSubmitHistoryUrl(){
		return "http://" + userHost + "/user/videos/submit/history?" + buildCommonParams();
	}
	
	/**
	 * Returns a form body, not a URL: "data=<URL-encoded JSON array>&<common params>". Each
	 * element has v (the video id), po, lastupdate and did (the guid). po is point*1000 as text,
	 * compared against getDuration on that same scale. For example, point 119 and duration 120000
	 * give a difference of 1000, which is under 1200, so po becomes "0". An empty list yields the
	 * encoded form of "[]".
	 */
	public static String buildHistoryPayload(List<PlayHistory> data) {
    	
    	String playhisUrl = "";
		JSONObject idJsonObj = new JSONObject();
		String idStr = "";

		try {
			JSONArray ja = new JSONArray();
			JSONObject jo = null;
			int size = data.size();
			for (int i = 0; i < size; i++) {
				jo = new JSONObject();
				jo.put("v", data.get(i).getVideoid());				
				int po = data.get(i).getPoint()*1000;
				int duration = data.get(i).getDuration();
				String poStr = ""+po;
				//当前位置与总时长相差不到总时长的1%时,传0
				if(Math.abs((po - duration)*1.0f) < 0.01f*duration) {
					poStr = "0";
				}
				jo.put("po", poStr);
				long lastUpdate;
				try {
					// lastupdate is epoch seconds parsed from getPlaytime. When parsing fails, the
					// field is left out of that element but the element is still sent.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					Date d = sdf.parse(data.get(i).getPlaytime());
					lastUpdate = d.getTime()/1000;
					jo.put("lastupdate",""+lastUpdate);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				jo.put("did", guid);

				com.youku.util.log.Logger.debug(logTag, "json: " + jo.toString());

				ja.put(i, jo);
			}

			com.youku.util.log.Logger.debug(logTag, "ja: " + ja.toString());

			idJsonObj.put("data", ja);

			idStr = ja.toString();
			com.youku.util.log.Logger.debug(logTag, "idStr: " + idStr);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		// If encoding throws, idStr stays as raw JSON text.
		try {
			idStr = encodeParam(idStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		playhisUrl = "data=" + idStr + "&"+buildCommonParams();
    	
		return playhisUrl;
    }
	
	protected static String encodeParam(String str) {

		return CommonUtil.urlEncode(str);
	}
	/**
	 * Unlike getFavoritesUrl, the page size goes out as pz here, and vertical images are requested
	 * with img_vertical=1.
	 */
	public static String getHistoryListUrl(int page, int pageSize)
    {
    	StringBuilder builder = new StringBuilder();
		builder.append("http://");
		builder.append(userHost);
		builder.append("/user/historys?");
		builder.append(buildCommonParams());
		builder.append("&pz=").append(pageSize);//每页显示个数
		builder.append("&ob=1");
		builder.append("&pg=").append(page);//页码
		builder.append("&img_vertical=1");
		
		return builder.toString();
    }
     
	/**
	 * Same addresses as getAddFavoritesUrl and getDelFavoritesUrl, returned without parameters.
	 */
	public static String getFavoriteAddUrl()
	{
		return "http://" + userHost + "/user/favorites/add?";		
	}
	public static String getFavoriteDelUrl()
	{
		return "http://" + userHost + "/user/favorites/del?";		
	}
	
	/**
	 * 获取登录时的url连接地址
	 * @param userName 用户名
	 * @param passWord 密码
	 * @param passportApiToken 第三方登录token
	 */
	public static String getLoginUrl(String userName, String passWord, 
			String passportApiToken, String cookie, String jsToken, String captchaKey,
			String captchaCode, boolean updateAccessToken)
	{
		String loginUrl = "";
		
		// A non-empty cookie wins over everything else and selects the cookie-update call,
		// ignoring the other arguments. Without a token, the password login sends the MD5 hex of
		// the password, not the password. With a token, updateAccessToken chooses between
		// third-party login and token refresh.
		if(!TextUtils.isEmpty(cookie))
		{
			loginUrl = "http://" + userHost + "/user/cookie/update?" + buildCommonParams();			
		} 
		else if(TextUtils.isEmpty(passportApiToken))
		{
			// 用户名
			loginUrl = "http://" + userHost + "/user/login?" + buildCommonParams() + "&uname=" + encodeParam(userName);
			// 密码
			loginUrl += "&pwd=" + CommonUtil.md5Hex(passWord);
			// jsToken, captchaKey and captchaCode are appended without encoding, unlike the user
			// name.
			loginUrl += "&jsToken=" + jsToken;
			
			if(!TextUtils.isEmpty(captchaKey))
			{
				// 验证码
				loginUrl += "&captchaKey=" + captchaKey + "&captchaCode=" + captchaCode;
			}
		}
		else
		{
			if(!updateAccessToken)
			{
				loginUrl = "http://" + userHost + "/user/login?" + buildCommonParams() + "&third=" + 
						encodeParam(passportApiToken) + "&jsToken=" + jsToken;
			}
			else
			{
				loginUrl = "http://" + userHost + "/user/cookie/update?" + buildCommonParams() + "&token=" + 
						encodeParam(passportApiToken);
			}
		}
		
		return loginUrl;
	}
	
	/**
	 * 统计日志：获取token
	 * @return 带有token的url地址
	 */
	public static String getPlayLogTokenUrl(){
		// A logged-in user is identified by the uid stored in preferences, otherwise by guid. No
		// common parameters are added.
		String tokenUrl;
		if(TvApplication.isLogined){
			tokenUrl = "http://" + navigationHost + "/token/get.json" + "?identity_type=user&identity_num=" + TvApplication.getPrefStringOrEmpty("uid");
		}else{
			tokenUrl = "http://" + navigationHost + "/token/get.json" + "?identity_type=guid&identity_num=" + guid;
		}
		com.youku.util.log.Logger.debug(logTag, "getPlayLogTokenUrl url=" + tokenUrl);
		return tokenUrl;
	}

	/**
	 * Signs only the common parameters, then places the result after the '?'.
	 */
	public static String getQrLoginUrl()
    {
		String qrLoginUrl = buildCommonParams();
		qrLoginUrl = "http://" + userHost + "/tv/v3/user/login/qrcode?" + appendSign(qrLoginUrl);
		return qrLoginUrl;
    }
	
	/**
	 * code is appended raw before signing. calculateDigest decodes values, so the signature covers
	 * the decoded form.
	 */
	public static String getVerifyQrUrl(String code)
    {
		String verifyQrUrl = buildCommonParams() + "&qrcode=" + code;
		verifyQrUrl = "http://" + userHost + "/tv/v3/verify/qrcode?" + appendSign(verifyQrUrl);
        return verifyQrUrl;
    }
	
	/**
	 * 获得验证码 刷新
	 */
	public static String getCaptchaRefreshUrl(){
		// Served from generalHost, while the captcha login flow itself uses userHost.
		String url;
		url = "http://" + generalHost + "/user/captcha/refresh?" + buildCommonParams();
		return url;
	}

    /**
     * 用户注册参数
     */
	public static String getRegisterUrl(String mobile, String code, String pwd, String curTime, String jsToken, 
			String captchaKey, String captchaCode)
	{
		// Builds a POST body for getRegisterPostUrl, not a URL. auth is an MD5 over a '|'-joined
		// string whose first part depends on the build flavor.
		StringBuilder stringBuilder = new StringBuilder();
		
		// auth 认证参数规则: [源标识|平台标识|guid|cur_time]
		if(AppSettings.cibnBuild)
			stringBuilder.append("api_cibn_reg").append("|").append(pid);
		else 
			stringBuilder.append("api_xl_reg").append("|").append(pid);
		
		// Example: pid "p1", guid "g1" and curTime "1700" in the non-cibn flavor hash
		// "api_xl_reg|p1|g1|1700". The same curTime is also sent as cur_time, so both must come
		// from one argument.
		stringBuilder.append("|").append(guid).append("|").append(curTime);
		
    	String url = "pid=" + pid
    			+ "&guid=" + guid
				+ "&mobile=" + CommonUtil.urlEncode(mobile)// 手机号码
				+ "&pwd=" + CommonUtil.md5Str(pwd, true)// 密码
				+ "&code=" + CommonUtil.urlEncode(code)// 验证码
				+ "&auth=" + CommonUtil.md5Str(stringBuilder.toString(), true)
				+ "&cur_time=" + curTime
				+ "&jsToken=" + jsToken;
    	
    	// 加验证串
    	if(!TextUtils.isEmpty(captchaKey))
    	{
    		url += "&captchaKey=" + captchaKey + "&captchaCode=" + captchaCode;
    	}
    	
		return url;
	}
	
	/**
     * 用户注册接口地址
     */
	public static String getRegisterPostUrl()
	{
    	String url = "http://" + userHost + "/tv/v2/user/register";
		
		return url;
	}
	
	
	public static String getIdentifyCodeUrl()
	{
		// Endpoint only. The matching signed body comes from getIdentifyCodeParams.
		String url = "http://" + generalHost + "/tv/v2/user/send_passport_code";
		
		com.youku.util.log.Logger.debug(logTag, "getIdentifyCodeUrl : " + url);
		
		return url;
	}
	
	/**
	 * Signs the raw query string directly with a separate key, in field order and without the
	 * sorting and decoding of calculateDigest. pid and guid are not encoded. On an HMAC failure
	 * the body ends with an empty "&sign=".
	 */
	public static String getIdentifyCodeParams(String mobileNum)
	{
		String secretKey = "YOUR_PASSPORT_SIGN_SECRET";
		String queryStr = "pid=" + pid
				+ "&guid=" + guid
				+ "&mobile=" + CommonUtil.urlEncode(mobileNum);
		
		String sign = "";
		try {
			sign = HmacSigner.hmacSha1Base64(queryStr, secretKey, "HmacSHA1", "utf-8");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		queryStr += "&sign=" + sign;
		
		com.youku.util.log.Logger.debug(logTag, "getIdentifyCodeUrl sign is : " + sign);
		com.youku.util.log.Logger.debug(logTag, "getIdentifyCodeParams : " + queryStr);
		
		return queryStr;
	}
	
	/**
	 *获得VIP套餐信息
	 */
	public static String getVipPriceUrl()
	{
		String url = "http://" + generalHost + "/tv/pay/vip/price?" + buildCommonParams();
		return url;
	}
	
	/** 获取支付二维码 
	 * @param psId 套餐编号
	 * @param payType 支付类型
	 */
	public static String getQrCodePayUrl(String psId, int payType)
	{
		// psid and pstype come before the common parameters and are not encoded.
		String url = "http://" + userHost + "/tv/pay/qrcode?psid=" + psId + 
				"&pstype=" + payType + "&" + buildCommonParams();
		
		return url;
	}
	
	/** 获得支付结果的websocket类型的url */
	public static String getPayResultWsUrl()
	{
		String url = "http://" + friendsHost;
		if(url.startsWith("http")){
			url = url.replace("http", "ws");
		}
		
		String payRelult = url + "/tv/pull/pay_result?" + buildCommonParams() + "&uid=" + TvApplication.uid;
		
		return payRelult;
	}
	
	/**节目支付信息**/
	public static String getShowPriceUrl(String showId)
	{		
		// showId is appended without encoding. uid is taken from TvApplication at call time.
		String url = "http://" + generalHost + "/tv/pay/show/price/info?showid=" + showId + 
				"&uid=" + TvApplication.uid + "&" + buildCommonParams();
		return url;
	}
	
	/**单个视频支付信息**/
	public static String getVideoPayInfoUrl(String videoId)
	{
		String url = "http://" + generalHost + "/tv/pay/video/info?videoid=" + videoId + 
				"&uid=" + TvApplication.uid + "&" +buildCommonParams();
		return url;
	}
	
	/**消费购买券**/
	public static String getConsumeTicketUrl(String code, String pkodShow)
	{
		// code and pkodShow are appended raw, ahead of the common parameters.
		String url = "http://" + generalHost + "/smarttv/ticket/consume_ticket?code=" + code + 
				"&pk_odshow=" + pkodShow + "&" + buildCommonParams();
		return url;
	}
	
	/**
	 * 获得验证码
	 */
	public static String getCaptchaUrl()
	{
		// The width, height and count values are fixed constants.
		String url = "http://" + generalHost + "/user/captcha?width=" + 117 
				+ "&height=" + 70 + "&count=" + 6 + "&" + ServerUrls.buildCommonParams();
		
		return url;
	}
	
	/** 激活卡
	 * @param code 激活码
	 * @param sessionId 会话ID
	 * @param imgCode 图形验证码
	 */
	public static String getVipCardActivateUrl(String code, String sessionId, String imgCode)
	{
		// code, sessionId and imgCode are appended without encoding.
		String url = "http://" + generalHost + "/user/pay/vipcard_active?code=" + code + 
				"&sessionid=" + sessionId + "&img_code=" + imgCode + "&" + buildCommonParams();
		
		return url;
	}
	
	/**
	 * 获取个人主页信息，即用户信息
	 */
	public static String getUserInfoUrl(String uid)
	{
		// uid comes from the argument and is appended after the common parameters, which already
		// contain TvApplication.uid.
		String url = "http://" + userHost + "/tv/user/info?" + ServerUrls.buildCommonParams();
		url += "&has_rank=1&has_duration=1" + "&uid=" + uid;
		
		return url;
	}
	
	
	/**
	 * 广告 sdkconfig
	 */
	public static String getSdkConfigUrl()
	{
		// No query or common parameters; the host follows the flavor and the host_ad_sdkconfig
		// override.
		String sdkConfigUrl = "http://" + adSdkConfigHost + "/sdkconfig.xml";
		
		com.youku.util.log.Logger.debug(logTag, "getSdkconfigUrl " + sdkConfigUrl);
		
		return sdkConfigUrl;
	}
	
	
	/**
	 * 获取开机画面
	 */
	public static String getStartPageUrl()
	{
		// Extends the common parameters with start-page fields. px, width and height are fixed at
		// 1280x720, while dvw and dvh carry the real screen size from initScreenSize. uuid
		// triggers a fresh reflective getCloudUuid call on every build.
		StringBuilder builder = new StringBuilder();
		builder.append("http://" + generalHost);
		builder.append("/adv/startpage?");
		builder.append(buildCommonParams());
		builder.append("&site=1");
		builder.append("&device_brand=").append(CommonUtil.urlEncode(Build.BRAND));
		builder.append("&device_type=").append("tv");
		builder.append("&ouid=").append(CommonUtil.urlEncode(CommonUtil.getOpenUdid()));
		builder.append("&aw=").append("a");
		builder.append("&uuid=").append(CommonUtil.urlEncode(getCloudUuid()));
		builder.append("&version=").append("1.0");
		builder.append("&px=").append(CommonUtil.urlEncode("1280*720"));//分辨率
		builder.append("&mac=").append(CommonUtil.urlEncode(macAddress));
		builder.append("&width=").append(1280);
		builder.append("&height=").append(720);
		builder.append("&os=").append(CommonUtil.urlEncode(osName));
		builder.append("&osv=").append(CommonUtil.urlEncode(android.os.Build.VERSION.RELEASE));
		builder.append("&mdl=").append(CommonUtil.urlEncode(CommonUtil.getDeviceModel()));
		builder.append("&dvw=").append(CommonUtil.urlEncode(screenWidth));//宽
		builder.append("&dvh=").append(CommonUtil.urlEncode(screenHeight));//高
		builder.append("&dprm=").append(CommonUtil.urlEncode(displayParam));
		builder.append("&aid=").append(CommonUtil.urlEncode(aid));
		
		return builder.toString();
	}
	
	/**
	 * 获取热搜关键词
	 */
	public static String getKeywordsRecommendUrl()
	{
		// Not signed; it carries only the common parameters.
		String keywordsRecommendUrl = "http://" + generalHost + 
				"/tv/v3/keywords/recommend?" + buildCommonParams();
		
		return keywordsRecommendUrl;
	}
	
	/**
	 * 电视台内部通过关键字搜索相关节目
	 * @param keyword 搜索关键字
	 */
	public static String getKeywordsSuggestUrl(String keyword)
	{
		// The keyword is URL-encoded via encodeParam. getSearchUrl below builds the same shape for
		// the search path.
		String suggestKeywordsUrl = "http://" + generalHost + 
				"/tv/v3/keywords/suggest?" + buildCommonParams() + "&keyword=" + encodeParam(keyword);
		
		return suggestKeywordsUrl;
	}
	
	/**
	 * 电视台内部通过关键字搜索相关节目
	 * @param keyword 搜索关键字
	 */
	public static String getSearchUrl(String keyword)
	{
		String suggestKeywordsUrl = "http://" + generalHost + "/tv/v3/search?" + buildCommonParams() + 
				"&keyword=" + encodeParam(keyword);
		
		return suggestKeywordsUrl;
	}
	
	/**
	 * 轮播图
	 */
	public static String getRotateChannelsUrl()
	{
		// Sends only pid, guid and with_all, with no common parameters or signature. pid and guid
		// are not encoded.
		StringBuilder builder = new StringBuilder();
		builder.append("http://").append(generalHost).append("/launcher/rotate/channels?");
		builder.append("pid=").append(pid);
		builder.append("&guid=").append(guid);
		builder.append("&with_all=1");
		
		com.youku.util.log.Logger.error(logTag, "getRotateChannels with url = " + builder);
		return builder.toString();
	}
	
	
	
	public static String getHotChannelsUrl()
	{
		// Same shape as getRotateChannelsUrl without with_all.
		StringBuilder builder = new StringBuilder();
		builder.append("http://").append(generalHost).append("/launcher/rotate/hot/channels?");
		builder.append("pid=").append(pid);
		builder.append("&guid=").append(guid);
		
		com.youku.util.log.Logger.error(logTag, "getHotChannels with url = " + builder);
		
		return builder.toString();
	}
	
	
	/**
	 * 轮播图视频接口
	 */
	public static String getRotateVideosUrl(String cid)
	{
		StringBuilder builder = new StringBuilder();
		// cid is appended raw as channel_id.
		builder.append("http://").append(generalHost).append("/launcher/rotate/videos?");
		builder.append("pid=").append(pid);
		builder.append("&guid=").append(guid);
		builder.append("&channel_id=").append(cid);
		
		com.youku.util.log.Logger.error(logTag, "getRotateVideos with url = " + builder);
		return builder.toString();
	}
	
	
	/**
	 * 获取意见反馈信息
	 */
	public static String getFeedbackInfoUrl(String appInfo)
	{
		// appInfo is appended without encoding.
		String feedbackInfoUrl = "http://" + generalHost + 
				"/tv/user/feedback/info?" + buildCommonParams() + "&appinfo=" + appInfo;
		
		return feedbackInfoUrl;
	}
	
	/**
	 * 获得应用更新信息
	 */
	public static String getUpgradeUrl(String checkType){
		String upgradeUrl;
		// The device model goes out twice: as btype in the common parameters and as mdl from
		// CommonUtil.getDeviceModel.
		upgradeUrl = "http://" + generalHost + "/tv/v3/client/update?" + buildCommonParams()+"&check_type="+checkType+"&mdl="+CommonUtil.urlEncode(CommonUtil.getDeviceModel());
		com.youku.util.log.Logger.debug(logTag, "getUpgradeInfo:" + upgradeUrl);
		return upgradeUrl;
	}
	
	/**
	 * 获得意见反馈网址
	 */
	public static String getFeedbackUrl()
	{
		String feedbackUrl;
		
		// Only the cibnBuild flavor uses generalHost. The other flavor returns a fixed absolute
		// address that no domain type or override changes.
		if(AppSettings.cibnBuild)
			feedbackUrl = "http://" + generalHost + "/ykew/cibn/feedback/message?";
		else
			feedbackUrl = "http://www.youku.com/service/feedback?";
		
		return feedbackUrl;
	}
	
	/**电视台通道推荐接口**/
	public static String getChannelTargetUrl(String cid)
	{
		// cid is appended without encoding.
		String changnelUrl = "http://" + generalHost + "/tv/v3/channel/target?" + buildCommonParams() + "&id=" + cid;
		return changnelUrl;
	}
	
	/**获取关联节目
	 * @param vid
	 * @param pz
	 */
	public static String getRelatedShowsUrl(String vid, int pz){
		// apptype and module are fixed at 5 and 1; pz is the page size supplied by the caller.
		String url = "http://" + generalHost + "/common/shows/relate?" + buildCommonParams()
				+ "&id=" + CommonUtil.urlEncode(vid)
				+ "&pz=" + pz
				+ "&apptype=5"
				+ "&module=1";
		return url;
	}
	
	/**获取vip公告接口*/
	public static String getVipAnnouncementUrl(){
		// The same announcement path serves both vip and vip-promotion; only the id parameter
		// differs.
		String url =  "http://" + generalHost +"/tv/v3/announcement?" + buildCommonParams()
				+ "&id=vip";
		return url;
	}
	
	public static String getVipPromotionUrl(){
		String url =  "http://" + generalHost +"/tv/v3/announcement?" + buildCommonParams()
				+ "&id=vip-promotion";
		return url;
	}
	
	/**好友添加或删除接口
	 * @param add*/
	public static String getFriendsUrl(boolean add){
		// Uses generalHost rather than friendsHost, and returns the bare path without '?' or
		// common parameters.
		StringBuilder builder = new StringBuilder();
		builder.append( "http://");
		builder.append(generalHost);
		builder.append("/user/friends/");
		if(add){
			builder.append("add");
		}else {
			builder.append("del");
		}
		
		return builder.toString();
	}
}
