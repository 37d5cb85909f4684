/*
 * Holds one section's descriptive data and its list of StepBean steps, and carries them between
 * Android components through Parcel. writeToParcel and CREATOR.createFromParcel work as a pair.
 * Parcel stores values by position and not by name, so the reader must take the fields in exactly
 * the order the writer puts them. The rest of the class is plain getters and setters over the
 * fields.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 小节bean
 */
public class SectionBean implements Parcelable {
    private String              sectionId;      // 小节ID
    private String              sectionName;    // 小节名称
    private String              coverName;      // 小节封面名称
    private String              baseCoverName;  // 小节封面名称base版本
    private String              version;        // 版本号
    private int                 sort;           // 小节排序
    private String              path;           // 下载路径
    private String              isRefresh;      // 是否刷新封面缓存
    /**
     * Kept as the raw int so that getIsFree can turn it into a boolean.
     */
    private int                 isFree;         //是否免费

    /**
     * 是否免费
     *
     * @return
     */
    public boolean getIsFree() {
        // Only the exact value 1 counts as free, so 0, 2 or -1 all give false.
        return isFree == 1;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getCoverName() {
        return coverName;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        // 0 reports no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    /**
     * 步骤列表
     */
    private ArrayList<StepBean> stepList;

    public ArrayList<StepBean> getStepList() {
        return stepList;
    }

    public void setStepList(ArrayList<StepBean> stepList) {
        this.stepList = stepList;
    }

    public String getIsRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(String isRefresh) {
        this.isRefresh = isRefresh;
    }

    public String getBaseCoverName() {
        return baseCoverName;
    }

    public void setBaseCoverName(String baseCoverName) {
        this.baseCoverName = baseCoverName;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is sectionId, sectionName, coverName, sort, path, version, stepList, isFree,
        // baseCoverName. createFromParcel reads in this same sequence, so adding or moving a field
        // means changing both methods together, or every later value shifts.
        out.writeString(sectionId);
        out.writeString(sectionName);
        out.writeString(coverName);
        out.writeInt(sort);
        out.writeString(path);
        out.writeString(version);
        // writeList writes a length and then each element through Parcel.writeValue, so each
        // StepBean must be a type that writeValue accepts or the write throws. A null list is
        // written as length -1 and read back as null.
        out.writeList(stepList);
        out.writeInt(isFree);
        out.writeString(baseCoverName);
    }

    public static final Creator<SectionBean> CREATOR = new
            Creator<SectionBean>() {

                @Override
                public SectionBean createFromParcel(Parcel in) {
                    SectionBean bean = new SectionBean();
                    bean.setSectionId(in.readString());
                    bean.setSectionName(in.readString());
                    bean.setCoverName(in.readString());
                    bean.setSort(in.readInt());
                    bean.setPath(in.readString());
                    bean.setVersion(in.readString());
                    // StepBean's class loader lets Parcel rebuild the elements. The result is a
                    // new ArrayList and not the sender's instance.
                    bean.setStepList(in.readArrayList(StepBean.class.getClassLoader()));
                    bean.setIsFree(in.readInt());
                    bean.setBaseCoverName(in.readString());
                    return bean;
                }

                @Override
                public SectionBean[] newArray(int size) {
                    // Parcel calls this when it reads arrays of this type, and every slot starts
                    // null.
                    return new SectionBean[size];
                }
            };
}
