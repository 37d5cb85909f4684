/*
 * Holds a request to check whether the user is in arrears: the successCb and passField strings
 * plus an IsLateParamsBean params object. All three are stored by reference without checks.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 
 * 查询用户是否欠费
 * 
 */
public class IsLateBean {

	private String successCb;

	private String passField;

	private IsLateParamsBean params;

	public String getSuccessCb() {
		return successCb;
	}

	public void setSuccessCb(String successCb) {
		this.successCb = successCb;
	}

	public String getPassField() {
		return passField;
	}

	public void setPassField(String passField) {
		this.passField = passField;
	}

	public IsLateParamsBean getParams() {
		return params;
	}

	public void setParams(IsLateParamsBean params) {
		this.params = params;
	}

}
