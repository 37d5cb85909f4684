/*
 * Generic reply whose info is a list of T; the nested DoHomeworkInfo is one such row type, holding
 * a name, account number, count, class id and user id.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 作业分析各项统计的列表，行为班级或学生
 */
public class DoHomeworkNumberBean<T> extends ResponseInfo<List<T>> {

	public static class DoHomeworkInfo {
		private String name;
		private String accountNo;
		private int count;
		private String classId;
		private String userId;

		public String getName() {
			return name;
		}

		public String getAccountNo() {
			return accountNo;
		}

		public int getCount() {
			return count;
		}

		public String getClassId() {
			return classId;
		}

		public String getUserId() {
			return userId;
		}
	}
}
