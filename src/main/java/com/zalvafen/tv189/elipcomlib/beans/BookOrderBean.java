/*
 * Holds one purchase plan's name, id, price and limit figures, and passes them between components
 * as a Parcelable. writeToParcel writes specId before specName and then the five ints in a fixed
 * order. createFromParcel reads them back in that exact order, so the two methods must change
 * together.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BookOrderBean implements Parcelable {

	/**
	 * 购买套餐名称
	 * */
	private String specName;
	/**
	 * 购买套餐ID
	 * */
	private String specId;
	/**
	 * 赠送期限
	 * */
	private int presentLimits;
	/**
	 * 优惠券额度
	 * */
	private int customCoupons;
	/**
	 * 价格
	 * */
	private int price;
	/**
	 * 授权期限
	 * */
	private int authorizeLimits;
	/**
	 * 返利金额
	 * */
	private int rebate;

	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public int getPresentLimits() {
		return presentLimits;
	}

	public void setPresentLimits(int presentLimits) {
		this.presentLimits = presentLimits;
	}

	public int getCustomCoupons() {
		return customCoupons;
	}

	public void setCustomCoupons(int customCoupons) {
		this.customCoupons = customCoupons;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getAuthorizeLimits() {
		return authorizeLimits;
	}

	public void setAuthorizeLimits(int authorizeLimits) {
		this.authorizeLimits = authorizeLimits;
	}

	public int getRebate() {
		return rebate;
	}

	public void setRebate(int rebate) {
		this.rebate = rebate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id is written before the name, the reverse of their declaration order. The reader
		// follows the write order, not the field order.
		dest.writeString(specId);
		dest.writeString(specName);
		dest.writeInt(presentLimits);
		dest.writeInt(customCoupons);
		// All five numbers are plain ints read with readInt. Swapping two of these writes without
		// swapping the reads would silently exchange the values, and nothing would fail.
		dest.writeInt(price);
		dest.writeInt(authorizeLimits);
		dest.writeInt(rebate);
	}

	public static final Parcelable.Creator<BookOrderBean> CREATOR = new Creator<BookOrderBean>() {

		@Override
		public BookOrderBean[] newArray(int size) {
			return new BookOrderBean[size];
		}

		@Override
		public BookOrderBean createFromParcel(Parcel source) {
			// Filled through the setters in write order.
			BookOrderBean bookOrderBean = new BookOrderBean();
			bookOrderBean.setSpecId(source.readString());
			bookOrderBean.setSpecName(source.readString());
			bookOrderBean.setPresentLimits(source.readInt());
			bookOrderBean.setCustomCoupons(source.readInt());
			bookOrderBean.setPrice(source.readInt());
			bookOrderBean.setAuthorizeLimits(source.readInt());
			bookOrderBean.setRebate(source.readInt());
			return bookOrderBean;
		}
	};
}
