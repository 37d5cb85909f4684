package com.daltelin.bean;

/**
 * Holds the fields that Gson parses from a member's friendly name when that name is JSON. The uid
 * field links a member that reappears under a new USN. Fields missing from the JSON stay null.
 */
public class InteractionFriendlyNameBean {

	private String sendertype;
	private String uid;
	private String nickname;
	private String serialnumber;
	private String headurl;
	private String gradeClass;
	// 学校编号
	private String schoolNumber;
	// 年级
	private String gradeNumber;
	// 班级
	private String classNumber;

	public String getSendertype() {
		return sendertype;
	}

	public void setSendertype(String sendertype) {
		this.sendertype = sendertype;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getGradeClass() {
		return gradeClass;
	}

	public void setGradeClass(String gradeClass) {
		this.gradeClass = gradeClass;
	}

	public String getSchoolNumber() {
		return schoolNumber;
	}

	public void setSchoolNumber(String schoolNumber) {
		this.schoolNumber = schoolNumber;
	}

	public String getGradeNumber() {
		return gradeNumber;
	}

	public void setGradeNumber(String gradeNumber) {
		this.gradeNumber = gradeNumber;
	}

	public String getClassNumber() {
		return classNumber;
	}

	public void setClassNumber(String classNumber) {
		this.classNumber = classNumber;
	}

}
