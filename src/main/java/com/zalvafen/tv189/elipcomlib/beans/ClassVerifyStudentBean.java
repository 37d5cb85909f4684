/*
 * Read-only record of an applicant: id, user name, avatar URL and a localNeting flag read through
 * isLocalNeting.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 申请入班的学生
 */
public class ClassVerifyStudentBean {
    private String id;
    private String userName;
    private String headUrl;
    private boolean localNeting;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public boolean isLocalNeting() {
        return localNeting;
    }
}
