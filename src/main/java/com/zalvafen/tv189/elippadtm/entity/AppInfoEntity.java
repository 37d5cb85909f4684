/*
 * Holds an app upgrade record from the server: id, package name, display name, version, apk
 * download path and an action code. It has only getters, and no code in this class sets the
 * fields.
 */
package com.zalvafen.tv189.elippadtm.entity;

/**
 * 服务端返回的应用升级信息
 */
public class AppInfoEntity {
	private String appId;
	// 包名
	private String appName;
	// 显示名称
	private String name;
	private String version;
	// apk下载地址
	private String path;
	// 1-4 安装或更新，5 卸载
	private int isupdate;

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getPath() {
		return path;
	}

	public int getIsupdate() {
		return isupdate;
	}
}
