/*
 * Describes one unit of a book with its id, cover file name, name, sort position and sections, and
 * is Parcelable, with each SectionBean handed to SectionBean.CREATOR. BookUnitFragment shows up to
 * three of these per page, loading each cover from the book's SD path plus the cover name and
 * tagging each slot with its unit.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 单元（与 update.ilip.entity.Unit 同一份书籍 JSON）
 */
public class UnitBean implements Parcelable {
    private String unitId;
    private String coverName;
    private String unitName;
    private int sort;
    private ArrayList<SectionBean> sectionList;

    public String getUnitId() {
        return unitId;
    }

    public String getCoverName() {
        return coverName;
    }

    public String getUnitName() {
        return unitName;
    }

    public ArrayList<SectionBean> getSectionList() {
        return sectionList;
    }

    public UnitBean() {
    }

    private UnitBean(Parcel in) {
        unitId = in.readString();
        coverName = in.readString();
        unitName = in.readString();
        sort = in.readInt();
        // Sections are rebuilt by SectionBean's CREATOR. A null list written by writeTypedList
        // reads back as null, so callers of getSectionList must handle null as well as empty.
        sectionList = in.createTypedArrayList(SectionBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor: three strings, then the sort int, then the section
        // list.
        out.writeString(unitId);
        out.writeString(coverName);
        out.writeString(unitName);
        out.writeInt(sort);
        out.writeTypedList(sectionList);
    }

    public static final Creator<UnitBean> CREATOR = new Creator<UnitBean>() {
        @Override
        public UnitBean createFromParcel(Parcel in) {
            return new UnitBean(in);
        }

        @Override
        public UnitBean[] newArray(int size) {
            return new UnitBean[size];
        }
    };
}
