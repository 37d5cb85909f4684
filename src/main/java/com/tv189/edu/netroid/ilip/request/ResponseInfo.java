/*
 * Generic reply carrying a typed info payload on top of the code and message inherited from
 * Response.
 */
package com.tv189.edu.netroid.ilip.request;

/**
 * 带数据的应答：{"code":..,"msg":..,"info":..}
 */
public class ResponseInfo<T> extends Response {
    private T info;

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }
}
