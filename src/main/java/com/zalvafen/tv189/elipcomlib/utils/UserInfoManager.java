/*
 * Gives access to the user data held by the application object and to device details read from a
 * system-info content provider. One lazily created instance keeps the application context and its
 * ContentResolver. readSystemInfo copies the first row of the provider's result into a SystemInfo,
 * and getColumnValue turns an unreadable column into null.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;

public class UserInfoManager {
	private static UserInfoManager instance;
	private Context appContext;
	private ContentResolver resolver;

	/**
	 * The instance is created on the first call without synchronisation. Later calls ignore their
	 * argument and return that instance.
	 */
	public static UserInfoManager getInstance(Context appContext) {
		if (instance == null) {
			instance = new UserInfoManager(appContext);
		}
		return instance;
	}

	private UserInfoManager(Context appContext) {
		// Keeping the application context rather than the one passed in stops the singleton from
		// holding an activity.
		this.appContext = appContext.getApplicationContext();
		resolver = this.appContext.getContentResolver();
	}

	/**
	 * 从Application中获取用户信息。
	 */
	public UserInfoBean getUserInfo() {
		return ElipApp.getInstance().getUserInfo();
	}

	/**
	 * 缓存信息：目前没有缓存项，返回 null 由调用方新建。
	 */
	public CacheInfo getCacheInfo() {
		return null;
	}

	public static class CacheInfo {
	}

	/**
	 * 从系统信息ContentProvider中获取设备信息。
	 */
	public SystemInfo readSystemInfo() {
		SystemInfo systemInfo = null;
		Uri uri = Uri.parse("content://com.zalvafen.tv189.elippadtm.sysinfo/system_info");
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null) {
			// Only the first row is read. The result is null when the query gives a null or empty
			// cursor.
			if (cursor.moveToNext()) {
				systemInfo = new SystemInfo();
				systemInfo.sn = getColumnValue(cursor, "sn");
				systemInfo.model = getColumnValue(cursor, "model");
				systemInfo.manufacturer = getColumnValue(cursor, "manufacturer");
				systemInfo.hardwareVersion = getColumnValue(cursor, "hardware_version");
				systemInfo.softwareVersion = getColumnValue(cursor, "software_version");
				systemInfo.channelId = getColumnValue(cursor, "channelid");
			}
			cursor.close();
		}
		return systemInfo;
	}

	private String getColumnValue(Cursor cursor, String column) {
		String columnValue = null;
		try {
			int columnIndex = cursor.getColumnIndex(column);
			// An unknown column gives index -1. Any exception from reading it is caught, logged,
			// and leaves the value null.
			columnValue = cursor.getString(columnIndex);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.debug("Column=" + column + " not find.");
		}
		return columnValue;
	}

	public static class SystemInfo {
		public String sn;
		public String model;
		public String manufacturer;
		public String hardwareVersion;
		public String softwareVersion;
		public String channelId;
	}
}
