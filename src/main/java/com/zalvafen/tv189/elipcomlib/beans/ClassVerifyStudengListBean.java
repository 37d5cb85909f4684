/*
 * Reply whose info is a list of ClassVerifyStudentBean, plus a total count kept separately from
 * the list's own size.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 申请入班的学生列表（classVerifyAction/getClassVerifyList.json）
 */
public class ClassVerifyStudengListBean extends ResponseInfo<List<ClassVerifyStudentBean>> {
    private int total;

    public int getTotal() {
        return total;
    }
}
