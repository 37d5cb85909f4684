/*
 * Holds the server base URLs as mutable static fields, each normalised to end in a slash, and
 * joins them with fixed paths to form the answer-report, upload and download endpoints. A setter
 * replaces a base at run time, and getter calls made afterwards use the new value.
 */
package com.zalvafen.tv189.cwext;

import android.text.TextUtils;

public class UrlHolder {

	public static final String API_URL_HOST = "https://api.service.example/ks/";
	private static String sApiUrlHost = addBackslash(API_URL_HOST);
	public static final String UPLOAD_URL_HOST ="http://203.0.113.10:9334/";
	private static String sUploadUrlHost = addBackslash(UPLOAD_URL_HOST);
	/**
	 * Starts from the upload host and changes only through setResUrlHost; no URL builder in this
	 * class reads it.
	 */
	private static String sResUrlHost  = addBackslash(UPLOAD_URL_HOST);
	
	
	public static final String PATH_ANSWER_REPORT = "userAnswer/addAnwsers.json";
	public static final String PATH_FILE_UPLOAD = "elip/file/upload";
	public static final String PATH_FILE_DOWNLOAD = "upload";
	
	
	public static void setApiUrlHost(String apiUrlHost) {
		UrlHolder.sApiUrlHost = addBackslash(apiUrlHost);
	}
	
	public static void setUploadUrlHost(String uploadUrlHost) {
		UrlHolder.sUploadUrlHost = addBackslash(uploadUrlHost);
	}
	
	public static void setResUrlHost(String resUrlHost) {
		UrlHolder.sResUrlHost = addBackslash(resUrlHost);
	}
	
	public static String getApiUrlHost() {
		return sApiUrlHost;
	}
	
	public static String getUploadUrlHost() {
		return sUploadUrlHost;
	}
	
	
	public static String getAnswerReportUrl() {
		return sApiUrlHost + PATH_ANSWER_REPORT;
	}
	
	public static String getUploadUrl() {
		return sUploadUrlHost + PATH_FILE_UPLOAD;
	}
	
	public static String getDownloadUrl() {
	    return sUploadUrlHost + PATH_FILE_DOWNLOAD;
	}
	
	private static String addBackslash(String url) {
		if (TextUtils.isEmpty(url) || url.endsWith("/")) {
			return url;
		} else {
			return url + "/";
		}
	}
}
