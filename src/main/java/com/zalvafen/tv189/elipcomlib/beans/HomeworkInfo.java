/*
 * Read-only holder of a single homework id string.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 老师最新未完成的作业
 */
public class HomeworkInfo {

	private String id;

	public String getId() {
		return id;
	}
}
