/*
 * Bundles a VoicePlayParamsBean with the strings successCb, errorCb and passField and a public int
 * type.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class VoicePlayBean {
	  private String successCb;
	  private String passField;
	  private String errorCb;
	  /**
	   * The field is spelled Params with a capital P, and its accessors are getParams and
	   * setParams. setParams stores the object it is passed.
	   */
	  private VoicePlayParamsBean Params;
      /**
       * Public, and 0 when it is never assigned.
       */
      public int type;//播放方式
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
	public String getErrorCb() {
		return errorCb;
	}
	public void setErrorCb(String errorCb) {
		this.errorCb = errorCb;
	}
	public VoicePlayParamsBean getParams() {
		return Params;
	}
	public void setParams(VoicePlayParamsBean voicePlayParamsBean) {
		this.Params = voicePlayParamsBean;
	}


	
}
