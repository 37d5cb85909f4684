/*
 * Plain holder for three host addresses, one each for resources, API and uploads;
 * LoginExecutor.fetchHost receives one from the host query and hands it to ElipApp.applyHostInfo.
 */
package com.zalvafen.tv189.elippadtm.entity;

public class HostConfig {
	private String reshost;
	private String apihost;
	private String uploadhost;

	public String getReshost() {
		return reshost;
	}

	public void setReshost(String reshost) {
		this.reshost = reshost;
	}

	public String getApihost() {
		return apihost;
	}

	public void setApihost(String apihost) {
		this.apihost = apihost;
	}

	public String getUploadhost() {
		return uploadhost;
	}

	public void setUploadhost(String uploadhost) {
		this.uploadhost = uploadhost;
	}

}
