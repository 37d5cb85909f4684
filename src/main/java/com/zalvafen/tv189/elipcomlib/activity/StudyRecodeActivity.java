/*
 * Shows a month calendar of a student's study record, marking today and the days the student
 * studied. onCreate binds the views and takes the starting month from CustomDate. onResume and
 * each month or year arrow call loadStudyTime, whose callback fills studiedDays and then calls
 * refreshCalendar. refreshCalendar recomputes firstDayOffset and the day list, then attaches or
 * notifies DateAdapter. The adapter reads the activity's date, firstDayOffset, studiedDays and
 * clickListener while drawing cells, and tapping a marked day opens SeeTotalStudyActivity with
 * that date and the student id.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.LearnTimeBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.report.LearnTimeApi;
import com.zalvafen.tv189.elipcomlib.utils.CalendarUtils;
import com.zalvafen.tv189.elipcomlib.utils.CustomDate;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.utils.AppLogger;
import com.zalvafen.tv189.elipstudent.SeeTotalStudyActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

public class StudyRecodeActivity extends BaseActivity {

    private TextView saturdayView, sundayView, mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, returnView;

    private ImageView preMonthView;

    private ImageView nextMonthView;

    private ImageView preYearView;

    private ImageView nextYearView;

    private TextView monthView;

    private TextView yearView;

    private DateAdapter adapter;

    /**
     * The shown year and month; the arrow handlers change its year and month fields in place
     * before each reload.
     */
    private CustomDate date;

    private View.OnClickListener clickListener;

    private GridView gridView;
    //学习记录相关
    private LearnTimeApi studyTimeRequest;
    private Typeface typeface;

    /**
     * Day-of-month numbers the student studied in the shown month; null until the first successful
     * response, then reused and cleared for each load.
     */
    private List<Integer> studiedDays;

    private String studentId;

    /**
     * Count of empty grid cells before day 1; the adapter subtracts it from a grid position to get
     * an index into its day list.
     */
    private int firstDayOffset;

    private List<Integer> dates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener is built before the views are found, and setClickListeners runs last
        // because it hands that listener to the found views; the first data load waits for
        // onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_recode);
        typeface = ElipApp.getInstance().getTypeface();
        studentId = getIntent().getStringExtra("studentId");
        initClickListener();
        initViews();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the record is fetched again after returning from the day detail
        // screen.
        loadStudyTime();
    }

    private void loadStudyTime() {
        if (studyTimeRequest == null) {
            studyTimeRequest = new LearnTimeApi();
        }
        // The month key is the year, a dash and a two-digit month, so year Y with month 3 gives
        // "Y-03" and with month 11 gives "Y-11".
        String date = new StringBuilder().append(this.date.getYear()).append("-")
                .append(this.date.getMonth() < 10 ? ("0" + this.date.getMonth()) : this.date.getMonth()).toString();
        studyTimeRequest.getLearnTime(date, studentId, new ResponseCallback<LearnTimeBean>() {

            @Override
            public void onSuccess(LearnTimeBean data) {
                // A null bean leaves studiedDays unchanged, yet the grid is still redrawn below.
                if (data != null) {
                    if (studiedDays == null) {
                        studiedDays = new ArrayList<Integer>();
                    } else {
                        studiedDays.clear();
                    }
                    if (data.getInfo() != null) {
                        if (!data.getInfo().isEmpty()) {
                            for (LearnTimeBean.LearnTime learnTime : data.getInfo()) {
                                // Each alreadyTime is split on dashes and its third part parsed as
                                // the day, so "a-b-07" adds 7; fewer than three parts or a
                                // non-numeric day throws here.
                                String[] arr = learnTime.getAlreadyTime().split("-");
                                studiedDays.add(Integer.parseInt(arr[2]));
                            }
                        }
                    }
                }
                refreshCalendar();
            }

            @Override
            public void onError(Response response) {
                if(response != null){
                    AppLogger.debug("OnError:", response.getCode() + ";" + response.getMsg());
                }
                // Clearing on failure keeps the previous month's days from being marked on the
                // newly shown month.
                if (studiedDays != null) {
                    studiedDays.clear();
                }
                refreshCalendar();
            }
        });
    }

    private void initClickListener() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_return:
                        finish();
                        break;
                    case R.id.iv_pre_year:
                        // Year arrows change only the year and keep the shown month.
                        date.year--;
                        yearView.setText("" + date.year);
                        loadStudyTime();
                        break;
                    case R.id.iv_next_year:
                        date.year++;
                        yearView.setText("" + date.year);
                        loadStudyTime();
                        break;
                    case R.id.tv_date:
                        // Cells carry their day number as tag only for today and studied days, and
                        // 0 otherwise, so only those days open the detail screen.
                        int day = (Integer) v.getTag();
                        if (day != 0) {
                            Intent intent = new Intent(StudyRecodeActivity.this, SeeTotalStudyActivity.class);
                            // The detail date is dot-separated with two-digit month and day, so
                            // month 3 day 7 gives "Y.03.07".
                            intent.putExtra("requestTime", new StringBuilder().append(date.getYear()).append(".")
                                    .append(date.getMonth() < 10 ? "0" + date.getMonth() : date.getMonth()).append(".")
                                    .append(day < 10 ? "0" + day : day).toString());
                            intent.putExtra("userId", studentId);
                            startActivity(intent);
                        }
                        break;
                    case R.id.iv_pre_month:
                        // Going back from month 1 wraps to 12 of the previous year; the next-month
                        // branch wraps 12 to 1 of the next year.
                        if (date.month == 1) {
                            date.month = 12;
                            date.year--;
                            yearView.setText(String.valueOf(date.year));
                            monthView.setText(date.month + "月");
                        } else {
                            date.month--;
                            monthView.setText(date.month + "月");
                        }
                        loadStudyTime();
                        break;
                    case R.id.iv_next_month:
                        if (date.month == 12) {
                            date.month = 1;
                            date.year++;
                            yearView.setText("" + date.year);
                            monthView.setText(date.month + "月");
                        } else {
                            date.month++;
                            monthView.setText(date.month + "月");
                        }
                        loadStudyTime();
                        break;
                }
            }
        };
    }
    // 初始化控件及数据
        private void initViews() {
            saturdayView = (TextView) findViewById(R.id.tv_saturday);
            sundayView = (TextView) findViewById(R.id.tv_sunday);
            mondayView = (TextView) findViewById(R.id.tv_monday);
            tuesdayView = (TextView) findViewById(R.id.tv_tuesday);
            wednesdayView = (TextView) findViewById(R.id.tv_wednesday);
            thursdayView = (TextView) findViewById(R.id.tv_thurday);
            fridayView = (TextView) findViewById(R.id.tv_friday);
            preMonthView = (ImageView) findViewById(R.id.iv_pre_month);
            nextMonthView = (ImageView) findViewById(R.id.iv_next_month);
            preYearView = (ImageView) findViewById(R.id.iv_pre_year);
            nextYearView = (ImageView) findViewById(R.id.iv_next_year);
            monthView = (TextView) findViewById(R.id.tv_month);
            yearView = (TextView) findViewById(R.id.tv_year);
            returnView = (TextView) findViewById(R.id.tv_return);
            // Needs the text views looked up above, so it must stay after them.
            applyTypeface();
            gridView = (GridView) findViewById(R.id.gv_date);
            // The starting year and month come from CustomDate's constructor.
            date = new CustomDate();
            yearView.setText("" + date.year);
            monthView.setText(date.month + "月");
            // The adapter is not attached here; refreshCalendar attaches it once the first load
            // has given it days.
            adapter = new DateAdapter();
        }

     // 设置控件监听，比如点击事件
    public void setClickListeners(){
        returnView.setOnClickListener(clickListener);
        nextMonthView.setOnClickListener(clickListener);
        nextYearView.setOnClickListener(clickListener);
        preMonthView.setOnClickListener(clickListener);
        preYearView.setOnClickListener(clickListener);
    }

      //应用字体
        public void applyTypeface() {
            Typeface tf = ElipApp.getInstance().getTypeface();
            returnView.setTypeface(tf);
            saturdayView.setTypeface(tf);
            sundayView.setTypeface(tf);
            mondayView.setTypeface(tf);
            tuesdayView.setTypeface(tf);
            wednesdayView.setTypeface(tf);
            thursdayView.setTypeface(tf);
            fridayView.setTypeface(tf);
            monthView.setTypeface(tf);
            yearView.setTypeface(tf);
        }

        private void refreshCalendar() {
            // Rebuilds the grid for date: the offset of day 1 and the list 1..days, e.g. a 30-day
            // month gives 1 to 30.
            firstDayOffset = CalendarUtils.getFirstDayOfWeek(date.getYear(), date.getMonth());
            if (dates == null) {
                dates = new ArrayList<Integer>();
            } else {
                dates.clear();
            }
            int days = CalendarUtils.getMonthDays(date.getYear(), date.getMonth());
            for (int i = 1; i <= days; i++) {
                dates.add(i);
            }
            // The adapter's list is null only before the first call, so the grid gets the adapter
            // once and later calls just notify it.
            if (adapter.getDates() == null) {
                adapter.setDates(dates);
                gridView.setAdapter(adapter);
            } else {
                adapter.setDates(dates);
                adapter.notifyDataSetChanged();
            }
        }

    /**
     * Turns grid positions into calendar cells: position minus firstDayOffset indexes dates;
     * positions before the offset or past the last day become blank padding cells.
     */
    public class DateAdapter extends BaseAdapter {
        public List<Integer> dates;

        private TextView dayView;
        public List<Integer> getDates() {
            return dates;
        }
        public void setDates(List<Integer> days) {
            // Copies the given days into the adapter's own list instead of keeping the caller's
            // list, which refreshCalendar clears and refills.
            if (dates == null) {
                dates = new ArrayList<Integer>();
            } else {
                dates.clear();
            }
            dates.addAll(days);
        }
        @Override
        public int getCount() {
            int gridviewNum = 0;
            // Rounds offset plus days up to whole rows of 7: offset 0 with 28 days gives 28 cells,
            // offset 3 with 31 days gives 34, so 35, and offset 6 with 31 days gives 37, so 42.
            if(firstDayOffset + dates.size()==28){
               gridviewNum = 28;
            }else if (firstDayOffset + dates.size() > 28 && (firstDayOffset + dates.size() <= 35)) {
                gridviewNum = 35;
            } else {
                gridviewNum = 42;
            }
            return gridviewNum;
        }
        @Override
        public Object getItem(int i) {
            Object obj = dates.get(i);
            return obj;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(StudyRecodeActivity.this).inflate(R.layout.studyrecode_date_item,
                        null);
            }
            dayView = (TextView) view.findViewById(R.id.tv_date);
            // Padding cell: text "0" with tag 0, so a tap does nothing; its text is fully
            // transparent on grey or white on white, so no number shows.
            if (i < firstDayOffset || i - firstDayOffset >= dates.size()) {
                // Positions where i % 7 is 0 or 6 form the first and last column, drawn grey as
                // weekend cells; i == 0 is already one of them.
                if (i == 0 || (i + 1) % 7 == 0 || i % 7 == 0) {//周六周日
                    dayView.setText("0");
                    dayView.setTypeface(typeface);
                    dayView.setTag(0);
                    dayView.setTextColor(Color.parseColor("#00ffffff"));
                    dayView.setBackgroundResource(R.color.sao_grey);
                } else {//除周六周日
                    dayView.setText("0");
                    dayView.setTypeface(typeface);
                    dayView.setTag(0);
                    dayView.setTextColor(Color.parseColor("#ffffff"));//默认的字体颜色
                    dayView.setBackgroundResource(R.color.white);
                }
                return view;
            }

            // Today's cell is green with its day as tag, but only while the shown month is the
            // current one; today's number is also taken out of studiedDays here, so the list read
            // by later draws may lack it.
            if (dates.get(i - firstDayOffset) == CalendarUtils.getCurrentMonthDay() && CalendarUtils.isCurrentMonth(date)) {
                dayView.setBackgroundResource(R.color.dategreen);
                dayView.setOnClickListener(clickListener);
                dayView.setTextColor(Color.parseColor("#ffffff"));
                dayView.setTag(dates.get(i - firstDayOffset));
                if (studiedDays != null && !studiedDays.isEmpty() && studiedDays.contains(CalendarUtils.getCurrentMonthDay())) {
                    studiedDays.remove((Integer) CalendarUtils.getCurrentMonthDay());
                }
            } else if (studiedDays != null && !studiedDays.isEmpty() && studiedDays.contains(dates.get(i -firstDayOffset))) {
                dayView.setBackgroundResource(R.color.orange);
                dayView.setOnClickListener(clickListener);
                dayView.setTag(dates.get(i - firstDayOffset));
                dayView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                // Unmarked days keep the column colouring with black text; the listener is set but
                // tag 0 makes a tap do nothing.
                if (i == 0 || (i + 1) % 7 == 0 || i % 7 == 0) {//周六周日
                    dayView.setOnClickListener(clickListener);
                    dayView.setTag(0);
                    dayView.setBackgroundResource(R.color.sao_grey);
                    dayView.setTextColor(Color.parseColor("#000000"));
                } else {
                    dayView.setOnClickListener(clickListener);
                    dayView.setTag(0);
                    dayView.setBackgroundResource(R.color.white);
                    dayView.setTextColor(Color.parseColor("#000000"));//默认的字体颜色
                }
            }
            // Only cells holding a real day reach this point, so the index into dates is in range.
            dayView.setText(String.valueOf(dates.get(i - firstDayOffset)));
            dayView.setTypeface(typeface);
            return view;
        }
    }
}
