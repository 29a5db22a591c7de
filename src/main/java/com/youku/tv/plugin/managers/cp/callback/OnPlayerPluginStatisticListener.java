/*
 * Single-method callback that receives a numeric status code, a message and optional extra
 * strings; the code constants are grouped by hundreds, with names prefixed PLUGIN_JSON,
 * PLUGIN_DOWNLOAD and PLUGIN_LOADER.
 */
package com.youku.tv.plugin.managers.cp.callback;

public interface OnPlayerPluginStatisticListener {

    int PLUGIN_JSON_PARSER_ERROR = 100;
    int PLUGIN_JSON_REQUEST_ERROR = 101;
    int PLUGIN_JSON_CONTENT_ERROR = 102;
    int PLUGIN_JSON_PROCESS_ERROR = 103;
    int PLUGIN_JSON_RESPONSE_ERROR = 104;

    int PLUGIN_DOWNLOAD_FILE_EMPTY = 200;
    int PLUGIN_DOWNLOAD_MD5_ERROR = 201;
    int PLUGIN_DOWNLOAD_UNZIP_ERROR = 202;
    int PLUGIN_DOWNLOAD_COPY_ERROR = 203;
    int PLUGIN_DOWNLOAD_REQUEST_ERROR = 204;

    int PLUGIN_LOADER_CLASS_LOADER_ERROR = 300;
    int PLUGIN_LOADER_ASSETS_FILE_NO_EXIST_ERROR = 301;
    int PLUGIN_LOADER_ASSETS_READ_ERROR = 302;
    int PLUGIN_LOADER_ASSETS_COPY_ERROR = 303;
    int PLUGIN_LOADER_FROM_LOCAL_ASSETS = 304;

    /**
     * arg is varargs, so callers may pass no extras and the implementation then receives an empty
     * array.
     */
    void onPlayerPluginStatistic(int code, String message, String... arg);

}
