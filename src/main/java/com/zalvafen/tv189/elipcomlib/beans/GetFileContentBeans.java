/*
 * Describes a file-content request: a path, an output type, a success callback name, a
 * pass-through field, a need-online flag and a nested params object. Public code, msg and info
 * fields sit beside these without accessors.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class GetFileContentBeans {

	private String needOnline;

	public String getNeedOnline() {
		return needOnline;
	}

	public void setNeedOnline(String needOnline) {
		this.needOnline = needOnline;
	}

	private GetFileContentParamsBeans params;
	/**
	 * 回调函数
	 * */
	private String successCb;

	/**
	 * 文件路径
	 * */
	private String filePath;
	/** 输出类型，默认为0 */
	private int outputType = 0;

	private String passField;

	/**
	 * Public and without getters or setters, unlike the private fields above.
	 */
	public int code;
	public String msg;
	public String info;

	public void setParams(GetFileContentParamsBeans params) {
		this.params = params;
	}

	public GetFileContentParamsBeans getParams() {
		return this.params;
	}

	public int getOutputType() {
		return outputType;
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
