/*
 * Shows a class's month-by-month progress as a line chart, either as objective-question accuracy
 * or as average voice-question score, with a colored summary sentence above it. The host must call
 * setClassFilter and setDateRange first, because loadData passes those fields straight to the
 * report request. A load starts when the radio group's checked type changes and again on every
 * resume. The callback fills the summary, turns the chosen list into month-to-value pairs plus
 * twelve month labels, and hands them to ChartHelper. Failures swap the chart area for a reusable
 * error view.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.MyClassDetailActivity;
import com.zalvafen.tv189.elipcomlib.beans.ImproveLineDataBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.report.ImproveLineApi;
import com.zalvafen.tv189.elipcomlib.request.report.ImproveLineApiImpl;
import com.zalvafen.tv189.elipcomlib.utils.ChartHelper;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.NetworkUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonReportLineFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener {
    private LinearLayout lineArea;
    private RadioGroup typeRadioGroup;
    /**
     * Stays 0 until a radio button is checked; 1 means objective and 2 means voice, and this picks
     * which list buildValueMap reads.
     */
    private int checkedType;

    /**
     * Keys are month numbers parsed from "yyyy-MM" dates and values are rounded percentages or
     * average scores; this map and dataLabels are rebuilt on each successful response.
     */
    private Map<Integer, Double> valueMap;
    private List<String> dataLabels;

    private RadioButton objectiveRadio;
    private RadioButton speechRadio;
    /**
     * Inflated once and reused, so every place that adds it first clears lineArea; a view that
     * already has a parent cannot be added again.
     */
    private View noneView;

    private TextView errorText;
    private TextView infoText;

    private String periodId;
    private String classId;

    private String beginDate;
    private String endDate;

    private Typeface typeface;

    private ImproveLineApi repository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new ImproveLineApiImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myoutcomes_report_line_layout, container, false);
        typeRadioGroup = (RadioGroup) view.findViewById(R.id.outcomes_radiogroup_y);
        lineArea = (LinearLayout) view.findViewById(R.id.outcomes_line_area);
        // The listener is attached before the check below, so that check fires onCheckedChanged at
        // once, which sets type 1 and starts the first load; noneView and errorText must already
        // exist for its offline branch.
        typeRadioGroup.setOnCheckedChangeListener(this);
        noneView = LayoutInflater.from(getActivity()).inflate(R.layout.learning_report_line_none, null);
        errorText = (TextView) noneView.findViewById(R.id.show_reeor_textview);
        typeRadioGroup.check(R.id.outcomes_line_objective);
        infoText = (TextView) view.findViewById(R.id.tv_testinfo);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with whatever filter and date range are stored now, so changes the host made
        // while the fragment was paused take effect here.
        loadData(classId, periodId);
    }

    private void initViews(View view) {
        objectiveRadio = (RadioButton) view.findViewById(R.id.outcomes_line_objective);
        speechRadio = (RadioButton) view.findViewById(R.id.outcomes_line_speech);
        typeface = ElipApp.getInstance().getTypeface();
        objectiveRadio.setTypeface(typeface);
        speechRadio.setTypeface(typeface);
        infoText.setTypeface(typeface);
    }

    public void setClassFilter(String classId, String periodId) {
        this.classId = classId;
        this.periodId = periodId;
    }

    public void setDateRange(String beginDate, String endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.outcomes_line_objective) {
            checkedType = 1;
        } else if (checkedId == R.id.outcomes_line_speech) {
            checkedType = 2;
        }
        // With no network the offline message is shown at once, yet the request below still runs
        // and its callback redraws lineArea.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            lineArea.setVisibility(View.VISIBLE);
            errorText.setText("当前网络不可用,请您先设置网络");
            lineArea.removeAllViews();
            lineArea.addView(noneView);
        }
        // Stays 0 only if the checked id matches neither button, and then nothing is requested.
        if (checkedType != 0) {
            loadData(classId, periodId);
        }
    }

    public void loadData(String classId, String periodId) {
        repository.getImproveLine(beginDate, endDate, classId, periodId, new ResponseCallback<ImproveLineDataBean>() {
            @Override
            public void onSuccess(ImproveLineDataBean response) {
                // Stops when the fragment is detached, because showSummary calls getString, which
                // needs an attached fragment.
                if (!isAdded()) {
                    return;
                }
                if (response != null && (response.getInfo() != null)) {
                    showSummary(response.getInfo());
                }
                // Runs even when the response or its info is null, which draws an empty chart
                // instead of leaving the old one.
                showResult(response, null, true);
            }

            @Override
            public void onError(Response response) {
                if (response != null) {
                    LogUtils.error(response.getCode() + ": " + response.getMsg());
                }
                showResult(null, response, false);
            }
        });
    }


    private void showSummary(ImproveLineDataBean.ImproveLineData data) {
        StringBuilder sb = new StringBuilder();
        sb.append("在此期间，共进行了" + data.getCountWorkRecord() + "次作业，其中客观题" + data.getCountObjectivce() + "题，语音题" + data.getCountVoice() + "题。");
        // the offsets 9 and 5 are the lengths of the fixed text between the counts
        int s = sb.indexOf(String.valueOf(data.getCountWorkRecord()));
        // With counts 3, 20 and 5, the prefix is 9 characters and has no digits, so s=9 and e=10,
        // s1=19 and e1=21, s2=26 and e2=27, covering each number exactly.
        int e = s + String.valueOf(data.getCountWorkRecord()).length();
        int s1 = e + 9;
        int e1 = s1 + String.valueOf(data.getCountObjectivce()).length();
        int s2 = e1 + 5;
        int e2 = s2 + String.valueOf(data.getCountVoice()).length();
        LogUtils.debug("s:" + s + "--e:" + e + "--s1:" + s1 + "-e1:" + e1 + "--s2:" + s2 + "-e2:" + e2);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sb);
        // The color resource is read as a string such as "#RRGGBB" and parsed, and each of the
        // three spans gets its own span object.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(getString(R.color.theme_orange))), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(getString(R.color.theme_orange))), s1, e1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(getString(R.color.theme_orange))), s2, e2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText.setText(spannableStringBuilder);
    }

    private void showResult(ImproveLineDataBean response, Response repsonseData, boolean isSucess) {
        // Only a destroyed MyClassDetailActivity blocks drawing; any other host activity always
        // goes on to update the views.
        if (!isActivityDestroyed(getActivity())) {
            lineArea.removeAllViews();
            if (!isSucess) {
                errorText.setText("服务器异常,请稍后再试...");
                lineArea.addView(noneView);
            } else {
                if (response != null && response.getInfo() != null) {
                    valueMap = buildValueMap(response, checkedType);
                    dataLabels = buildLabels(response, checkedType);
                } else {
                    dataLabels = new ArrayList<String>();
                    valueMap = new HashMap<Integer, Double>();
                }
                // If ChartHelper returns null, the error text set below is added in place of the
                // chart.
                View lineView = ChartHelper.getInstance().createLineChartView(getActivity(), dataLabels, valueMap, checkedType);
                errorText.setText("绘制图形异常...");
                lineArea.addView(lineView == null ? errorText : lineView);
            }
        }
    }


    private boolean isActivityDestroyed(Context context) {
        return (context instanceof MyClassDetailActivity) && ((MyClassDetailActivity) context).isDestroyed();
    }


    /**
     * Twelve labels, one for each month of the year.
     */
    private static final String[] numberLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

    /**
     * Both types produce the same twelve labels; any other type value gives an empty list.
     */
    private List<String> buildLabels(ImproveLineDataBean data, int type) {
        int len = 0;
        List<String> al = new ArrayList<String>();
        switch (type) {
            case 1:
                len = numberLabels.length;
                for (int j = 0; j < len; j++) {
                    al.add(numberLabels[j]);
                }
                break;
            case 2:
                len = numberLabels.length;
                for (int j = 0; j < len; j++) {
                    al.add(numberLabels[j]);
                }
                break;
        }
        return al;
    }


    private Map<Integer, Double> buildValueMap(ImproveLineDataBean data, int type) {
        Map<Integer, Double> dataMap = new HashMap<Integer, Double>();
        switch (checkedType) {
            case 1:
                if (!data.getInfo().getObjectivceList().isEmpty()) {
                    for (ImproveLineDataBean.ObjectiveTestData info : data.getInfo().getObjectivceList()) {
                        // Example: 7 correct out of 9 gives 77.77..., which rounds to 78.0. A zero
                        // total gives a non-finite value, and BigDecimal's constructor throws
                        // NumberFormatException for it.
                        double d = info.getCountCorrectOne() / (double) info.getCountWorkAll() * 100;
                        double v = roundToInt(d);
                        // Only the month is kept, so entries from the same month of different
                        // years share a key, and the later one in the list replaces the earlier.
                        dataMap.put(DateUtils.getMonth(info.getDateTime(), "yyyy-MM"), v);
                    }
                }
                break;
            case 2:
                if (!data.getInfo().getVoiceList().isEmpty()) {
                    for (ImproveLineDataBean.VoiceTestData info : data.getInfo().getVoiceList()) {
                        dataMap.put(DateUtils.getMonth(info.getDateTime(), "yyyy-MM"), info.getAvgScorce());
                    }
                }
                break;
        }
        return dataMap;
    }

    /**
     * HALF_UP to zero decimals, so 77.5 becomes 78.0 and 77.49 becomes 77.0; the exact binary
     * value of the double is what gets rounded.
     */
    private double roundToInt(double d) {
        BigDecimal b = new BigDecimal(d);
        return b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * RadioGroup ignores a check of the id that is already checked, so this reloads only when
     * switching back from voice.
     */
    public void checkObjective() {
        typeRadioGroup.check(R.id.outcomes_line_objective);
    }
}
