/*
 * Holds a grade name, a class name and a class id as strings, with getters only.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 学生所在的年级班级
 */
public class SchoolGradeClass {

	private String gradeName;
	private String className;
	private String classId;

	public String getGradeName() {
		return gradeName;
	}

	public String getClassName() {
		return className;
	}

	public String getClassId() {
		return classId;
	}
}
