/*
 * Carries one interface request: its type, host and path, cache and forced-refresh settings as
 * strings, the successCb, errorCb and passField strings, and a map of string parameters. The map
 * is copied into a new HashMap both on construction and in setParams, while getParams hands back
 * that internal copy. getUploadDir builds the local folder for stored POST uploads from the
 * external storage root and the two path constants.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求实体
 * 
 */
public class JsRequestBean {

	/**
	 * 本地post上传存储目录
	 */
	public static final String saveFilePath = "/PEARSON_LANGWEN/";
	/**
	 * Appended after saveFilePath, so the slashes at the ends of both constants leave exactly one
	 * separator between each part.
	 */
	public static final String post = "POST/";

   private String type;
   private String reportPost;
   private String urlHost;
   private String urlPath;
   private String needCache;
   private String refreshForce;
   private String successCb;
   private String errorCb;
   private String passField;
   private HashMap<String, String> params;
   
   public JsRequestBean() {
	 }
	   
	 /**
	  * Copies params, so later edits to the caller's map do not reach this bean. A null map throws
	  * NullPointerException from the HashMap copy constructor.
	  */
	 public JsRequestBean(String type, String reportPost, String urlHost, String urlPath, String needCache, String refreshForce, String successCb, String errorCb, String passField, Map<String, String> params) {
	  this.type = type;
	  this.reportPost = reportPost;
	  this.urlHost = urlHost;
	  this.urlPath = urlPath;
	  this.needCache = needCache;
	  this.refreshForce = refreshForce;
	  this.successCb = successCb;
	  this.errorCb = errorCb;
	  this.passField = passField;
	  this.params = new HashMap<String, String>(params);
	 }
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getReportPost() {
		return reportPost;
	}
	
	public void setReportPost(String reportPost) {
		this.reportPost = reportPost;
	}
	
	public String getUrlHost() {
		return urlHost;
	}
	public void setUrlHost(String urlHost) {
		this.urlHost = urlHost;
	}
	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	public String getNeedCache() {
		return needCache;
	}
	public void setNeedCache(String needCache) {
		this.needCache = needCache;
	}
	public String getRefreshForce() {
		return refreshForce;
	}
	public void setRefreshForce(String refreshForce) {
		this.refreshForce = refreshForce;
	}


	public String getSuccessCb() {
		return successCb;
	}

	public void setSuccessCb(String successCb) {
		this.successCb = successCb;
	}

	public String getErrorCb() {
		return errorCb;
	}

	public void setErrorCb(String errorCb) {
		this.errorCb = errorCb;
	}

	/**
	 * Returns the internal map itself, so a put through the returned map does change this bean's
	 * parameters.
	 */
	public Map<String, String> getParams() {
		return params;
	}
	/**
	 * Makes the same copy as the constructor, so passing null throws rather than clearing the
	 * parameters.
	 */
	public void setParams(Map<String, String> params) {
		this.params = new HashMap<String, String>(params);
	}
	
	public String getPassField() {
		return passField;
	}
	public void setPassField(String passField) {
		this.passField = passField;
	}
	
	@Override
	public String toString() {
		return "JsRequestBean [type=" + type + ", reportPost=" + reportPost + ", urlHost=" + urlHost + ", urlPath=" + urlPath + ", needCache=" + needCache + ", refreshForce=" + refreshForce + ", successCb=" + successCb + ", errorCb=" + errorCb + ", passField=" + passField + ", params=" + params + "]";
	}

	/**
	 * 获取本地上传目录
	 */
	public static String getUploadDir() {
		// Joins the parts without checks. For a storage root of /sdcard, the result is /sdcard
		// followed by saveFilePath and post, ending in a slash so a file name can be appended
		// directly.
		return Environment.getExternalStorageDirectory().getPath() + saveFilePath + post;
	}
}
