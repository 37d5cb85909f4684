/*
 * Holds a result, its description and a relationships string in public fields with no accessors.
 * The nested ClassInfo keeps school, grade and class numbers and names, and its toString prints
 * all six quoted, with null shown as null.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class ClassBindInfo {
	public String result;
	public String resultDesc; // 返回信息

	public String relationships;

	public static class ClassInfo {
		public String schoolNo; // 学校编号
		public String gradeNo; // 年级编号
		public String classNo; // 班级编号
		public String schoolName; // 学校名称
		public String gradeName; // 年级名称
		public String className; // 班级名称

		@Override
		public String toString() {
			return "ClassInfo{" + "schoolNo='" + schoolNo + '\'' + ", gradeNo='"
					+ gradeNo + '\'' + ", classNo='" + classNo + '\''
					+ ", schoolName='" + schoolName + '\'' + ", gradeName='"
					+ gradeName + '\'' + ", className='" + className + '\''
					+ '}';
		}
	}
}
