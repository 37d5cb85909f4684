/*
 * Pairs a UserInfoBean with a role string for the H5 page. Both have setters, so a caller can
 * build an empty instance and fill it, and either value may stay null.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 传给H5页面的用户信息：info为用户，type为"0"学生、"1"老师
 */
public class WebviewTeacherInfoBean {

	private UserInfoBean info;
	private String type;

	public UserInfoBean getInfo() {
		return info;
	}

	public void setInfo(UserInfoBean info) {
		this.info = info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
