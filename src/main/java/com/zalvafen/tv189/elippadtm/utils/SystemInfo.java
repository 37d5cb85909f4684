/*
 * Builds a DeviceInfo snapshot from a lazily created SystemInfoProvider, which is an instance of
 * the package-level DeviceInfo class rather than the nested one. If any provider call throws,
 * every field is refilled from android.os.Build instead. Any other failure is wrapped in
 * NoSystemInfoException.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.os.Build;

import ch.boye.httpclientandroidlib.util.TextUtils;

/**
 * 获取PAD设备信息.
 *
 */
public class SystemInfo {

	/**
	 * 系统信息提供者.
	 */
	private static SystemInfoProvider provider;

	/**
	 * 获取设备提供器.
	 * 
	 * @return 设备提供器.
	 */
	private static SystemInfoProvider getProvider() {
		// Created on first use and reused; this step is not synchronized.
		if (provider == null) {
			provider = new com.zalvafen.tv189.elippadtm.utils.DeviceInfo();
		}
		return provider;
	}

	/**
	 * 获取设备信息.
	 * 
	 * @return 设备信息.
	 * @throws NoSystemInfoException 无系统信息异常.
	 */
	public static DeviceInfo getSystemInfo() throws NoSystemInfoException {
		try {
			SystemInfoProvider provider = getProvider();
			// Here DeviceInfo is the nested class, whose private setters the outer class can call.
			DeviceInfo info = new DeviceInfo();
			try {
				info.setSerialNumber(provider.getSerialNumber());
				info.setHardware(provider.getHardware());
				info.setManufacturer(provider.getManufacturer());
				info.setSdkVersion(provider.getSdkVersion());
				info.setRelease(provider.getRelease());
				info.setReserved(null);
			} catch (Exception e) {
				// Every field is overwritten, so the result never mixes provider values with Build
				// values.
				info.setSerialNumber(Build.SERIAL);
				info.setHardware(Build.HARDWARE);
				info.setManufacturer(Build.MANUFACTURER);
				info.setSdkVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));
				info.setRelease(Build.VERSION.RELEASE);
				info.setReserved(null);
			}
			return info;
		} catch (Exception e) {
			throw new NoSystemInfoException(e);
		}
	}
	
	/**
	 * 无系统信息异常.
	 * 
	 */
	public static class NoSystemInfoException extends Exception {
		private static final long serialVersionUID = 1L;

		public NoSystemInfoException(Throwable tr) {
			super(tr);
		}

		public NoSystemInfoException(String message) {
			super(message);
		}
	}

	public static class DeviceInfo {
		private String serialNumber;
		private String hardware;
		private String manufacturer;
		private String sdkVersion;
		private String release;
		private String reserved;

		public String getSerialNumber() {
			// Callers get "0" instead of a null or empty serial.
			if (TextUtils.isEmpty(serialNumber)) {
				return "0";
			}
			return serialNumber;
		}

		private void setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
		}

		public String getHardware() {
			return hardware;
		}

		private void setHardware(String hardware) {
			this.hardware = hardware;
		}

		public String getManufacturer() {
			return manufacturer;
		}

		private void setManufacturer(String manufacturer) {
			this.manufacturer = manufacturer;
		}

		public String getSdkVersion() {
			return sdkVersion;
		}

		private void setSdkVersion(String sdkVersion) {
			this.sdkVersion = sdkVersion;
		}

		public String getRelease() {
			return release;
		}

		private void setRelease(String release) {
			this.release = release;
		}

		public String getReserved() {
			return reserved;
		}

		private void setReserved(String reserved) {
			this.reserved = reserved;
		}
	}
}
