/*
 * Read-only result of placing an order: signature, order number, notification URL, partner and
 * seller, all read through getters only.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 支付宝下单结果（axGoodAction/alipayPay.action 的 info）
 */
public class AlipayBean {
    private String sign;
    private String orderNo;
    private String notifyUrl;
    private String partner;
    private String seller;

    public String getSign() {
        return sign;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPartner() {
        return partner;
    }

    public String getSeller() {
        return seller;
    }
}
