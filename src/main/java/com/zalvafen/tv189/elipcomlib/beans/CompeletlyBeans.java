/*
 * Read-only counts of finished and assigned works, plus the name, account number, class id and
 * user id identifying the row.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 作业完成率：班级或学生的已完成份数与布置份数
 */
public class CompeletlyBeans {

	private int finishWorks;
	private int works;
	private String name;
	private String accountNo;
	private String classId;
	private String userId;

	public int getFinishWorks() {
		return finishWorks;
	}

	public int getWorks() {
		return works;
	}

	public String getName() {
		return name;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public String getClassId() {
		return classId;
	}

	public String getUserId() {
		return userId;
	}
}
