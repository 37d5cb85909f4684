/*
 * Read-only parameters for opening a page: a URL, a type code and the names of success and error
 * callbacks.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * H5打开新页面的参数：type 0关闭当前页，1点读页，2新网页，3网页作业（口语评测）
 */
public class ActivityBean {

	private String url;
	private int type;
	private String successCb;
	private String errorCb;

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public String getSuccessCb() {
		return successCb;
	}

	public String getErrorCb() {
		return errorCb;
	}
}
