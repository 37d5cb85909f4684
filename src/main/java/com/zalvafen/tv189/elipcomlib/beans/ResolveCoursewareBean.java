/*
 * Holds the bookId, groupNode and groupId that identify a courseware item to resolve. The fields
 * are package-private, so classes in this package can read and write them directly, bypassing the
 * setters.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 课件解析 bean
 * 
 * 
 */
public class ResolveCoursewareBean {
	/**
	 * 课程ID
	 */
	String bookId;
	/**
	 * 当前群组节点
	 */
	String groupNode;
	/**
	 * 分组ID
	 */
	String groupId;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getGroupNode() {
		return groupNode;
	}

	public void setGroupNode(String groupNode) {
		this.groupNode = groupNode;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
