/*
 * Shows homework evaluations in a list for a chosen date range, either for the signed-in user or,
 * when launched with a class id and flag, for one class. onCreate reads the intent extras, builds
 * the views, hooks up the date chooser and then loads the previous month. Each later range picked
 * in the chooser triggers a reload through the same path. Both load paths share the start and end
 * fields, the flag that picks the path, and one adapter. That adapter is attached to the list only
 * on the first successful response and is refreshed in place afterwards.
 */
package com.zalvafen.tv189.elipteacher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.beans.HomeworkEvaluationBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.e.homework.HomeworkApiImpl;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.utils.CalendarUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.DateChooseTextView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.adapter.HomeworkEvaluationAdapter;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.List;

public class HomeworkEvaluationActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = HomeworkEvaluationActivity.class.getSimpleName();

    private TextView returnView;

    private TextView titleView;

    private DateChooseTextView dateChooser;

    private ListView listView;

    private HomeworkEvaluationAdapter adapter;

    private String startDate;

    private String endDate;

    private HomeworkApiImpl requester;

    private String userId;

    private String classId;

    /**
     * Selects the data source: "0" (the default) loads the user's own evaluations and any other
     * value loads the class list; only "1" also changes the title.
     */
    private String studentFlag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_evaluation);
        requester = new HomeworkApiImpl();
        // Extras are applied only when both are present, so a flag without a class id leaves the
        // default "0" and a null class id.
        if(getIntent().getStringExtra("isStudnet") != null && getIntent().getStringExtra("ClassId") != null){
            classId = getIntent().getStringExtra("ClassId");
            studentFlag = getIntent().getStringExtra("isStudnet");
        }
        // initViews must run before the other two steps, since they use dateChooser and the
        // adapter it creates.
        initViews();
        bindListeners();
        initDateAndLoad();
    }

    private void initViews() {
        dateChooser = (DateChooseTextView) findViewById(R.id.tv_select_date);
        returnView = (TextView) findViewById(R.id.tv_return);
        titleView = (TextView) findViewById(R.id.textView);
        if(studentFlag.equals("1")){
            titleView.setText(getResources().getString(R.string.click_student_name));
        }
        applyTypeface();
        listView = (ListView) findViewById(R.id.lv_homework_evaluation);
        adapter = new HomeworkEvaluationAdapter(this);
    }

    private void initDateAndLoad() {
        // Default to the previous month
        int month;
        int year;
        // January rolls back to December of the previous year; any other month just decrements,
        // e.g. month 10 gives 9, shown zero-padded as year.09.
        if (CalendarUtils.getMonth() == 1) {
            month = 12;
            year = CalendarUtils.getYear() - 1;
        } else {
            month = CalendarUtils.getMonth() - 1;
            year = CalendarUtils.getYear();
        }
        dateChooser.setText(new StringBuilder().append(year)
                .append(".")
                .append(month < 10 ? "0" + month : month)
                .toString());
        // The label above is built locally, while the actual query range comes from CalendarUtils;
        // index 0 is the start and index 1 the end.
        List<String> dates = CalendarUtils.getPreviousMonthRange();
        startDate = dates.get(0);
        endDate = dates.get(1);
        if(studentFlag.equals("0")){
            loadEvaluation(startDate, endDate);
        }else{
            loadClassEvaluation(startDate, endDate);
        }
    }

    private void bindListeners() {
        returnView.setOnClickListener(this);
        dateChooser.setOnClickListener(this);
        dateChooser.setOnItemClickListener(new DateChooseTextView.OnDateChosenListener() {
            @Override
            public void onDatesChosen(List<String> dates) {
                // A null list is ignored without touching the label, and an empty list updates the
                // label but skips the reload. A non-empty list is read at indices 0 and 1, so it
                // is expected to hold at least two entries.
                if (dates == null) {
                    return;
                }
                dateChooser.setText(dateChooser.formatDateRange(dates));
                if (!dates.isEmpty()) {
                    startDate = dates.get(0);
                    endDate = dates.get(1);
                    if (studentFlag.equals("0")){
                        loadEvaluation(startDate, endDate);
                    }else {
                        loadClassEvaluation(startDate, endDate);
                    }
                }
            }
        });
    }

    public void loadEvaluation(String startDate, String endDate) {

        // The user id is copied into the field only when present, so a missing id reuses whatever
        // the field held from an earlier call, or null.
        UserInfoBean mUserInfoBean = UserInfoManager.getInstance(this).getUserInfo();

        if(mUserInfoBean.getUserId() != null){
            userId = mUserInfoBean.getUserId();
        }
        requester.getHomeworkEvaluations(startDate, endDate, userId,new ResponseCallback<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>>() {
            @Override
            public void onError(Response response) {
                // On error the adapter is switched to personal mode (0, no class) and cleared, so
                // the list shows nothing rather than the previous range's rows.
                if (response != null) {
                    adapter.setTarget(0,null);
                    adapter.setEvaluation(null);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(HomeworkEvaluationActivity.this, getResources().getString(R.string.student_answer_problem), Toast.LENGTH_SHORT)
                            .show();
                    Log.e("onError", response.getCode() + ":" + response.getMsg());
                }
            }

            @Override
            public void onSuccess(HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>> result) {
                // A response counts as usable only when its info is non-null and not equal to the
                // empty string; otherwise a toast is shown and the list keeps its old data.
                if (result != null && result.getInfo()!=null &&!result.getInfo().equals("")) {
                    adapter.setTarget(0,null);
                    // A null evaluation means the adapter was never attached: the first success
                    // binds it to the ListView, and later successes just swap the data and notify.
                    if (adapter.getEvaluation() == null) {
                        adapter.setEvaluation(result);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setEvaluation(result);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(HomeworkEvaluationActivity.this, getResources().getString(R.string.student_answer_problem_error), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }


    public void loadClassEvaluation(String startDate, String endDate) {

        UserInfoBean mUserInfoBean = UserInfoManager.getInstance(this).getUserInfo();
        // Unlike loadEvaluation, this uses a local variable, so a missing user id is sent as null
        // and the userId field is left unchanged.
        String userId = null;
        if(mUserInfoBean.getUserId() != null){
            userId = mUserInfoBean.getUserId();
        }

        requester.getHomeworkEvaluationList(startDate, endDate,classId,userId,new ResponseCallback<HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>>>() {
            @Override
            public void onError(Response response) {
                if (response != null) {
                    // Mode 1 with the class id tells the adapter the rows belong to a class; the
                    // mode is set before the data, both on error and on success.
                    adapter.setTarget(1,classId);
                    adapter.setEvaluation(null);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(HomeworkEvaluationActivity.this, getResources().getString(R.string.student_answer_problem), Toast.LENGTH_SHORT)
                            .show();
                    Log.e("onError", response.getCode() + ":" + response.getMsg());
                }
            }

            @Override
            public void onSuccess(HomeworkEvaluationBean<List<HomeworkEvaluationBean.HomeworkEvaluationInfo>> result) {
                if (result != null && result.getInfo()!=null &&!result.getInfo().equals("")){
                    adapter.setTarget(1,classId);
                    if (adapter.getEvaluation() == null){
                        adapter.setEvaluation(result);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setEvaluation(result);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    Toast.makeText(HomeworkEvaluationActivity.this, getResources().getString(R.string.student_answer_problem_error), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void applyTypeface() {
        Typeface typeface = ElipApp.getInstance().getTypeface();
        returnView.setTypeface(typeface);
        titleView.setTypeface(typeface);
        dateChooser.setTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        // The return view closes the screen; the date view opens the chooser dialog, whose result
        // arrives in the listener set in bindListeners.
        switch (v.getId()) {
            case R.id.tv_return:
                finish();
                break;
            case R.id.tv_select_date:
                dateChooser.showDateDialog();
                break;
            default:
        }
    }
}
