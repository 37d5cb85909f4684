/*
 * Holds one order's details: spec and goods ids and names, price, rebate, limits, payment, two
 * deduction amounts, a final price, and the ucId and orderId strings. Every amount is a plain int
 * stored as given. Nothing here adds or subtracts the coupon fields, so realPrice matches price
 * minus deductions only if the caller set it that way.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class OrderBean {

	private String specName;
	
	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	private String specId;
	
	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}
	
	/**
	 * 商品ID
	 */
	private String goodsId;
	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	
	/**
	 * 商品名称
	 */
	private String goodsName;
	
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	private int rebate;
	public int getRebate() {
		return rebate;
	}

	public void setRebate(int rebate) {
		this.rebate = rebate;
	}

	/**
	 * Amounts are ints, so they hold whole numbers only, and no setter checks for zero or negative
	 * values.
	 */
	private int price;

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
	
	/**
	 * presentLimits and authorizeLimits are plain ints with no range checks, so any value,
	 * including zero or a negative one, is stored unchanged.
	 */
	private int presentLimits;
	
	public int getPresentLimits() {
		return presentLimits;
	}

	public void setPresentLimits(int presentLimits) {
		this.presentLimits = presentLimits;
	}
	/**
	 * 实付金额
	 */
	private int payment;
	
	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}
	
	/**
	 * 授权期限
	 */
	private int authorizeLimits;
	public int getAuthorizeLimits() {
		return authorizeLimits;
	}

	public void setAuthorizeLimits(int authorizeLimits) {
		this.authorizeLimits = authorizeLimits;
	}
	
	/**
	 * 优惠券抵扣
	 */
	private int usedCoupons;
	
	public int getUsedCoupons() {
		return usedCoupons;
	}

	public void setUsedCoupons(int usedCoupons) {
		this.usedCoupons = usedCoupons;
	}
	
	/**
	 * 代金券抵扣
	 */
	private int customCoupons;
	public int getCustomCoupons() {
		return customCoupons;
	}

	public void setCustomCoupons(int customCoupons) {
		this.customCoupons = customCoupons;
	}
	
	/**
	 * 抵扣后实付金额
	 */
	private int realPrice;
	
	/**
	 * Returns the stored value as is; it is never derived from payment, usedCoupons or
	 * customCoupons. For example, with price 100 and usedCoupons 20, it still returns whatever was
	 * last set.
	 */
	public int getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(int realPrice) {
		this.realPrice = realPrice;
	}
	
	private String ucId;

	public String getUcId() {
		return ucId;
	}

	public void setUcId(String ucId) {
		this.ucId = ucId;
	}
	
	private String orderId;
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	
	
}
