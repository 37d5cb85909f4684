/*
 * Gathers download path fragments, file names, state strings and broadcast action names as
 * constants, plus one helper that builds the download directory. It keeps no instance state.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Environment;

public class DownLoadBean {

	/**
	 * Each fragment starts and ends with a slash, so it can sit between the storage root and a
	 * file name.
	 */
	public static final String DownloadPath = "/.TYSXBOOK/";
	public static final String ReadBookPath = "/.readbook/";
	public static final String StudHomeWork = "/.stud/";
	public static final String TechHomeWork = "/.tech/";

	/**
	 * Joins the external storage path with DownloadPath. For a root of /storage/emulated/0 this
	 * gives /storage/emulated/0/.TYSXBOOK/, and appending bookFile gives
	 * /storage/emulated/0/.TYSXBOOK/bookinfo.txt.
	 */
	public static String getDownloadDir() {
		return Environment.getExternalStorageDirectory().getPath() + DownloadPath;
	}

	public static final String bookFile = "bookinfo.txt";
	public static final String configFile = "config.txt";

	public static final String CONFIG_BOOK_UNSTART = "book_unstart";
	public static final String CONFIG_BOOK_DOWNLOADING = "book_downloading";
	public static final String CONFIG_BOOK_FINISH = "book_finish";
	public static final String CONFIG_GROUP_UNSTART = "group_unstart";
	public static final String CONFIG_GROUP_DOWNLOADING = "group_downloading";
	public static final String CONFIG_GROUP_FINISH = "group_finish";

	public static final String DOWNLOAD_START = "download_start";
	public static final String DOWNLOAD_STOP = "download_stop";
	public static final String DOWNLOAD_DISCARD = "download_discard";
	public static final String DOWNLOADED_SEL = "download_sel";
	public static final String DOWNLOADED_NOTSEL = "download_nosel";

	public static final String DOWNLOAD_BOOK = "downloadBook";
	/**
	 * Full action strings, namespaced by the package, suitable for Intent filters and broadcasts.
	 */
	public static final String ACTION_REFRESH_UI = "com.zalvafen.tv189.elipcomlib.download.refreshUI";
	public static final String ACTION_DOWNLOAD_ERROR = "com.zalvafen.tv189.elipcomlib.download.error";
	public static final String ACTION_DOWNLOAD_START = "com.zalvafen.tv189.elipcomlib.download.start";
}
