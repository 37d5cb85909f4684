/*
 * Shows a student's overall learning summary above a yearly line chart. onCreateView fills in
 * placeholder text, mounts a CommonReportLineFragment into the layout container, then requests the
 * student's answer statistics. bindReport turns the response into study time, star, accuracy and
 * ranking texts; when the request fails it uses an empty info object instead. setUserId has to be
 * called before the view is created, because both the chart setup and the request read userId at
 * that point.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.MyClassDetailActivity;
import com.zalvafen.tv189.elipcomlib.beans.StuAllAnsBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.answer.AnswerApi;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.StringUtils;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.Calendar;

/**
 * 折线统计图的Fragment
 */
public class MyClassDetailReportLineFragment extends BaseFragment {
    /**
     * Created in onCreate so it already exists when onCreateView starts the request.
     */
    private AnswerApi reportRequester;
    private CommonReportLineFragment reportFragment;
    private TextView showTimeView;
    private TextView starsView;
    private TextView rankingView;
    private TextView accuracyView;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportRequester = new AnswerApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myclass_detail_report_line_layout, container, false);
        showTimeView = (TextView) view.findViewById(R.id.outcomes_show_time);
        starsView = (TextView) view.findViewById(R.id.outcomes_count_stars);
        rankingView = (TextView) view.findViewById(R.id.outcomes_count_ranking);
        accuracyView = (TextView) view.findViewById(R.id.outcomes_count_accuracy);
        // Shows zero minutes with the current time until bindReport replaces it.
        showTimeView.setText(getString(R.string.outcomes_time_title_minute,0,DateUtils.getInstance().getCurrentDateTime()));
        showReportFragment();
        loadReport();
        return view;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only the first call builds the chart; later calls just show the instance already held. Any
     * fragment tagged "report" left in the activity's fragment manager is removed first, so two
     * charts are not stacked in the same container. commitAllowingStateLoss lets the transaction
     * run even after the activity has saved its state, at the cost of the change not being
     * restored.
     */
    private void showReportFragment() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if(reportFragment == null) {
            Fragment restored = getActivity().getSupportFragmentManager().findFragmentByTag("report");
            if(restored != null) {
                transaction.remove(restored);
            }
            reportFragment = new CommonReportLineFragment();
            // The filter spans the whole current calendar year: for year Y it runs from Y-01-01 to
            // Y-12-31.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            reportFragment.setClassFilter(year + "-01-01", year + "-12-31");
            reportFragment.setDateRange(userId, null);
            transaction.add(R.id.myclass_detail_report_line,reportFragment,"report");
        }else{
            transaction.show(reportFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void loadReport() {
        // Statistics are requested up to one day before the current time.
        String beforeDate = DateUtils.getInstance().formatDaysAgo(System.currentTimeMillis(), 1);
        reportRequester.loadStudentAnswers(beforeDate, userId, new ResponseCallback<StuAllAnsBean<StuAllAnsBean.AllAnsInfo>>() {
            @Override
            public void onError(Response error) {
                // A failure still calls bindReport with null, so the texts switch from
                // placeholders to the empty-info defaults.
                if(error != null) {
                    LogUtils.error(error.getCode()+": "+error.getMsg());
                }
                try {
                    bindReport(null);
                }catch (Exception e){

                }
            }

            @Override
            public void onSuccess(StuAllAnsBean<StuAllAnsBean.AllAnsInfo> result) {
                try {
                    bindReport(result);
                }catch (Exception e){

                }
            }
        });
    }

    private void bindReport(StuAllAnsBean<StuAllAnsBean.AllAnsInfo> result) throws Exception {
        // Skips binding when the host is a MyClassDetailActivity that is already destroyed, since
        // the response can arrive after the screen is gone.
        if (getActivity() instanceof MyClassDetailActivity && getActivity().isDestroyed()) {
            return;
        }
        StuAllAnsBean.AllAnsInfo info;
        // A missing result or info falls back to a fresh AllAnsInfo, so every getter below reads
        // that object's defaults instead of a null.
        if(result != null && result.getInfo() != null) {
            info = result.getInfo();
        }else{
            info = new StuAllAnsBean.AllAnsInfo();
        }

        String lastTime = StringUtils.formatValue(info.getLastStudyTime(), 2);
        String correctRate = StringUtils.formatValue(info.getCorrectRate(), 1);
        String starCount = StringUtils.formatValue(info.getStarCount(), 3);
        String referRate = StringUtils.formatValue(info.getReferRate(), 1);

        /**总学习时间(秒)*/
        long studyTime=0;
        // If the study time cannot be parsed, studyTime stays at 0 seconds.
        try{
            studyTime = Long.parseLong(StringUtils.formatValue(info.getStudyTime(), 3));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Seconds are split into whole hours and the leftover whole minutes. For 3725 s that is 1
        // hour with 125 s left, which gives 2 minutes; the remaining seconds are dropped.
        long hours = studyTime/3600;
        long minute = studyTime%3600/60;

        // The minutes-only template is used only when both values are zero, that is under 60 s. 90
        // s still goes through the hours template, as 0 hours 1 minute.
        if(hours==0 && minute ==0 ){
            showTimeView.setText(getString(R.string.outcomes_time_title_minute,minute,lastTime));
        }else{
            showTimeView.setText(getString(R.string.outcomes_time_title,hours,minute,lastTime));
        }
        starsView.setText(getString(R.string.myclass_detail_count_stars, starCount));
        accuracyView.setText(getString(R.string.myclass_detail_count_accuracy, correctRate));
        rankingView.setText(getString(R.string.myclass_detail_count_ranking, referRate));
    }
}
