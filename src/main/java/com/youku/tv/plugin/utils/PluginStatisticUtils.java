/*
 * Reports plugin events and errors by sending HTTP GET requests to a log endpoint. setDomain picks
 * the test or the production host. Each send method then builds a URL from that host, the
 * parameters from UrlContainer.getExtraSignParams, an optional type code and the joined info
 * strings. The codes are grouped by stage: 1xx for fetching plugin configuration, 2xx for
 * downloads, 3xx for loading. The errorMsg arguments are accepted but go into no URL.
 */
package com.youku.tv.plugin.utils;

import com.talvilin.okhttpplus.OkHttpPlus;
import com.youku.tv.plugin.serverapi.UrlContainer;

/**
 * 统计日志
 */
public class PluginStatisticUtils {

    private final static String LOG_DOMAIN_HOST = "http://log.api.example/player/log?";
    private final static String LOG_TEST_HOST = "http://test.log.api.example/player/log?";
    /**
     * Static and mutable: it holds the production host until setDomain is called, and each later
     * call changes the target of every following request.
     */
    private static String LOG_HOST  = LOG_DOMAIN_HOST;
    
    public static void setDomain(boolean isDebug) {
        final String logHost = isDebug? LOG_TEST_HOST : LOG_DOMAIN_HOST;
        LOG_HOST = logHost;
    }
    
    private static final String TAG = "PluginStatisticUtils";

    //PluginContentProvider错误码
    public final static int PLUGIN_PARSER_ERROR = 100;//插件配置解析错误
    public final static int PLUGIN_REQUEST_ERROR = 101;//从服务器请求插件配置接口错误
    public final static int PLUGIN_CONTENT_ERROR = 102;//插件最新版本内容错误（插件配置接口返回数据为空或者不规范）
    public final static int PLUGIN_PROCESS_ERROR = 103;//PluginContentProvider进程启动错误
    public final static int PLUGIN_RESPONSE_ERROR = 104;
    //PluginDownload错误码
    public final static int PLUGIN_DOWNLOAD_FILE_EMPTY = 200;//下载得到的文件为空
    public final static int PLUGIN_DOWNLOAD_MD5_ERROR = 201;//md5校验失败
    public final static int PLUGIN_DOWNLOAD_UNZIP_ERROR = 202;//文件解压错误
    public final static int PLUGIN_DOWNLOAD_COPY_ERROR = 203;//复制文件错误
    public final static int PLUGIN_DOWNLOAD_REQUEST_ERROR = 204;//请求插件下如地址错误
    //PluginLoader错误码
    public final static int PLUGIN_LOADER_CLASS_LOADER_ERROR = 300;//创建ClassLoader错误
    public final static int PLUGIN_LOADER_ASSETS_FILE_NO_EXIST_ERROR = 301;//Assets底包文件不存在
    public final static int PLUGIN_LOADER_ASSETS_READ_ERROR = 302;//Assets底包读取错误
    public final static int PLUGIN_LOADER_ASSETS_COPY_ERROR = 303;//复制文件错误
    public final static int PLUGIN_LOADER_FROM_LOCAL_ASSETS = 304;

    /**
     * Joins the strings with no separator, so ("a", "b") gives "ab". A null array or no arguments
     * gives "", and a null element is appended as "null".
     */
    public static String paramParser(String... str){
    	int len = str!=null? str.length : 0;
    	StringBuilder builder = new StringBuilder();
        for (int i=0; i < len; i++) {
        	builder.append(str[i]);
        }
    	return builder.toString();
    }
    
    public static void sendPluginRequest(String errorMsg, String... info) {
    	// info is appended without URL encoding, so callers must pass text that is already valid
    	// in a query string.
    	String host = LOG_HOST + UrlContainer.getExtraSignParams(false) + "&" + "info=" + paramParser(info);
    	PLog.d(TAG, "sendPluginRequest logUrl : " + host);
    	// The request is executed with a null callback, so nothing here sees whether it succeeded.
    	OkHttpPlus.get(host).tag(TAG).execute(null);
	}
    
    public static void sendPluginRequestFailed(int type, String errorMsg, String... info) {
    	// Builds the same URL as sendPluginRequest plus a type parameter; type 101 with info "x"
    	// ends in "&type=101&info=x".
    	String host = LOG_HOST + UrlContainer.getExtraSignParams(false) + "&type=" + type +"&" + "info=" + paramParser(info);
    	PLog.d(TAG, "sendPluginRequestFailed logUrl : " + host);
    	OkHttpPlus.get(host).tag(TAG).execute(null);
	}
    
    public static void sendPluginDownload(int errorType, String errorMsg, String... info) {
    	// The download and loader senders build the same URL shape and differ only in their log
    	// tag text.
    	String host = LOG_HOST + UrlContainer.getExtraSignParams(false) + "&type=" + errorType + "&" + "info=" + paramParser(info);
    	PLog.d(TAG, "sendPluginDownload logUrl : " + host);
    	OkHttpPlus.get(host).tag(TAG).execute(null);
	}
    
    public static void sendPluginLoader(int errorType, String errorMsg, String... info) {
    	String host = LOG_HOST + UrlContainer.getExtraSignParams(false) + "&type=" + errorType + "&" + "info=" + paramParser(info);
    	PLog.d(TAG, "sendPluginLoader logUrl : " + host);
    	OkHttpPlus.get(host).tag(TAG).execute(null);
	}
}
