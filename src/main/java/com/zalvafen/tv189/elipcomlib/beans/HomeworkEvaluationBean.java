/*
 * Generic reply type for evaluations; its nested HomeworkEvaluationInfo is a read-only row with
 * class id and name, student id and name, a remark text and an int remark count.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 作业评价：老师对班级或学生作业的评语及次数
 */
public class HomeworkEvaluationBean<T> extends ResponseInfo<T> {

	public static class HomeworkEvaluationInfo {
		private String classId;
		private String className;
		private String studentId;
		private String studentName;
		private String teacherRemark;
		private int countTeacherRemark;

		public String getClassId() {
			return classId;
		}

		public String getClassName() {
			return className;
		}

		public String getStudentId() {
			return studentId;
		}

		public String getStudentName() {
			return studentName;
		}

		public String getTeacherRemark() {
			return teacherRemark;
		}

		public int getCountTeacherRemark() {
			return countTeacherRemark;
		}
	}
}
