package com.hpplay.compat;

import android.os.Build;

import com.hpplay.happyplay.JDNS;

import java.io.File;

public class DeviceInfo {
	private JDNS jdns;

	public DeviceInfo() {
		this.jdns = JDNS.getInstance();
	}

	/**
	 * Maps the CPU count to one letter: 1 A, 2 D, 4 Q, 8 O; any other count, such as 6, gives N.
	 */
	public static String getChipCode() {
		String code = "N";
		if (DeviceInfo.countCpus() == 1) {
			code = "A";
		} else if (DeviceInfo.countCpus() == 2) {
			code = "D";
		} else if (DeviceInfo.countCpus() == 4) {
			code = "Q";
		} else if (DeviceInfo.countCpus() == 8) {
			code = "O";
		}

		return code;
	}

	/**
	 * Counts entries accepted by CpuDirFilter; a null listing or any exception leaves 1, so
	 * getChipCode then reports A.
	 */
	private static int countCpus() {
		int cpuCount = 1;
		try {
			File[] cpuDirs = new File("/sys/devices/system/cpu/")
					.listFiles(new CpuDirFilter());
			if (cpuDirs != null) {
				cpuCount = cpuDirs.length;
			}
		} catch (Exception e) {
		}
		return cpuCount;
	}

	// 0 when the Allwinner platform and firmware pass the checks, -1 otherwise
	public final int detectAllwinnerVersion() {
		boolean res = true;
		int result = -1;
		// Only checked below API 21; later versions always return -1.
		if (Build.VERSION.SDK_INT < 21) {
			try {
				// If the sun5i file exists, the result stays -1.
				boolean isExistFile = new File("/init.sun5i.rc").exists();
				if (!isExistFile) {
					boolean isExistFile2 = new File("/init.sun6i.rc").exists();
					if (isExistFile2) {
						boolean isRes;
						String value = jdns.GetFun50("ro.product.firmware");
						String sw_version = jdns.GetFun50("ro.sw.version");
						if (value.startsWith("v0.1") || value.startsWith("v0.2")
								|| value.startsWith("v0.42") || value.startsWith("v0.4") || value.startsWith("v0.8")) {
							isRes = sw_version.equals("NULL");
						} else {
							isRes = false;
						}

						// Gives 0 unless the firmware matches a listed prefix and the software
						// version is the literal "NULL".
						if (!isRes) {
							result = 0;
						}

					} else {
						boolean isExistFile3 = new File("/init.sun7i.rc").exists();
						if (isExistFile3) {
							boolean isRes2;
							String value2 = jdns.GetFun50("ro.product.firmware");
							String sw_version2 = jdns.GetFun50("ro.sw.version");
							if ((value2.startsWith("v1.2") || value2.startsWith("v1.1") || value2.startsWith("v1.0") || value2.startsWith("v0.9")
									|| value2.startsWith("v0.8") || value2.startsWith("v0.82") || value2.startsWith("v0.6") || value2.startsWith("v0.4")
									|| value2.startsWith("v0.2")) && sw_version2.equals("NULL")) {
								isRes2 = res;
							} else {
								if (value2.startsWith("v4.4")) {
									isRes2 = res;
								} else {
									isRes2 = false;
								}
							}

							if (!isRes2) {
								result = 0;
							}

						} else {
							// The sun8i and sun9i files give 0 without any property check.
							boolean isExistFile4 = new File("/init.sun8i.rc").exists();
							if (isExistFile4) {
								result = 0;
							} else {
								boolean isExistFile5 = new File("/init.sun9i.rc").exists();
								if (isExistFile5) {
									result = 0;
								} else {
									new File("/init.sun4i.rc").exists();
								}
							}
						}
					}
				}
			} catch (Exception e3) {

			}
		}

		return result;
	}
}
