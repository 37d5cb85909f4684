/*
 * Shows objective-question correctness charts in one ObjectiveQuestionsCorrectlyFragment under two
 * radio tabs, with a date chooser. An isStudnet extra of "1" switches to class mode, which calls
 * showClassChart with the class id. Otherwise the default "0" uses showChart. Tab 1 passes true
 * and tab 2 passes false to whichever chart call applies. Selecting tab 1 resets the range to the
 * previous month, while a chosen date range replaces start and end and redraws for the current
 * tab. bindListeners checks tab 1 after registering the listener, so the fragment is created and
 * the first chart is drawn during onCreate.
 */
package com.zalvafen.tv189.elipteacher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.CalendarUtils;
import com.zalvafen.tv189.elipcomlib.views.DateChooseTextView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.fragment.ObjectiveQuestionsCorrectlyFragment;
import com.zalvafen.tv189.pearson.R;

import java.util.List;

public class ObjectiveQuestionsCorrectlyActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private FragmentTransaction transaction;
	private BaseFragment currentFragment;
	private ObjectiveQuestionsCorrectlyFragment histogramFragment;
	private RadioGroup tabGroup;
	private RadioButton tab1;
	private RadioButton tab2;
	private TextView returnText;
	private TextView titleView;
	private LinearLayout histogramLayout;
	private DateChooseTextView dateView;
	private String startDate;
	private String endDate;
	private String className;
	private String classId;
	/**
	 * "0" means the default chart mode. "1" switches to class mode with the class title and
	 * showClassChart.
	 */
	private String isStudent="0";
	private static final String TAG = ObjectiveQuestionsCorrectlyActivity.class
			.getSimpleName();
	/**
	 * Stays 0 until the first tab change, then holds the checked RadioButton id.
	 */
	private int	checkedId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_number);
		transaction = getSupportFragmentManager().beginTransaction();
		// The three extras are taken only when all are present. Otherwise classId and className
		// stay null and mode stays "0". The mode key must be spelled isStudnet as written here.
		if (getIntent().getStringExtra("isStudnet")!=null && getIntent().getStringExtra("ClassId") !=null && getIntent().getStringExtra("ClassName")!=null) {
			classId = getIntent().getStringExtra("ClassId");
			className = getIntent().getStringExtra("ClassName");
			isStudent=getIntent().getStringExtra("isStudnet");
		}
		initViews();
		bindListeners();
	}

	private void initViews() {
		dateView = (DateChooseTextView) findViewById(R.id.tv_select_date);
		histogramLayout = (LinearLayout) findViewById(R.id.ll_histogram);
		tabGroup = (RadioGroup) findViewById(R.id.rg_homework);
		tab1 = (RadioButton) findViewById(R.id.homework_tab1);
		tab2 = (RadioButton) findViewById(R.id.homework_tab2);
		returnText = (TextView) findViewById(R.id.tv_return);
		titleView = (TextView) findViewById(R.id.textView);
		if (isStudent.equals("1")) {
			titleView.setText(this.getResources().getString(
					R.string.click_student_name));
			returnText.setText(className);
		} else {
			returnText.setText(this.getResources().getString(
					R.string.objective_questions_correctly));
		}

		applyTypeface();
	}

	/**
	 * Labels and loads the previous month, treating a month value of 1 as the wrap case. For year
	 * Y, month 1 gives "(Y-1).12" and month 7 gives "Y.06", since months below 10 get a leading
	 * zero.
	 */
	private void refreshChart() {
		int month;
		int year;
		if (CalendarUtils.getMonth() == 1) {
			month = 12;
			year = CalendarUtils.getYear() - 1;
		} else {
			month = CalendarUtils.getMonth() - 1;
			year = CalendarUtils.getYear();
		}
		dateView.setText(year + "."+ (month < 10?"0" + month:month));
		// Entry 0 is taken as the start date and entry 1 as the end date.
		List<String> dates = CalendarUtils.getPreviousMonthRange();
		startDate = dates.get(0);
		endDate = dates.get(1);
		if (histogramFragment != null) {
			if (isStudent.equals("0")) {
				histogramFragment.showChart(startDate, endDate, true);
			} else {
				histogramFragment.showClassChart(classId,startDate, endDate, true);
			}
		}
	}

	private void bindListeners() {
		returnText.setOnClickListener(this);
		dateView.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		// Checking after the listener is set makes onCheckedChanged run at once, which creates and
		// shows the fragment.
		tabGroup.check(R.id.homework_tab1);
		dateView.setOnItemClickListener(new DateChooseTextView.OnDateChosenListener() {
			@Override
			public void onDatesChosen(List<String> list) {
				if (list != null) {
					dateView.setText(dateView.formatDateRange(list));
					// A non-empty list is read as exactly a start and an end, so it must hold at
					// least two entries.
					if (!list.isEmpty()) {
						startDate = list.get(0);
						endDate = list.get(1);
						if(isStudent.equals("0")){
							// checkedId is 0 only before any tab change. In that case this draws
							// the tab 1 style chart, which is the true flag.
							if(checkedId == 0){
								 histogramFragment.showChart(startDate, endDate,true);
							}
							switch (checkedId) {
							case R.id.homework_tab1:
								histogramFragment.showChart(startDate, endDate,
										true);
								break;
							case R.id.homework_tab2:
								histogramFragment.showChart(startDate, endDate,
										false);
								break;
							default:
								break;
							}
						}else{
							if(checkedId == 0){
								histogramFragment.showClassChart(classId,startDate, endDate,
										true);
							}
							switch (checkedId) {
							case R.id.homework_tab1:
								histogramFragment.showClassChart(classId,startDate, endDate,
										true);
								break;
							case R.id.homework_tab2:
								histogramFragment.showClassChart(classId,startDate, endDate,
										false);
								break;
							default:
								break;
							}
						}
						
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// Finishes the activity, then still passes the key on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	private void applyTypeface() {
		Typeface typeface = ElipApp.getInstance().getTypeface();
		returnText.setTypeface(typeface);
		titleView.setTypeface(typeface);
		dateView.setTypeface(typeface);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A committed transaction cannot be reused, so each tab change begins a new one.
		transaction = getSupportFragmentManager().beginTransaction();
		// Both tabs use the same fragment instance, so hiding it here is undone by show later in
		// the same transaction.
		if (null != currentFragment) {
			transaction.hide(currentFragment);
			histogramLayout.setVisibility(View.GONE);
		}
		switch (checkedId) {
		case R.id.homework_tab1:
			if (null == histogramFragment) {
				histogramFragment = new ObjectiveQuestionsCorrectlyFragment();
				transaction.add(R.id.ll_histogram, histogramFragment);
			} else {
				transaction.show(histogramFragment);
			}
			// Tab 1 always resets the range to the previous month before redrawing.
			refreshChart();
			currentFragment = histogramFragment;
			break;
		case R.id.homework_tab2:

			if (null == histogramFragment) {
				histogramFragment = new ObjectiveQuestionsCorrectlyFragment();
				transaction.add(R.id.ll_histogram, histogramFragment);
			} else {
				transaction.show(histogramFragment);
			}

			// Tab 2 keeps whatever start and end dates are current, from the last tab 1 reset or
			// date choice.
			if (isStudent.equals("0")) {
				histogramFragment.showChart(startDate, endDate, false);
			} else {

				histogramFragment.showClassChart(classId,startDate, endDate,
						false);
			}
			currentFragment = histogramFragment;
			break;
		default:
			break;
		}
		this.checkedId = checkedId;
		transaction.addToBackStack(null);
		// Unlike commit, this does not throw if the activity's state was already saved.
		transaction.commitAllowingStateLoss();
		histogramLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			finish();
			break;
		case R.id.tv_select_date:
			// The chosen range comes back through the listener registered in bindListeners.
			dateView.showDateDialog();
			break;
		default:
			break;
		}
	}

}
