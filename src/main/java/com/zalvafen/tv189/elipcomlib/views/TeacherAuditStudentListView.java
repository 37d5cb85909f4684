/*
 * Shows one page of six students in a three-column grid. The full list lives in a static field
 * shared by all instances: a non-null list replaces it, and null reuses the last one, so pages
 * built later slice the same data.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.widget.GridView;

import com.zalvafen.tv189.elipcomlib.adapter.StudentListAdapter;
import com.zalvafen.tv189.elipcomlib.beans.ClassVerifyStudentBean;
import com.zalvafen.tv189.elipcomlib.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请入班学生的一页（6 人），用 StudentListAdapter 显示；第一页传入全部名单，后面各页传 null 时沿用它
 */
public class TeacherAuditStudentListView extends GridView {
    private static final int PAGE_SIZE = 6;
    private static List<ClassVerifyStudentBean> allStudents = new ArrayList<ClassVerifyStudentBean>();

    public TeacherAuditStudentListView(Context context, List<ClassVerifyStudentBean> data, int pageNo,
                                       int connectFlagMode, List<String> friendlyNames, int checkMode,
                                       Callback callback, int layoutMode, Object extra) {
        super(context);
        if (data != null) {
            allStudents = new ArrayList<ClassVerifyStudentBean>(data);
        }
        List<ClassVerifyStudentBean> page = new ArrayList<ClassVerifyStudentBean>();
        // pageNo is 1-based: page 2 takes indices 6 to 11, stopping early at the end of the list.
        for (int i = (pageNo - 1) * PAGE_SIZE; i < allStudents.size() && i < pageNo * PAGE_SIZE; i++) {
            page.add(allStudents.get(i));
        }
        StudentListAdapter adapter = new StudentListAdapter(context, page, layoutMode, connectFlagMode);
        adapter.setCheckMode(checkMode);
        adapter.setCheckListener(callback);
        // Three columns give two rows per page.
        setNumColumns(PAGE_SIZE / 2);
        setAdapter(adapter);
    }
}
