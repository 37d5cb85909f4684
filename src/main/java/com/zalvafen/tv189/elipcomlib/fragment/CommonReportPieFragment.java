/*
 * Loads teacher remarks for a course, subject and date range and shows them as a pie chart in
 * MyClassDetailReportPieView. onResume calls loadRemarks with the stored dates. Every success,
 * empty or error outcome ends in showRemarks, which hides the whole container when the host has
 * set emptyFlag. Clicks are passed to an optional ActionListener.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvafen.tv189.elipcomlib.beans.TeacherCommentBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.report.TeacherCommentApi;
import com.zalvafen.tv189.elipcomlib.utils.ChartHelper;
import com.zalvafen.tv189.elipcomlib.views.MyClassDetailReportPieView;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 共用的教师评语饼状图fragment
 */
public class CommonReportPieFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout pieContainer;
    private MyClassDetailReportPieView pieView;

    /**
     * The same list instance is cleared and refilled on each load, and it is the list passed to
     * the pie view and to ChartHelper.
     */
    private List<TeacherCommentBean.TeacherRemark> remarks;

    private String courseId;
    private String subjectId;

    private String beginDate;
    private String endDate;

    private TeacherCommentApi repository;

    private ActionListener actionListener;

    /**
     * When true, showRemarks hides the container and draws nothing, whatever the data.
     */
    private boolean emptyFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myoutcomes_report_pie_layout, container, false);
        pieContainer = (LinearLayout) view.findViewById(R.id.pie_rll);
        pieView = (MyClassDetailReportPieView) view.findViewById(R.id.classdetail_report_pie_hear_word);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the stored dates, so setDateRange and setCourseFilter must be called before the
        // fragment resumes.
        loadRemarks(beginDate, endDate);
    }

    /**
     * The dates come from the arguments, but the course and subject always come from the fields.
     * The API object is created on the first call.
     */
    public void loadRemarks(String beginDate, String endDate) {
        if (repository == null) {
            repository = new TeacherCommentApi();
        }
        repository.getTeacherComments(courseId, subjectId, beginDate, endDate, new ResponseCallback<TeacherCommentBean>() {
            @Override
            public void onSuccess(TeacherCommentBean response) {
                // Missing info and an empty list are handled like an error: null is passed and the
                // pie is drawn from an empty list.
                if (response != null && response.getInfo() != null && !response.getInfo().getSearchTeacherRemarkList().isEmpty()) {
                    showRemarks(response.getInfo().getSearchTeacherRemarkList(), emptyFlag);
                } else {
                    showRemarks(null, emptyFlag);
                }
            }

            @Override
            public void onError(Response response) {
                showRemarks(null, emptyFlag);
            }
        });
    }

    public void setDateRange(String beginDate, String endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public void setCourseFilter(String courseId, String subjectId) {
        this.courseId = courseId;
        this.subjectId = subjectId;
    }

    public void setEmptyFlag(boolean emptyFlag) {
        this.emptyFlag = emptyFlag;
    }

    /**
     * Hides the container first and shows it again only when not empty; a true result tells the
     * caller to stop.
     */
    private boolean toggleEmpty(boolean empty) {
        pieContainer.setVisibility(View.GONE);
        if (empty) {
            return true;
        } else {
            pieContainer.setVisibility(View.VISIBLE);
            return false;
        }
    }

    private void applyMode(int mode) {
        switch (mode) {
            default:
                break;
        }
    }

    public void showRemarks(List<TeacherCommentBean.TeacherRemark> data, boolean empty) {
        applyMode(1);
        if (toggleEmpty(empty))
            return;
        // Created on the first call and cleared on later calls, so data from an earlier load never
        // carries over.
        if (remarks == null) {
            remarks = new ArrayList<TeacherCommentBean.TeacherRemark>();
        } else {
            remarks.clear();
        }
        if (data != null) {
            remarks.addAll(data);
        }

        // The count is set before the chart content, both from the same list, which may be empty.
        pieView.setPieViewCount(remarks);
        pieView.setPieViewContent(ChartHelper.getInstance().createPieChartView(getActivity(), remarks));
    }

    /**
     * Callback the host implements to react to clicks on this fragment.
     */
    public interface ActionListener {
        public void onAction();
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing when no listener has been set.
        if (actionListener != null) {
            actionListener.onAction();
        }
    }
}
