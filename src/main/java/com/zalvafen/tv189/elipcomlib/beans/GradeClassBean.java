/*
 * Holds one grade and class pairing with a selection flag, and passes it through a Parcel.
 * writeToParcel writes the int in mData, then the grade and class ids and names. The private
 * Parcel constructor reads them back in that same order. isSelected is not written, so a copy
 * built from a Parcel starts with it false.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 年级班级实体类
 *
 */
public class GradeClassBean implements Parcelable {

	private String gradesId;
	private String gradesName;
	private String clessesId;
	private String classesName;

	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public GradeClassBean() {
	}

	public String getGradesId() {
		return gradesId;
	}

	public void setGradesId(String gradesId) {
		this.gradesId = gradesId;
	}

	public String getGradesName() {
		return gradesName;
	}

	public void setGradesName(String gradesName) {
		this.gradesName = gradesName;
	}

	public String getClessesId() {
		return clessesId;
	}

	public void setClessesId(String clessesId) {
		this.clessesId = clessesId;
	}

	public String getClassesName() {
		return classesName;
	}

	public void setClassesName(String classesName) {
		this.classesName = classesName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The int goes ahead of the four strings, and the constructor below reads it first for the
		// same reason; moving either side alone shifts every string by one slot.
		dest.writeInt(mData);
		dest.writeString(gradesId);
		dest.writeString(gradesName);
		dest.writeString(clessesId);
		dest.writeString(classesName);
	}

	public static final Parcelable.Creator<GradeClassBean> CREATOR = new Creator<GradeClassBean>() {
		@Override
		public GradeClassBean createFromParcel(Parcel source) {
			return new GradeClassBean(source);
		}

		@Override
		public GradeClassBean[] newArray(int size) {
			return new GradeClassBean[size];
		}
	};

	private int mData;

	/**
	 * Used only by CREATOR, and its reads must match writeToParcel field for field.
	 */
	private GradeClassBean(Parcel in) {
		this.mData = in.readInt();
		this.gradesId = in.readString();
		this.gradesName = in.readString();
		this.clessesId = in.readString();
		this.classesName = in.readString();
	}

}
