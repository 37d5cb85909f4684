/*
 * Read-only code and message returned for an audit, with the code kept as a string.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 审核学生入班结果（classVerifyAction/modifyClass.json）
 */
public class AuditBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
