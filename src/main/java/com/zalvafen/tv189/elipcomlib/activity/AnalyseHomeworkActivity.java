/*
 * Shows a homework report for one student in two tabs: a pie-chart fragment of teacher remarks
 * over one month, and a line-chart fragment over one calendar year. onCreate first resolves the
 * student and class ids, then builds the views, then attaches the click listeners. Building the
 * views makes the initial tab check, and that check creates the pie fragment. Each tab switch
 * hides the current fragment and creates the chosen one once, seeding it with a range from
 * getDateRange. Later date or year changes go straight to the existing fragment's load methods.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.fragment.CommonReportLineFragment;
import com.zalvafen.tv189.elipcomlib.fragment.CommonReportPieFragment;
import com.zalvafen.tv189.elipcomlib.utils.CalendarUtils;
import com.zalvafen.tv189.elipcomlib.utils.CustomDate;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.DateChooseTextView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AnalyseHomeworkActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private TextView returnView;
	private TextView yearView;
	private RadioButton curveButton;
	private RadioButton evaluateButton;
	private ImageView preYearView;
	private ImageView nextYearView;
	
	private DateChooseTextView dateView;
	/**
	 * Holds the year shown by the year selector; the arrow buttons change date.year and reload the
	 * line chart from it.
	 */
	private CustomDate date;

	private UserInfoBean userBean;
	private BaseFragment currentFragment;
	
	private CommonReportPieFragment pieFragment;
	private CommonReportLineFragment lineFragment;
	
	private String studentId;

	private String classId;
	private LinearLayout yearSelector;
	
	private RadioGroup tabGroup;
	private LinearLayout performanceContent;
	private FragmentTransaction transaction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyse_homework);
		userBean = UserInfoManager.getInstance(this).getUserInfo();
		getData();
		initView();
		registerListener();
	}

	private void getData() {
		// User type "1" views its own report, so the id comes from the login and classId stays
		// null. Any other user type takes the student and class from the intent extras "studentId"
		// and "ClassId".
		String userTypeString = userBean.getUserType();
		if(userTypeString.equals("1")){
			studentId = userBean.getUserId();
		}else if(getIntent() != null){
			Intent intent = getIntent();
			studentId = intent.getStringExtra("studentId");
			classId = intent.getStringExtra("ClassId");
		}
	}

	private void initView() {
		date = new CustomDate();
		
		yearSelector = (LinearLayout) findViewById(R.id.ll_select_year);
		dateView = (DateChooseTextView) findViewById(R.id.tv_select_date);
		yearView = (TextView) findViewById(R.id.tv_select_year);
		preYearView = (ImageView) findViewById(R.id.iv_pre_year);
		nextYearView = (ImageView) findViewById(R.id.iv_next_year);
		yearView.setText(String.valueOf(date.year));
		// Shows the default month as year.MM, so month 3 appends "03" after the dot. getDatePart
		// gives the previous month, so in January this reads as December of the prior year.
		dateView.setText((new StringBuilder(String.valueOf(getDatePart("year")))).append(".")
				.append(getDatePart("month")<10?"0"+getDatePart("month"):getDatePart("month")).toString());
		returnView = (TextView) findViewById(R.id.tv_return);
		curveButton = (RadioButton) findViewById(R.id.rb_improvement_curve);
		evaluateButton = (RadioButton) findViewById(R.id.rb_teacher_evaluate);
		tabGroup = (RadioGroup) findViewById(R.id.rg_analyse_homework);
		performanceContent = (LinearLayout) findViewById(R.id.performance_content);
		
		// The listener is attached before check so that the check below fires onCheckedChanged and
		// creates the pie fragment. dateView and yearSelector must already be found, because that
		// handler touches both.
		tabGroup.setOnCheckedChangeListener(this);
		
		tabGroup.check(R.id.rb_teacher_evaluate);
		
		setTypeface();
	}

	private void setTypeface() {
		Typeface tf = ElipApp.getInstance().getTypeface();
		returnView.setTypeface(tf);
		yearView.setTypeface(tf);
		curveButton.setTypeface(tf);
		evaluateButton.setTypeface(tf);
		dateView.setTypeface(tf);
	}

	private void registerListener() {
		returnView.setOnClickListener(this);
		nextYearView.setOnClickListener(this);
		preYearView.setOnClickListener(this);
		dateView.setOnClickListener(this);
		
		dateView.setOnItemClickListener(new DateChooseTextView.OnDateChosenListener() {
			
			@Override
			public void onDatesChosen(List<String> dates) {
				// A null list leaves the label alone. A non-empty list also reloads the pie
				// fragment's remarks, using its first two entries as start and end dates.
				if(dates != null){
					dateView.setText(dateView.formatDateRange(dates));
					if(!dates.isEmpty()){
						pieFragment.loadRemarks(dates.get(0), dates.get(1));
					}
				}
			}
		});
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each switch uses a new transaction: the visible fragment and the container are hidden,
		// and the container is shown again once the commit is queued.
		transaction = this.getSupportFragmentManager().beginTransaction();
		if(currentFragment!=null){
			transaction.hide(currentFragment);
			performanceContent.setVisibility(View.GONE);
		}
		switch (checkedId) {
		case R.id.rb_teacher_evaluate:
			dateView.setVisibility(View.VISIBLE);
			yearSelector.setVisibility(View.GONE);
			if(pieFragment == null){
				pieFragment = new CommonReportPieFragment();
				// The pie tab starts on the default month, so month 4 of year Y gives Y-04-01 to
				// Y-04-30, and it is filtered by the student and class ids.
				List<String> days = getDateRange(1);
				pieFragment.setDateRange(days.get(0),days.get(1));
				pieFragment.setCourseFilter(studentId,classId);
				transaction.add(R.id.performance_content,pieFragment);
			}else{
				transaction.show(pieFragment);
			}
			currentFragment = pieFragment;
			break;
		case R.id.rb_improvement_curve:
			dateView.setVisibility(View.GONE);
			yearSelector.setVisibility(View.VISIBLE);
			if(lineFragment == null){
				lineFragment = new CommonReportLineFragment();
				// The line tab starts on the year in yearView. Here the date pair goes to
				// setClassFilter and the ids go to setDateRange, the reverse of the pie calls.
				List<String> days = getDateRange(2);
				lineFragment.setClassFilter(days.get(0), days.get(1));
				lineFragment.setDateRange(studentId,classId);
				transaction.add(R.id.performance_content,lineFragment);
			}else{
				transaction.show(lineFragment);
			}
			currentFragment = lineFragment;
			break;
		default:
			break;
		}
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		performanceContent.setVisibility(View.VISIBLE);
	}
	

	private List<String> getDateRange(int option) {
		List<String> dates = new ArrayList<String>();
		// Option 1 builds a month range from getDatePart. calendar.set takes a zero-based month,
		// hence month-1, and getActualMaximum gives the month's last day, 28 to 31, so the
		// unpadded day always has two digits.
		if(option == 1){//月
			int month = getDatePart("month");
			int year = getDatePart("year");
			Calendar calendar = Calendar.getInstance();  
	        calendar.set(year, month-1, 1);  
	        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	        String startDate = (new StringBuilder(String.valueOf(year))).append("-")
					.append((month)<10?"0"+(month):month).append("-").append("01").toString();
	        String endDate = (new StringBuilder(String.valueOf(year))).append("-")
					.append((month)<10?"0"+(month):month).append("-").append(lastDay).toString();
	        dates.add(startDate);
	        dates.add(endDate);
		}else{//年
			// Any other option spans the whole year shown in yearView, so text Y gives Y-01-01 to
			// Y-12-31.
			String year = yearView.getText().toString();
			String startDate = year+"-01-01";
			String endDate = year+"-12-31";
			dates.add(startDate);
	        dates.add(endDate);
		}
		return dates;
	}


	/** 根据type获取日期的月份或年份 */
	private int getDatePart(String type) {
		// Returns the previous month and its year, taking CalendarUtils months as 1 to 12. In
		// month 1 this gives month 12 of the previous year, in month 5 it gives month 4 of the
		// same year, and any other type returns 0.
		if ("month".equals(type)) {
			if (CalendarUtils.getMonth() == 1) {
				return 12;
			}
			return CalendarUtils.getMonth() - 1;
		} else if ("year".equals(type)) {
			if (CalendarUtils.getMonth() == 1) {
				return CalendarUtils.getYear() - 1;
			} else {
				return CalendarUtils.getYear();
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			finish();
			break;
		case R.id.tv_select_date:
			dateView.showDateDialog();
			break;
		case R.id.iv_pre_year:
			// Reached only while yearSelector is visible, which the curve tab arranges after
			// creating lineFragment. The new year's range updates the fragment's filter and
			// reloads its data.
			date.year--;
			yearView.setText(String.valueOf(date.year));
			List<String> days = getDateRange(2);
			lineFragment.setClassFilter(days.get(0), days.get(1));
			lineFragment.loadData(days.get(0), days.get(1));
			break;
		case R.id.iv_next_year:
			date.year++;
			yearView.setText(String.valueOf(date.year));
			List<String> days2 = getDateRange(2);
			lineFragment.setClassFilter(days2.get(0), days2.get(1));
			lineFragment.loadData(days2.get(0), days2.get(1));
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity unless it is already finishing, and the key is still passed
		// on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!isFinishing()){
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
}
