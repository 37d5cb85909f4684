/*
 * Plain record of a textbook package bound locally: the group id and name, the zip's local path,
 * download URL and version, and a status. All values are held as strings with no checks or
 * defaults. Nothing here compares versions or changes status; each value is only what its setter
 * last stored.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 教材包本地绑定信息表
 * 
 * 
 */
public class GroupLocalBean {
	private String groupId;
	private String groupName;
	private String zipPath;
	private String zipUrl;
	private String zipVersion;
	private String status;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	public String getZipVersion() {
		return zipVersion;
	}

	public void setZipVersion(String zipVersion) {
		this.zipVersion = zipVersion;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
