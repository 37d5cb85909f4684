/*
 * Holds one purchasable spec of a goods item as seventeen String fields and is Parcelable so it
 * can travel in a Bundle. CardActivationFragment, for example, reads one from its arguments under
 * "cardProduct" and sends its pid with the activation request. The Parcel constructor and
 * writeToParcel must walk the fields in the same order. Every value, prices and limits included,
 * stays a String, so callers parse numbers themselves and must handle null.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品规格（eduGoodsAction/getGoodsSpec.json）：specId "1" 支付，"3" 激活卡；价格单位为分，期限单位为天
 */
public class Product implements Parcelable {
    private String specName;
    private String specId;
    private String rebate;
    /**
     * Amount in fen kept as text, so "1990" means 19.90 yuan and has to be parsed before any
     * arithmetic.
     */
    private String price;
    private String pid;
    private String resourceId;
    private String goodsId;
    private String goodsName;
    private String presentLimits;
    private String authorizeLimits;
    private String usedCoupons;
    private String customCoupons;
    private String realPrice;
    private String ucId;
    private String goodsInfo;
    private String payChannel;
    private String orderId;

    public String getSpecName() {
        return specName;
    }

    public String getSpecId() {
        return specId;
    }

    public String getRebate() {
        return rebate;
    }

    public String getPrice() {
        return price;
    }

    public String getPid() {
        return pid;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPresentLimits() {
        return presentLimits;
    }

    public String getAuthorizeLimits() {
        return authorizeLimits;
    }

    public String getUsedCoupons() {
        return usedCoupons;
    }

    public void setUsedCoupons(String usedCoupons) {
        this.usedCoupons = usedCoupons;
    }

    public String getCustomCoupons() {
        return customCoupons;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getUcId() {
        return ucId;
    }

    public void setUcId(String ucId) {
        this.ucId = ucId;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The no-arg constructor leaves every field null. Only seven fields have setters, so the rest
     * stay null on an instance built this way.
     */
    public Product() {
    }

    /**
     * Rebuilds a Product by reading the strings in exactly the order writeToParcel wrote them.
     * Parcel strings carry no field names, so reordering or adding a field on only one side shifts
     * every later value into the wrong field without any error.
     */
    private Product(Parcel in) {
        specName = in.readString();
        specId = in.readString();
        rebate = in.readString();
        price = in.readString();
        pid = in.readString();
        resourceId = in.readString();
        goodsId = in.readString();
        goodsName = in.readString();
        presentLimits = in.readString();
        authorizeLimits = in.readString();
        usedCoupons = in.readString();
        customCoupons = in.readString();
        realPrice = in.readString();
        ucId = in.readString();
        goodsInfo = in.readString();
        payChannel = in.readString();
        orderId = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null and the matching readString returns null, so unset fields
        // round-trip unchanged.
        out.writeString(specName);
        out.writeString(specId);
        out.writeString(rebate);
        out.writeString(price);
        out.writeString(pid);
        out.writeString(resourceId);
        out.writeString(goodsId);
        out.writeString(goodsName);
        out.writeString(presentLimits);
        out.writeString(authorizeLimits);
        out.writeString(usedCoupons);
        out.writeString(customCoupons);
        out.writeString(realPrice);
        out.writeString(ucId);
        out.writeString(goodsInfo);
        out.writeString(payChannel);
        out.writeString(orderId);
    }

    /**
     * Android rebuilds instances through this public static CREATOR, for example when
     * getParcelable is called on a Bundle, so it must keep this exact name.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
