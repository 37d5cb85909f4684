/*
 * Plain holder for an Alipay payment request: the passField, successCb, errorCb and info strings.
 * Each is stored and returned exactly as set, with no checks and null until set.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 
 * 支付宝支付
 * 
 */
public class H5AlipayBean {

	private String passField;

	private String successCb;

	private String errorCb;

	private String  info;
	

	public String getPassField() {
		return passField;
	}

	public void setPassField(String passField) {
		this.passField = passField;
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
