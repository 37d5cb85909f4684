/*
 * Saves and reads the API, upload and resource hosts in the private preferences file "hostShared".
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存和读取服务器地址（接口、上传、资源）
 */
public class HostPrefs {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("hostShared", Context.MODE_PRIVATE);
	}

	public static void saveApiHost(Context context, String host) {
		// commit writes synchronously before returning.
		getPrefs(context).edit().putString("apiHost", host).commit();
	}

	public static void saveUploadHost(Context context, String host) {
		getPrefs(context).edit().putString("uploadHost", host).commit();
	}

	public static void saveResHost(Context context, String host) {
		getPrefs(context).edit().putString("resHost", host).commit();
	}

	/**
	 * All three hosts are written in a single commit, so they are updated together.
	 */
	public static void saveHosts(Context context, String api, String upload, String res) {
		getPrefs(context).edit().putString("apiHost", api).putString("uploadHost", upload)
				.putString("resHost", res).commit();
	}

	/**
	 * Each getter returns null when its host was never saved.
	 */
	public static String getApiHost(Context context) {
		return getPrefs(context).getString("apiHost", null);
	}

	public static String getUploadHost(Context context) {
		return getPrefs(context).getString("uploadHost", null);
	}

	public static String getResHost(Context context) {
		return getPrefs(context).getString("resHost", null);
	}
}
