/*
 * Holds one user's profile as 22 String fields, each with a plain getter and setter and no other
 * logic. Any field may be null, and whatever fills the object decides every value.
 * CardActivationFragment sends userId, accountNo and chargePhone from it with a card activation,
 * and WebviewTeacherInfoBean wraps one instance together with a role type.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 登录用户信息（user/getUserInfo.json 的 userInfos 元素；字段名即 JSON 键，也是 UserMgrProvider 的列名）
 */
public class UserInfoBean {
    /**
     * Every field is a String, even ids and numbers such as accountNo or gradeNo, so any
     * comparison on them is textual.
     */
    private String userId;
    private String state;
    private String token;
    private String userGroupId;
    private String accountNo;
    private String nickName;
    private String userName;
    private String passwd;
    private String headUrl;
    private String userType;
    private String subType;
    private String schoolNo;
    private String school;
    private String gradeNo;
    private String grade;
    private String classNo;
    private String classes;
    private String studentNo;
    /**
     * The accessors are spelled getBirthDay and setBirthDay, while the field, and so the key and
     * column named after it, is birthday.
     */
    private String birthday;
    private String chargePhone;
    private String gender;
    private String serial;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSchoolNo() {
        return schoolNo;
    }

    public void setSchoolNo(String schoolNo) {
        this.schoolNo = schoolNo;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGradeNo() {
        return gradeNo;
    }

    public void setGradeNo(String gradeNo) {
        this.gradeNo = gradeNo;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClassNo() {
        return classNo;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getBirthDay() {
        return birthday;
    }

    public void setBirthDay(String birthday) {
        this.birthday = birthday;
    }

    public String getChargePhone() {
        return chargePhone;
    }

    public void setChargePhone(String chargePhone) {
        this.chargePhone = chargePhone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
