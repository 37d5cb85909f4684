/*
 * Read-only code and message from the reply, with the code kept as a string rather than an int.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 试用卡开通结果（eduGoodsAction/freeCardAct.json）
 */
public class FreeGoodsAuthorityBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
