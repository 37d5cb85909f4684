/*
 * One entry of the star ranking. All values are strings, including the rank and star total, which
 * are shown as they are. The adapter compares the rank as text to find the user's own row.
 */
package com.zalvafen.tv189.elippadtm.entity;

/**
 * 星星排名的一项
 */
public class StarRankItem {
	private String rank;
	private String headUrl;
	private String nickName;
	private String className;
	private String totleStars;
	private String id;
	/**
	 * Not a constructor parameter, and the class has no setter for it, so objects built with this
	 * constructor have a null userId.
	 */
	private String userId;

	/**
	 * Sets every field except userId.
	 */
	public StarRankItem(String rank, String headUrl, String nickName, String className, String totleStars, String id) {
		this.rank = rank;
		this.headUrl = headUrl;
		this.nickName = nickName;
		this.className = className;
		this.totleStars = totleStars;
		this.id = id;
	}

	public String getRank() {
		return rank;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getClassName() {
		return className;
	}

	public String getTotleStars() {
		return totleStars;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}
}
