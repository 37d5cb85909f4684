/*
 * Carries a book's permission status and validity period. Only status has a setter, so it is the
 * one field a caller can overwrite after the object is built.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 图书授权（eduGoodsAction/getBookPermission.json）：status S001 已购 S002 未购 S003 过期 S004 免费
 */
public class PermissionBean {
    private String bookId;
    private String status;
    private String validityPeriod;

    public String getBookId() {
        return bookId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }
}
