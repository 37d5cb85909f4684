/*
 * Pairs a score with class and student ids and names. realScore is a primitive double, so it reads
 * 0.0 rather than null when no score was set.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 口语题平均分：班级或学生
 */
public class SpeechTopicBeans {

	private double realScore;
	private String classId;
	private String className;
	private String studentName;
	private String studentId;

	public double getRealScore() {
		return realScore;
	}

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getStudentId() {
		return studentId;
	}
}
