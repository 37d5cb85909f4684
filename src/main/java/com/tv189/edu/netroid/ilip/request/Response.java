/*
 * Common base of server replies, holding a numeric status code and a message; ResponseInfo and
 * ResponseResult extend it with their own payloads.
 */
package com.tv189.edu.netroid.ilip.request;

/**
 * 服务端应答的公共部分：code为0表示成功，msg为说明
 */
public class Response {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
