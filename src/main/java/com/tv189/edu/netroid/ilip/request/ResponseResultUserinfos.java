/*
 * Response wrapper that adds a string total and a user-info payload of caller-chosen type T to the
 * fields of ResponseResult.
 */
package com.tv189.edu.netroid.ilip.request;

public class ResponseResultUserinfos<T> extends ResponseResult{
    private String total;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public T getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(T userInfos) {
        this.userInfos = userInfos;
    }

    private T userInfos ;

}
