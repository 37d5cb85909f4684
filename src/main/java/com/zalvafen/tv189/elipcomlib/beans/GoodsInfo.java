/*
 * Generic reply type for goods; GoodsData wraps a list of GoodsInfoData, each holding an id, a
 * name and a title image path. GoodsInfoData is Parcelable, so items can pass between Android
 * components, and its parcel constructor reads the three strings in the order writeToParcel writes
 * them.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 商城商品（eduGoodsAction/getNewGoodsInfo.json）
 */
public class GoodsInfo<T> extends ResponseInfo<T> {

    public static class GoodsData {
        private List<GoodsInfoData> goods;

        public List<GoodsInfoData> getGoods() {
            return goods;
        }
    }

    public static class GoodsInfoData implements Parcelable {
        private String goodsId;
        private String goodsName;
        private String goodsTitlePath;

        public String getGoodsId() {
            return goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsTitlePath() {
            return goodsTitlePath;
        }

        /**
         * Public no-argument constructor kept beside the private parcel constructor, so items can
         * still be created without a Parcel.
         */
        public GoodsInfoData() {
        }

        /**
         * The reading order must match writeToParcel exactly, or the fields come back swapped.
         */
        private GoodsInfoData(Parcel in) {
            goodsId = in.readString();
            goodsName = in.readString();
            goodsTitlePath = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(goodsId);
            out.writeString(goodsName);
            out.writeString(goodsTitlePath);
        }

        public static final Creator<GoodsInfoData> CREATOR = new Creator<GoodsInfoData>() {
            @Override
            public GoodsInfoData createFromParcel(Parcel in) {
                return new GoodsInfoData(in);
            }

            @Override
            public GoodsInfoData[] newArray(int size) {
                return new GoodsInfoData[size];
            }
        };
    }
}
