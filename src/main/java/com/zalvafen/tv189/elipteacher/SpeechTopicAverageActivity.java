package com.zalvafen.tv189.elipteacher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.utils.CalendarUtils;
import com.zalvafen.tv189.elipcomlib.views.DateChooseTextView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.fragment.SpeechTopicAverageFragment;
import com.zalvafen.tv189.pearson.R;

import java.util.List;

/**
 * 口语题平均分：按班级（点击班级进入该班学生）
 */
public class SpeechTopicAverageActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private SpeechTopicAverageFragment averageFragment;
	private RadioGroup tabGroup;
	private TextView returnText;
	private TextView titleView;
	private DateChooseTextView dateView;
	private String startDate;
	private String endDate;
	private String className;
	private String classId;
	private String isStudent = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_number);
		if (getIntent().getStringExtra("isStudnet") != null && getIntent().getStringExtra("ClassId") != null
				&& getIntent().getStringExtra("ClassName") != null) {
			classId = getIntent().getStringExtra("ClassId");
			className = getIntent().getStringExtra("ClassName");
			isStudent = getIntent().getStringExtra("isStudnet");
		}
		initViews();
		bindListeners();
	}

	private void initViews() {
		dateView = (DateChooseTextView) findViewById(R.id.tv_select_date);
		tabGroup = (RadioGroup) findViewById(R.id.rg_homework);
		returnText = (TextView) findViewById(R.id.tv_return);
		titleView = (TextView) findViewById(R.id.textView);
		if (isStudent.equals("1")) {
			titleView.setText(R.string.click_student_name);
			returnText.setText(className);
		} else {
			returnText.setText(R.string.speech_topic_average);
		}
		Typeface typeface = ElipApp.getInstance().getTypeface();
		returnText.setTypeface(typeface);
		titleView.setTypeface(typeface);
		dateView.setTypeface(typeface);

		// 默认显示上个月
		int month;
		int year;
		if (CalendarUtils.getMonth() == 1) {
			month = 12;
			year = CalendarUtils.getYear() - 1;
		} else {
			month = CalendarUtils.getMonth() - 1;
			year = CalendarUtils.getYear();
		}
		dateView.setText(year + "." + (month < 10 ? "0" + month : month));
		List<String> dates = CalendarUtils.getPreviousMonthRange();
		startDate = dates.get(0);
		endDate = dates.get(1);
	}

	private void bindListeners() {
		returnText.setOnClickListener(this);
		dateView.setOnClickListener(this);
		dateView.setOnItemClickListener(new DateChooseTextView.OnDateChosenListener() {
			@Override
			public void onDatesChosen(List<String> dates) {
				if (dates != null && !dates.isEmpty()) {
					dateView.setText(dateView.formatDateRange(dates));
					startDate = dates.get(0);
					endDate = dates.get(1);
					loadAverages();
				}
			}
		});
		tabGroup.setOnCheckedChangeListener(this);
		tabGroup.check(R.id.homework_tab1);
	}

	/**
	 * 按当前日期和排序（标签1倒序，标签2正序，同其他作业分析页）加载
	 */
	private void loadAverages() {
		boolean reversed = tabGroup.getCheckedRadioButtonId() == R.id.homework_tab1;
		if (isStudent.equals("1")) {
			averageFragment.loadClassAverages(classId, startDate, endDate, reversed);
		} else {
			averageFragment.loadStudentAverages(startDate, endDate, reversed);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (averageFragment == null) {
			averageFragment = new SpeechTopicAverageFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.ll_histogram, averageFragment);
			transaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		}
		loadAverages();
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
		default:
			break;
		}
	}
}
