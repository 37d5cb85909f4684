/*
 * Shows completion-rate figures in a single CompleteRateNumberFragment under two radio tabs and a
 * date-range picker. It runs in student mode ("0", the default), or in class mode ("1") for one
 * class when the intent supplies the mode, class id and class name. Selecting the first tab resets
 * the range to the previous month and loads with flag true; the second tab reloads the current
 * range with false. Choosing dates reloads with the flag that matches the checked tab. The tab
 * listener and the date listener share startDate, endDate, mode, classId and currentID, so each
 * load uses whatever the last action stored.
 */
package com.zalvafen.tv189.elipteacher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.CalendarUtils;
import com.zalvafen.tv189.elipcomlib.views.DateChooseTextView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.fragment.CompleteRateNumberFragment;
import com.zalvafen.tv189.pearson.R;

import java.util.List;

public class CompleteRateActivity extends BaseActivity implements
		OnClickListener,OnCheckedChangeListener {

	private static final String TAG=CompleteRateActivity.class.getSimpleName();
	private CompleteRateNumberFragment numberFragment;
	private FragmentTransaction fragmentTransaction;
	private String startDate;
	private String endDate;
	private RadioGroup rb;
	private RadioButton person;
	private RadioButton distribution;
	private TextView back;
	private TextView title;
	private LinearLayout mFragmentContainer;
	private String mode="0";// 开始是学生模式
	private String classId;
	private String className;
	private int currentID=0;
	
	private DateChooseTextView dateChooseTextView;
	
	private BaseFragment currentFragment;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_number);
		fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// All three extras must be present; otherwise mode stays "0" and classId and className
		// stay null.
		if (getIntent().getStringExtra("isStudnet") != null
				&& getIntent().getStringExtra("ClassId") != null
				&& getIntent().getStringExtra("ClassName") != null) {
			classId = getIntent().getStringExtra("ClassId");
			className = getIntent().getStringExtra("ClassName");
			mode = getIntent().getStringExtra("isStudnet");
		}
		initViews();
		bindListeners();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		dateChooseTextView=(DateChooseTextView) findViewById(R.id.tv_select_date);
		mFragmentContainer = (LinearLayout) findViewById(R.id.ll_histogram);
		rb = (RadioGroup) findViewById(R.id.rg_homework);
		person = (RadioButton) findViewById(R.id.homework_tab1);
		distribution = (RadioButton) findViewById(R.id.homework_tab2);
		back = (TextView) findViewById(R.id.tv_return);
		title = (TextView) findViewById(R.id.textView);
		// In class mode the back label shows the class name instead of the screen name.
		if (mode.equals("1")) {
			title.setText(getResources().getString(R.string.click_student_name));
			back.setText(className);
		} else
			back.setText(getResources().getString(R.string.complete_rate));
		applyTypeface();
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		back.setOnClickListener(this);
		dateChooseTextView.setOnClickListener(this);
		// The change listener must be set before check(), so that this check runs
		// onCheckedChanged, which creates the fragment and loads the previous month.
		rb.setOnCheckedChangeListener(this);
		rb.check(R.id.homework_tab1);
		
		//点击时间进行请求
		dateChooseTextView.setOnItemClickListener(new DateChooseTextView.OnDateChosenListener() {
			
			@Override
			public void onDatesChosen(List<String> times) {
				if(times!=null){
					dateChooseTextView.setText(dateChooseTextView.formatDateRange(times));
					if(!times.isEmpty()){
						// A non-empty list is taken to hold at least two entries: the start at
						// index 0 and the end at index 1.
						startDate=times.get(0);
						endDate=times.get(1);
						
						if(mode.equals("0")){//按照学生模式
							// currentID is 0 only before any tab has been selected. Resource ids
							// are nonzero, so in that case the switch below matches nothing and
							// only this call runs.
							if(currentID==0){
								numberFragment.loadRateByStudent(startDate, endDate, true);//第一次展示
							}
							switch (currentID) {
							case R.id.homework_tab1:
								numberFragment.loadRateByStudent(startDate, endDate, true);
								break;
							case R.id.homework_tab2:
								numberFragment.loadRateByStudent(startDate, endDate, false);
								break;
							}
						}else{//按班级模式
							if(currentID==0){
								numberFragment.loadRateByClass(classId, startDate, endDate, true);//第一次展示
							}
							switch (currentID) {
							case R.id.homework_tab1:
								numberFragment.loadRateByClass(classId, startDate, endDate, true);
								break;
							case R.id.homework_tab2:
								numberFragment.loadRateByClass(classId, startDate, endDate, false);
								break;
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			finish();
			break;
		case R.id.tv_select_date:
			dateChooseTextView.showDateDialog();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity here, and the event is still passed on to the base class.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置自定义字体
	 */
	private void applyTypeface() {
		Typeface mTypeface = ElipApp.getInstance().getTypeface();
		back.setTypeface(mTypeface);
		title.setTypeface(mTypeface);
		dateChooseTextView.setTypeface(mTypeface);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Each change gets a fresh transaction. The container is hidden while the fragment is
		// swapped and made visible again after the commit.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			fragmentTransaction.hide(currentFragment);
			mFragmentContainer.setVisibility(View.GONE);
		}
	
		switch (checkedId) {
		case R.id.homework_tab1:
			// The fragment is created once and afterwards only shown, because both tabs share the
			// same instance.
			if (numberFragment == null) {
				numberFragment = new CompleteRateNumberFragment();
				fragmentTransaction.add(R.id.ll_histogram, numberFragment);
			} else {
				fragmentTransaction.show(numberFragment);
			}

			//第一项展示默认的时间进行展示
			updateDateAndLoad();
			currentFragment = numberFragment;
			break;
		case R.id.homework_tab2:
			if (numberFragment == null) {
				numberFragment = new CompleteRateNumberFragment();
				fragmentTransaction.add(R.id.ll_histogram, numberFragment);
			} else {
				fragmentTransaction.show(numberFragment);
			}
			if(mode.equals("0")){//按照学生模式
				// The second tab reuses startDate and endDate from the last load or date choice
				// instead of resetting them.
				numberFragment.loadRateByStudent(startDate, endDate, false);
			}else{//按班级模式
				numberFragment.loadRateByClass(classId, startDate, endDate, false);
			}
			currentFragment = numberFragment;
		    break;
		}
		// Recorded so that later date choices know which flag to pass.
		currentID=checkedId;
		fragmentTransaction.addToBackStack(null);
		// commitAllowingStateLoss does not throw if state was already saved, but this change may
		// then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
		mFragmentContainer.setVisibility(View.VISIBLE);
	}

	/***
     * 更新日期并且加载数据
     */
    private void updateDateAndLoad() {
    	int year;
    	int month;
		// getMonth() is treated as 1-based. If it returns 1, the label becomes the previous year
		// with month 12; if it returns 3, the label shows month 2 padded as "02". The actual range
		// comes from getPreviousMonthRange, whose first two entries are used as start and end.
		if(CalendarUtils.getMonth()==1){
			year=CalendarUtils.getYear()-1;
			month=12;
		}else{
			year=CalendarUtils.getYear();
			month=CalendarUtils.getMonth()-1;
		}
		dateChooseTextView
				.setText(year + "." + (month < 10 ? ("0" + month) : month));
		List<String> list = CalendarUtils.getPreviousMonthRange();
		startDate = list.get(0);
		endDate = list.get(1);
		// Loads the new range with flag true, the same flag the first tab uses, since the first
		// tab is the only caller.
		if (numberFragment != null) {// 重新加载一个月的数据
			if(mode.equals("0")){//学生模式
				numberFragment.loadRateByStudent(startDate, endDate, true);
			}else{//班级模式
				numberFragment.loadRateByClass(classId, startDate, endDate, true);
			}
		}
	}
	
}
