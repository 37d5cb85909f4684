/*
 * Holds a file-existence request's params, success and error callback names and a pass-through
 * field, all as plain strings. Here params is a single string rather than a nested object.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class GetFileIsExistBeans {

	private String params;

	private String successCb;

	private String errorCb;

	private String passField;

	public String getSuccessCb() {
		return successCb;
	}

	public String getPassField() {
		return passField;
	}

	public String getParams() {
		return params;
	}

	public String getErrorCb() {
		return errorCb;
	}

	public void setSuccessCb(String successCb) {
		this.successCb = successCb;
	}

	public void setPassField(String passField) {
		this.passField = passField;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setErrorCb(String errorCb) {
		this.errorCb = errorCb;
	}

}
