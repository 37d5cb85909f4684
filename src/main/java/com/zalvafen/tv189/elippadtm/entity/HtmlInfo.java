/*
 * Holds the upgrade record of a static web-page module: version, file name, file path and two type
 * strings. It offers getters only.
 */
package com.zalvafen.tv189.elippadtm.entity;

/**
 * 静态网页模块的升级信息
 */
public class HtmlInfo {
	private String version;
	private String fileName;
	private String filePath;
	private String updateType;
	private String upgradeType;

	public String getVersion() {
		return version;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getUpdateType() {
		return updateType;
	}

	public String getUpgradeType() {
		return upgradeType;
	}
}
