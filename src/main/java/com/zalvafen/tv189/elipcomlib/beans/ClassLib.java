/*
 * Keeps a courseware file's name, download address and version as plain strings, each with its own
 * getter and setter.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class ClassLib {

	/**
	 * 课件Swf全名
	 */
	private String swfName;

	/**
	 * 课件Swf下载地址
	 */
	private String url;
	/**
	 * 课件版本号
	 */
	private String ver;

	public String getSwfName() {
		return swfName;
	}

	public void setSwfName(String swfName) {
		this.swfName = swfName;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getVer() {
		return ver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
