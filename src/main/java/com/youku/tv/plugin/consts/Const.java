/*
 * Groups the string keys and numeric codes that the plugin shares: Bundle keys for broadcast data,
 * local broadcast action names, the operation codes sent with them, server domain ids and
 * configuration keys.
 */
package com.youku.tv.plugin.consts;

/**
 * 常量静态类
 */
public class Const {

	/**
	 * 处理common消息的key值
	 */
	public static class BUNDLE_KEY {
		/**
		 * ExternalPackageManager fills ERROR and PLAYER_CP_ID when it broadcasts that an asset
		 * plugin file is missing.
		 */
		public static final String VID = "vid";
		public static final String SHOW_ID = "show_id";
		public static final String CLARITY = "clarity";
		public static final String PLAYER_CP_ID = "player_cp_id";
		public static final String RELOAD = "reload";
		public static final String ERROR = "error";
		public static final String CHANNEL_ID = "channel_id";
		public static final String NAME = "name";
		public static final String LANGUAGE_NAME = "LANGUAGE_NAME";
		public static final String LANGUAGE_CODE = "LANGUAGE_CODE";
		public static final String LOCAL_FILE_PATH = "local_file_path";
		public static final String UPDATE = "update";
		public static final String FLAG = "flag";
		public static final String DATA = "data";
	}
	
	public static class NOTIFY_ACTION {
		/**
		 * Passed to PluginContext.sendLocalBroadcast together with a NOTIFY_TYPE code and a
		 * Bundle.
		 */
		public static final String ACTION_CP_PLAYER_PLUGIN_INFO_CHANGED = "action_cp_player_plugin_info_changed";
		public static final String ACTION_CP_PLAYER_PLUGIN_FILE_CHANGED = "action_cp_player_plugin_file_changed";
		public static final String ACTION_CP_PLAYER_PLUGIN_CLASSLOADER_CHANGED = "action_cp_player_plugin_classloader_changed";
	}

	public static class NOTIFY_TYPE {
		/**
		 * The decimal and hex values form one run: 1048576 is 0x100000, and the codes rise by one
		 * through 0x100008, so any new code must not reuse a value in that range.
		 */
		public static final int TYPE_OPERATION_DEFAULT = 1048576;
		public static final int TYPE_OPERATION_ADD = 1048577;
		public static final int TYPE_OPERATION_UPDATE = 1048578;
		public static final int TYPE_OPERATION_DELETE = 1048579;
		public static final int TYPE_OPERATION_SUCCEED = 0x100004;
		public static final int TYPE_OPERATION_FAILED = 0x100005;
		/**
		 * 65545 is 0x10009, which lies outside the 0x100000 run; ExternalPackageManager sends it
		 * with ACTION_CP_PLAYER_PLUGIN_FILE_CHANGED when a bundled plugin file is absent from
		 * assets.
		 */
		public static final int TYPE_OPERATION_ASSETS_COPY_FAILED = 65545;
		public static final int TYPE_OPERATION_FILTER_CHANGE = 0x100006;
		public static final int TYPE_OPERATION_NODATA = 0x100007;
		public static final int TYPE_OPERATION_SET_URL_TO_DLNA = 0x100008;
	}

	/**
	 * 播放器插件服务端Domain
	 */
	public static class PLAYER_PLUGIN_SERVER_DOMAIN {
		public static final int SERVER_DOMAIN_CIBN = 10;
		public static final int SERVER_DOMAIN_YOUKU_XL = 11;
	}

	/**
	 * 配置参数
	 */
	public static class CONFIG {

		/**
		 * Only the key names are defined here; the values stored under them are read elsewhere.
		 */
		public static final String PLAYER_PLUGIN_DEFAULT_CP_YOUKU = "plugin_default_cp_youku";

		public static final String PLAYER_PLUGIN_IS_DEBUG = "is_debug";

		public static final String PLAYER_PLUGIN_APP_VERSION = "app_version";

		public static final String PLAYER_PLUGIN_IS_MULTIPLE_SCREEN = "is_multi_screen";

		public static final String PLAYER_PLUGIN_SERVER_DOMAIN = "server_domain";

		public static final String PLAYER_PLUING_UA = "ua";

		public static final String PLAYER_PLUGIN_PID = "pid";

		public final static String PLAYER_PLUGIN_MAIN_APP_TYPE = "main_app_type";

		public final static String PLAYER_PLUGIN_IS_TESTHOST = "test_host";

		public final static String PLAYER_PLUGIN_FORCE_UPDATE = "force_update";
	}
}
