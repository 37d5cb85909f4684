/*
 * Parcelable type exchanged with the upgrade service. It has no fields, so nothing is written and
 * each instance read from a parcel is a new, empty object.
 */
package com.zalvafen.tv189.elippadtm.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 与升级服务交换的数据
 */
public class TransmitEntity implements Parcelable {

	public static final Creator<TransmitEntity> CREATOR = new Creator<TransmitEntity>() {
		@Override
		public TransmitEntity createFromParcel(Parcel source) {
			// Reads nothing from the parcel, which matches writeToParcel writing nothing.
			return new TransmitEntity();
		}

		@Override
		public TransmitEntity[] newArray(int size) {
			return new TransmitEntity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, so the parcel carries only the type itself.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
