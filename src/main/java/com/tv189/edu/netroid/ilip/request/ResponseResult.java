/*
 * Reply adding a read-only integer result field to Response's code and message.
 */
package com.tv189.edu.netroid.ilip.request;

/**
 * 以result表示结果的应答，result为0表示成功
 */
public class ResponseResult extends Response {
    private int result;

    public int getResult() {
        return result;
    }
}
