/*
 * Holds device information read at startup, with the serial number kept as the device code.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.content.Context;

/**
 * 应用启动时初始化设备信息，设备码用于恢复出厂设置的校验
 */
public class AppInitializer {
	private static AppInitializer instance;
	private String deviceCode;

	/**
	 * Must run before getInstance, which returns null until then. Each call replaces the instance.
	 */
	public static void init(Context context) {
		instance = new AppInitializer();
		try {
			instance.deviceCode = SystemInfo.getSystemInfo().getSerialNumber();
		} catch (SystemInfo.NoSystemInfoException e) {
			e.printStackTrace();
		}
	}

	public static AppInitializer getInstance() {
		return instance;
	}

	public String getDeviceCode() {
		return deviceCode;
	}
}
