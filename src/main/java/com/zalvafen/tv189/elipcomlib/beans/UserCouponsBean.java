/*
 * Holds one coupon entry, made of ucId, an int value and a validity date kept as text, and passes
 * it between Android components through Parcel.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCouponsBean implements Parcelable {
    private String ucId;
    private int value;
    private String validityDateStr;


    public String getUcId() {
        return ucId;
    }

    public void setUcId(String ucId) {
        this.ucId = ucId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Returned exactly as stored, because this class does no date parsing and no expiry check.
     */
    public String getValidityDateStr() {
        return validityDateStr;
    }

    public void setValidityDateStr(String validityDateStr) {
        this.validityDateStr = validityDateStr;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is ucId, value, validityDateStr, and createFromParcel reads in the same order.
        // Parcel keeps no field names, so a mismatch would shift every later value.
        out.writeString(ucId);
        out.writeInt(value);
        out.writeString(validityDateStr);
    }

    public static final Creator<UserCouponsBean> CREATOR = new
            Creator<UserCouponsBean>() {

                @Override
                public UserCouponsBean createFromParcel(Parcel in) {
                    UserCouponsBean bean = new UserCouponsBean();
                    bean.setUcId(in.readString());
                    bean.setValue(in.readInt());
                    bean.setValidityDateStr(in.readString());
                    return bean;
                }

                @Override
                public UserCouponsBean[] newArray(int size) {
                    return new UserCouponsBean[size];
                }
            };
}
