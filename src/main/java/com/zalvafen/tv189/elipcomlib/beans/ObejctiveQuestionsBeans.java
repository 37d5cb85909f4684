/*
 * Read-only row of the correct-answer count countTrue and the total answers allAnswer, with class
 * id and name and student id and name identifying it.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 客观题正确率：班级或学生的答对题数与答题总数
 */
public class ObejctiveQuestionsBeans {

	private int countTrue;
	private int allAnswer;
	private String classId;
	private String className;
	private String studentName;
	private String studentId;

	public int getCountTrue() {
		return countTrue;
	}

	public int getAllAnswer() {
		return allAnswer;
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
