/*
 * Groups a SectionBean with two storage path strings and its own list of StepBean entries. Each
 * setter stores the reference it is given as is.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.ArrayList;

public class StepModelBean {

    private  SectionBean mSectionBean;
    private  String sdStepPath;
    private  String sdSectionPath;
    /**
     * The class does not tie this list to mSectionBean's stepList. Keeping the two lists in step
     * is up to the caller.
     */
    private ArrayList<StepBean> stepList;//小节涂抹信息保存

    public ArrayList<StepBean> getStepList() {
        return stepList;
    }

    public void setStepList(ArrayList<StepBean> stepList) {
        this.stepList = stepList;
    }

    public SectionBean getmSectionBean() {
        return mSectionBean;
    }

    public void setmSectionBean(SectionBean mSectionBean) {
        this.mSectionBean = mSectionBean;
    }

    public String getSdStepPath() {
        return sdStepPath;
    }

    public void setSdStepPath(String sdStepPath) {
        this.sdStepPath = sdStepPath;
    }

    public String getSdSectionPath() {
        return sdSectionPath;
    }

    public void setSdSectionPath(String sdSectionPath) {
        this.sdSectionPath = sdSectionPath;
    }
}
