/*
 * Holds a course's id, name, sort value, cover, template name and two storage paths as strings,
 * each with a plain getter and setter.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class CourseBean {

	private String courseId;
	private String courseName;
	/**
	 * Stored as text, so comparing two sort values as strings puts "10" before "9".
	 */
	private String sort;
	private String coverName;
	private String templateName;
	private String sdPath;
	/**
	 * Kept apart from sdPath with its own accessors; neither path is derived from the other.
	 */
	private String sdStepPath;

	public String getSdPath() {
		return sdPath;
	}

	public void setSdPath(String sdPath) {
		this.sdPath = sdPath;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getSdStepPath() {
		return sdStepPath;
	}

	public void setSdStepPath(String sdStepPath) {
		this.sdStepPath = sdStepPath;
	}
}
