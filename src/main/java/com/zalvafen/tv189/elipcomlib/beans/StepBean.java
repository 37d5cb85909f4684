/*
 * Describes one step of a book: its id, cover, name, sort position, group list and selection flag.
 * The whole tree is Parcelable, with each GroupBean handed to GroupBean.CREATOR. The flag is the
 * only field with a setter, so a step can be toggled in place while the rest stays as loaded.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 步骤（与 update.ilip.entity.Step 同一份书籍 JSON）；check 为教师端选中状态
 */
public class StepBean implements Parcelable {
    private String stepId;
    private String coverName;
    private String stepName;
    private int sort;
    private ArrayList<GroupBean> groupList;
    private boolean check;

    public String getStepId() {
        return stepId;
    }

    public String getCoverName() {
        return coverName;
    }

    public String getStepName() {
        return stepName;
    }

    public ArrayList<GroupBean> getGroupList() {
        return groupList;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public StepBean() {
    }

    private StepBean(Parcel in) {
        stepId = in.readString();
        coverName = in.readString();
        stepName = in.readString();
        sort = in.readInt();
        // Groups are rebuilt through GroupBean's own CREATOR, so GroupBean's write and read order
        // must match as well. A null list written by writeTypedList comes back as null, not empty.
        groupList = in.createTypedArrayList(GroupBean.CREATOR);
        // The flag travels as an int because it is written as 1 or 0 below; any value other than 1
        // read here becomes false.
        check = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(stepId);
        out.writeString(coverName);
        out.writeString(stepName);
        out.writeInt(sort);
        out.writeTypedList(groupList);
        // Must stay last to match the read order in the Parcel constructor.
        out.writeInt(check ? 1 : 0);
    }

    public static final Creator<StepBean> CREATOR = new Creator<StepBean>() {
        @Override
        public StepBean createFromParcel(Parcel in) {
            return new StepBean(in);
        }

        @Override
        public StepBean[] newArray(int size) {
            return new StepBean[size];
        }
    };
}
