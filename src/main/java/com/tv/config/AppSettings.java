/*
 * Holds app-wide settings as static values. Most are cached in memory after the first read from
 * BaseApplication preferences and are written back by the matching setter. The tens digit of the
 * version code drives the build label, the effective variant and the default server environment,
 * and a stored app_ver preference can override that digit. UI mode, header animation, desktop
 * switch, brand and background color each use null, empty or zero to mean "not loaded yet".
 * Because the caches are plain statics, a preference changed outside these setters is not seen
 * once a value is cached.
 */
package com.tv.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.tv.BaseApplication;
import com.tv.R;
import com.tv.util.DeviceMemory;
import com.youku.util.log.Logger;

public class AppSettings {
	private static final String TAG = AppSettings.class.getSimpleName();

	private static int appVersionCode;
	private static String desktopSwitchValue = null;
	private static String uiMode = null;
	private static String animMode = null;
	private static int performanceBackgroundColor = 0;
	private static String brandCache;

	/**
	 * Read by isCibnBuild only on its first call, because the result is then cached in brandCache.
	 */
	public static boolean cibnBuild = false;
	public static String productName = "yktv";
	public static boolean debugEnabled = true;

	public static boolean isDesktopSwitchOn() {
		boolean ret = false;
		// The cached path compares with the literal off, ignoring case, while the first load
		// compares exactly with the off resource string.
		if (!TextUtils.isEmpty(desktopSwitchValue)) {
			ret = !desktopSwitchValue.equalsIgnoreCase("off");
		} else {
			// Defaults to the off value when unset, so a fresh install reports off.
			desktopSwitchValue = BaseApplication.getPrefString(BaseApplication
					.getStringById(R.string.setting_switch_desktop),
					BaseApplication
							.getStringById(R.string.lib_option_value_off));
			if (!desktopSwitchValue.equals(BaseApplication
					.getStringById(R.string.lib_option_value_off))) {
				ret = true;
			}
		}
		return ret;
	}

	public static void setDesktopSwitch(boolean on) {
		if (on) {
			BaseApplication.putPrefString(BaseApplication
					.getStringById(R.string.setting_switch_desktop),
					BaseApplication
							.getStringById(R.string.lib_option_value_on));
			desktopSwitchValue = BaseApplication
					.getStringById(R.string.lib_option_value_on);
		} else {
			BaseApplication.putPrefString(BaseApplication
					.getStringById(R.string.setting_switch_desktop),
					BaseApplication
							.getStringById(R.string.lib_option_value_off));
			desktopSwitchValue = BaseApplication
					.getStringById(R.string.lib_option_value_off);
		}
	}

	/**
	 * Only broadcasts the new state and does not store it; setDesktopSwitch persists it
	 * separately.
	 */
	public static final void sendDesktopSwitchBroadcast(boolean isChecked) {
		Intent intent = new Intent("action_switch_desktop");
		intent.putExtra("switch_desktop_key", isChecked);
		BaseApplication.appContext.sendBroadcast(intent);
	}
	
	public static String getBuildLabel() {
		String buildLabel = "稳定版";
		// Digits 1 to 7 keep the initial label, the same one that 9 gets.
		int ver = getAppVerCode();
		if (ver == 9) {
			buildLabel = "稳定版";
		} else if (ver == 8) {
			buildLabel = "荣誉内测";
		} else if (ver == 0) {
			buildLabel = "荣誉内测";
		}
		return buildLabel;
	}

	public static boolean isDetailBackScrollTop() {
		return BaseApplication.getPrefBoolean("detail_back_scroll_top", true);
	}

	public static int getAppVerCode() {
		// A stored app_ver from 0 to 9 wins; the -1 default for unset, or any value out of range,
		// falls back to the package version code.
		int ver = BaseApplication.getPrefInt("app_ver", -1);
		if (ver < 0 || ver > 9) {
			// Zero marks the version code as not loaded yet.
			if (appVersionCode == 0) {
				appVersionCode = BaseApplication.getVersionCode();
			}
			// Tens digit of the version code: 4593 % 100 = 93, and 93 / 10 = 9.
			ver = (appVersionCode % 100) / 10;
		}
		Logger.log(TAG, "getAppVerCode: " + ver);
		return ver;
	}
	public static void setAppVerCode(int ver) {
		if (appVersionCode == 0) {
			appVersionCode = BaseApplication.getVersionCode();
		}
		// Only a valid digit that differs from the current one is applied and saved; an equal
		// digit is neither rewritten nor stored.
		if ((appVersionCode % 100) / 10 != ver
				&& ver >= 0 && ver <= 9) {
			// Replaces just the tens digit: 4593 with ver 8 becomes 4500 + 80 + 3 = 4583.
			appVersionCode = (appVersionCode / 100) * 100 + ver * 10
					+ (appVersionCode % 10);
			BaseApplication.putPrefInt("app_ver", ver);
		}
	}

	public static int syncAppVerCode() {
		if (appVersionCode == 0) {
			appVersionCode = BaseApplication.getVersionCode();
		}
		int ver = BaseApplication.getPrefInt("app_ver", -1);
		// Reapplies a stored digit to the cached code so the full code reflects the override; with
		// no valid preference the cached code is returned as is.
		if (ver >= 0 && ver <= 9) {
			appVersionCode = (appVersionCode / 100) * 100 + ver * 10
					+ (appVersionCode % 10);
		}
		return appVersionCode;
	}

	public static boolean isAnimHeader() {
		if (TextUtils.isEmpty(animMode)) {
			boolean animOption = BaseApplication.getPrefBoolean("anim_header",
					false);
			animMode = animOption ? "anim" : "no_anim";
		}
		return animMode.equalsIgnoreCase("anim");
	}

	public static void setAnimHeader(boolean on) {
		if (on) {
			animMode = "anim";
		} else {
			animMode = "no_anim";
		}
		BaseApplication.putPrefBoolean("anim_header", on);
	}

	public static boolean isCibnBuild() {
		// The brand is fixed on the first call, so changing cibnBuild afterwards has no effect
		// here.
		if (TextUtils.isEmpty(brandCache)) {
			if (cibnBuild) {
				brandCache = "cibn";
			} else {
				brandCache = "youku";
			}
		}
		return brandCache.equalsIgnoreCase("cibn");
	}

	public static boolean isLowEndDevice() {
		// Low-end unless the device has high memory on API 19 or later, or runs above API 21
		// without being flagged as low memory.
		boolean lowEndFlag = true;
		if (DeviceMemory.isHighMemoryDevice(BaseApplication.appContext)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			lowEndFlag = false;
		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
					&& !DeviceMemory.isLowMemoryDevice(BaseApplication.appContext))
				lowEndFlag = false;
		}
		return lowEndFlag;
	}

	private static boolean shortcutEnabled = false;
	public static boolean isShortcutEnabled() {
		return shortcutEnabled;
	}
	public static void setShortcutEnabled(boolean enable){
		shortcutEnabled = enable;
	}

	public static boolean usePerformanceUI() {
		Logger.log(TAG, "usePerformanceUI ui_mode:" + uiMode);
		boolean ret = false;
		// Resolution order: the cached mode, then the ui_mode preference, then a default chosen
		// from the device class and saved so later calls skip the check.
		if (!TextUtils.isEmpty(uiMode)) {
			ret = parseUiMode(uiMode);
		} else {
			String uiModePref = BaseApplication.getPrefString("ui_mode", null);
			if (!TextUtils.isEmpty(uiModePref)) {
				ret = parseUiMode(uiModePref);
			} else {
				if (isLowEndDevice()) {
					uiMode = "Performance";
				} else {
					uiMode = "Cool";
				}
				BaseApplication.savePrefString("ui_mode", uiMode);
				ret = parseUiMode(uiMode);
			}
		}
		return ret;
	}

	public static String getDomainType(Context context) {
		String env = BaseApplication.getPrefString("domain_type", null);
		if (TextUtils.isEmpty(env)) {
			try {
				int appversion = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
				// Same tens-digit rule as getAppVerCode, but read from the installed package: 0
				// gives dev, and 9 or any other digit gives stable.
				if ((appversion % 100) / 10 == 9) {
					env = "stable";
				} else if ((appversion % 100) / 10 == 0) {
					env = "dev";
				} else {
					env = "stable";
				}
			} catch (Exception e) {
				// Any failure in the package lookup also falls back to stable.
				env = "stable";
				e.printStackTrace();
			}
		}
		return env;
	}

	public static String getChannelName(Context context) {
		String env = getDomainType(context);
		StringBuilder channel = new StringBuilder();
		if ("stable".equals(env)) {
			channel.append("稳定");
		} else if ("beta".equals(env)) {
			channel.append("公测");
		} else if ("dev".equals(env)) {
			channel.append("开发");
		}
		// An environment other than the three known names yields an empty string.
		return channel.toString();
	}

	public static void setPerformanceUI(boolean perfUI) {
		Logger.log(TAG, "setPerformanceUI b:" + perfUI);
		if (perfUI) {
			uiMode = "Performance";
		} else {
			uiMode = "Cool";
		}
		BaseApplication.savePrefString("ui_mode", uiMode);
	}

	private static boolean parseUiMode(String uiMode) {
		boolean ret = false;
		// Anything other than exactly Performance, including null, becomes Cool, and the result is
		// written to the cache as a side effect.
		if (uiMode != null && uiMode.equals("Performance")) {
			AppSettings.uiMode = "Performance";
			ret = true;
		} else {
			AppSettings.uiMode = "Cool";
			ret = false;
		}
		return ret;
	}

	public static int getPerformanceBackgroundColor() {
		// Zero means not loaded; storePerformanceBackgroundColor replaces zero with the default
		// before saving.
		if (performanceBackgroundColor != 0) {
			return performanceBackgroundColor;
		} else {
			performanceBackgroundColor = BaseApplication.getPrefInt(
					"ui_performance_background_color", 0xff1e1e2a);
			return performanceBackgroundColor;
		}
	}
	private static void storePerformanceBackgroundColor(int colorInt) {
		Logger.log(TAG, "setPerformanceBackgroundColor color int:"
				+ colorInt);
		if (colorInt != 0) {
			performanceBackgroundColor = colorInt;
		} else {
			performanceBackgroundColor = 0xff1e1e2a;
		}
		BaseApplication.putPrefInt("ui_performance_background_color",
				performanceBackgroundColor);
	}
	public static void setPerformanceBackgroundColor(String color) {
		Logger.log(TAG, "setPerformanceBackgroundColor color:"
				+ color);
		int colorInt = 0;

		if (!TextUtils.isEmpty(color)) {
			String colorContent = color.trim();
			if (colorContent.startsWith("#")) {
				colorContent = colorContent.substring(1);
			}
			// A six-digit RGB value gets an opaque ff alpha prefix: #1a2b3c becomes ff1a2b3c.
			if (colorContent.length() == 6) {
				colorContent = "ff" + colorContent;
			}
			// Any other length, such as three digits, is replaced by the default color.
			if (colorContent.length() != 8) {
				colorContent = "ff1e1e2a";
			}
			try {
				colorInt = Color.parseColor("#" + colorContent);
			} catch (Exception e) {
				e.printStackTrace();
				// storePerformanceBackgroundColor turns this zero into the default color, as it
				// does for empty input.
				colorInt = 0;
			}
		}
		storePerformanceBackgroundColor(colorInt);

	}
	public static boolean isPerformanceSupported() {
		return true;
	}

	private static boolean customFlag = false;
	public static boolean isCustomFlag() {
		return customFlag;
	}
	public static void setCustomFlag(boolean on) {
		customFlag = on;
	}

	private static boolean specialUser = false;
	public static boolean isSpecialUser() {
		// Once true it stays true while cibnBuild holds. It first becomes true when the channel
		// name equals the fixed string, with a null channel name compared as empty.
		specialUser = cibnBuild && (specialUser || ("e52a2df39cdfa8b8".equals(BaseApplication.getChannelName()==null?"":BaseApplication.getChannelName())));
		return specialUser;
	}
}
