/*
 * Carries an H5 write request: text, extra params, the names of the success and error callbacks
 * and a passField value. All are read-only here and any may be null.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.HashMap;

/**
 * H5 写文件的参数
 */
public class SaveResultBundleBean {
    private String text;
    private HashMap<String, String> params;
    private String successCb;
    private String errorCb;
    private String passField;

    public String getText() {
        return text;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getSuccessCb() {
        return successCb;
    }

    public String getErrorCb() {
        return errorCb;
    }

    public String getPassField() {
        return passField;
    }
}
