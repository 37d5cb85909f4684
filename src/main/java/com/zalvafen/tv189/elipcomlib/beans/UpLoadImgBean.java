/*
 * Collects the string parameters of an upload: resource id, transcode flag and type, user and
 * service types, file name and path, url, successCb, errorCb and passField. Every field is a
 * String, isTransCode included, so this class does no parsing, defaulting or validation. Each
 * value stays null until its setter runs.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class UpLoadImgBean {
    private String resourceId;
	/**
	 * Held as text, so any comparison against flag values happens in the code that reads this
	 * bean.
	 */
	private String isTransCode;
	private String transType;
	private String userType;
	private String serviceType;
	private String fileName;
	private String filePath;
	private String errorCb;
	private String successCb;
	private String url;
	private String passField;
	
	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getIsTransCode() {
		return isTransCode;
	}

	public void setIsTransCode(String isTransCode) {
		this.isTransCode = isTransCode;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getPassField() {
		return passField;
	}

	public void setPassField(String passField) {
		this.passField = passField;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
	 * filePath and fileName are stored separately and never joined here, so a caller that needs
	 * the full location must combine them itself.
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
}
