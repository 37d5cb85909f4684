/*
 * Holds a VoiceRecordParams object and the strings successCb, errorCb and passField through
 * accessors, plus the public strings voicePath, volume and msg.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class VoiceRecordBean {
    private VoiceRecordParams param;
	private String successCb;
	private String passField;
	private String errorCb;
	public String voicePath;
	/**
	 * Kept as a String and not a number, so readers must parse it themselves.
	 */
	public String volume;
	public String msg;
	
	public String getSuccessCb() {
		return successCb;
	}
	public VoiceRecordParams getParam() {
		return param;
	}
	public void setParam(VoiceRecordParams param) {
		this.param = param;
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
	public String getErrorCb() {
		return errorCb;
	}
	public void setErrorCb(String errorCb) {
		this.errorCb = errorCb;
	}
	
	
}
