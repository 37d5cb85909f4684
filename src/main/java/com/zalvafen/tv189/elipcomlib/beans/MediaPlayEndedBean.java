/*
 * Immutable action, code and message set once in the constructor, with no getters.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 媒体播放结束回传给 H5
 */
public class MediaPlayEndedBean {
    private String action;
    private String code;
    private String msg;

    public MediaPlayEndedBean(String action, String code, String msg) {
        this.action = action;
        this.code = code;
        this.msg = msg;
    }
}
