/*
 * Carries the goods data for a course purchase and moves it between Android components as a
 * Parcel. The data is a list of BookOrderBean specs, a list of UserCouponsBean coupons, and
 * several scalar fields. writeToParcel writes the seven fields in a fixed order. The CREATOR reads
 * them back in that same order through the setters, so the two must always be changed together.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 课程购买信息商品信息
 * 
 * 
 */
public class GoodsInfoBean implements Parcelable {

	private int actionType;
	private ArrayList<BookOrderBean> specList;
	private int couIsPresent;
	private String goodIds;
	
	private ArrayList<UserCouponsBean> userCouponsList;
	
	private String goodsInfo;
	
	private String goodsName;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public ArrayList<UserCouponsBean> getUserCouponsList() {
		return userCouponsList;
	}

	public void setUserCouponsList(ArrayList<UserCouponsBean> userCouponsList) {
		this.userCouponsList = userCouponsList;
	}

	public String getGoodIds() {
		return goodIds;
	}

	public void setGoodIds(String goodIds) {
		this.goodIds = goodIds;
	}

	public int getCouIsPresent() {
		return couIsPresent;
	}

	public void setCouIsPresent(int couIsPresent) {
		this.couIsPresent = couIsPresent;
	}

	public ArrayList<BookOrderBean> getSpecList() {
		return specList;
	}

	public void setSpecList(ArrayList<BookOrderBean> specList) {
		this.specList = specList;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public String getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	/**
	 * Builds an empty bean and fills it by reading the two ints first, then the three strings,
	 * then the two lists, mirroring writeToParcel exactly. Reading in any other order would put
	 * values into the wrong fields or misread the rest of the stream.
	 */
	public static final Parcelable.Creator<GoodsInfoBean> CREATOR = new Creator<GoodsInfoBean>() {

		@Override
		public GoodsInfoBean createFromParcel(Parcel source) {
			GoodsInfoBean goodsInfoBean = new GoodsInfoBean();

			goodsInfoBean.setActionType(source.readInt());
			goodsInfoBean.setCouIsPresent(source.readInt());
			goodsInfoBean.setGoodsInfo(source.readString());
			goodsInfoBean.setGoodIds(source.readString());
			goodsInfoBean.setGoodsName(source.readString());
			
			// readArrayList returns a raw list, so element types are not checked here. The class
			// loader passed in must be able to load BookOrderBean and UserCouponsBean for the
			// elements to be recreated.
			goodsInfoBean.setSpecList(source.readArrayList(getClass().getClassLoader()));
			goodsInfoBean.setUserCouponsList(source.readArrayList(getClass().getClassLoader()));
			
			return goodsInfoBean;
		}

		@Override
		public GoodsInfoBean[] newArray(int size) {
			return new GoodsInfoBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(actionType);
		dest.writeInt(couIsPresent);
		dest.writeString(goodsInfo);
		dest.writeString(goodIds);
		dest.writeString(goodsName);
		// The lists go last, after all fixed-size and string fields, and the CREATOR reads them in
		// this same position.
		dest.writeList(specList);
		dest.writeList(userCouponsList);
	}
}
