/*
 * Holds a latest-version string and an update URL, both read-only and null until filled.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 支付宝客户端版本
 */
public class UpdateBean {
    private String latestVersion;
    private String updateUrl;

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
