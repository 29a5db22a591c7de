/*
 * Gives access to native functions in the hpplaymdns library, plus a few preference and date
 * helpers. The static block loads the library by name and, if that fails, from a fixed system
 * path. One instance and the first context passed to getInstanceWithContext are kept in static
 * fields; getInstance returns null until a context has been supplied.
 */
package com.hpplay.happyplay;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class JDNS {
	private final static Lock lock = new ReentrantLock();
	private static JDNS instance;
	private static Context context;

	static {
		try {
			System.loadLibrary("hpplaymdns");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					// Below Lollipop only the 32-bit system path is tried.
					System.load("/system/lib/lib" + "hpplaymdns" + ".so");
				} else {
					final String abi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							? Build.SUPPORTED_ABIS[0]
							: Build.CPU_ABI;
					// Chooses the 64-bit library folder when the primary ABI starts with
					// arm64-v8a.
					final boolean abi64 = abi.startsWith("arm64-v8a");
					if (abi64)
						System.load("/system/lib64/lib" + "hpplaymdns" + ".so");
					else
						System.load("/system/lib/lib" + "hpplaymdns" + ".so");
				}
			} catch (UnsatisfiedLinkError e1) {
				e1.printStackTrace();
				// If both loads fail, any call to a native method throws UnsatisfiedLinkError.
				instance = null;
				context = null;
			}
		}
	}

	public native String GetFun50(String netifname);

	public native String getFun130();

	public native String getFun132();

	public native void setFun131(String version, String name);

	public native boolean getFun120();

	public native String getFun2(String cmd);

	public native int getFun3(String file);

	public native int getFun1();

	public native int getFun110();

	public native void setFun26(byte cmd);

	public native boolean IsHappyPlay(String string);

	public static JDNS getInstance() {
		if (context == null)
			return null;
		lock.lock();
		// The lock keeps creation to a single object; later calls return the same instance.
		if (instance == null)
			instance = new JDNS();
		lock.unlock();
		return instance;
	}

	public static JDNS getInstanceWithContext(Context ct) {
		lock.lock();
		// Only the first non-null context is stored; later ones are ignored.
		if (context == null)
			context = ct;
		if (instance == null)
			instance = new JDNS();
		lock.unlock();
		return instance;
	}

	public static void setCallback(DownloadListener downloadListener) {
	}

    public static String getPassword() {
		String name = "";
		if (context == null)
			return name;
		name = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("happyplay_airplay_password", "");
		return name;
	}

	/**
	 * Does the same lookup as getPassword, but a null stored value becomes "" and a
	 * SecurityException is caught and also yields "".
	 */
	public static String getPasswordSafe() {
		String name = "";
		if (context == null)
			return name;
		try {
			name = PreferenceManager.getDefaultSharedPreferences(context)
					.getString("happyplay_airplay_password", "");
			if (name == null) {
				name = "";
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			name = "";
		}
		return name;
	}

	/**
	 * Formats the current time in GMT with a US locale, so day and month names stay English, in
	 * the form used by HTTP Date headers.
	 */
	public static String getHttpDate() {
		final Locale locale = Locale.US;
		SimpleDateFormat format = new SimpleDateFormat(
				"E, dd MMM yyyy HH:mm:ss 'GMT'", locale);
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return format.format(new Date());
	}
}
