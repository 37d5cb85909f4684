/*
 * Hosts a single HomeworkNumberFragment under two radio tabs, each asking it to load homework
 * numbers for a date range. The numbers are either for the signed-in user or for a class named in
 * the intent. Checking the first tab in bindListeners fires onCheckedChanged, which creates and
 * adds the fragment and loads the previous month. The second tab reloads the same fragment with
 * false as its last argument. Picking a date range updates the shared start and end fields and
 * reloads according to currentTab, which holds the checked radio button id.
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
import com.zalvafen.tv189.elipteacher.fragment.HomeworkNumberFragment;
import com.zalvafen.tv189.pearson.R;

import java.util.List;

public class HomeworkNumberActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String logTag = HomeworkNumberActivity.class.getSimpleName();

    private RadioGroup tabGroup;
    private RadioButton tab1, tab2;

    private TextView returnView, titleView;

    private DateChooseTextView dateChooser;

    private HomeworkNumberFragment numberFragment;
    private BaseFragment currentFragment;

    private LinearLayout histogramLayout;
    private FragmentTransaction transaction;

    private String startDate;
    private String endDate;

    private String classId;

    private String className;

    /**
     * "0" loads the user's own numbers and any other value loads by classId; "1" also changes the
     * title and puts the class name in the return view.
     */
    private String studentFlag = "0";

    /**
     * Zero only until the first tab is checked; afterwards it holds the checked button's view id,
     * not a tab index.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_number);
        // This transaction is never committed here; onCheckedChanged replaces it with a fresh one
        // each time a tab changes.
        this.transaction = getSupportFragmentManager().beginTransaction();
        // All three extras must be present, otherwise the screen stays in personal mode with
        // classId and className null.
        if(getIntent().getStringExtra("isStudnet") != null &&
                getIntent().getStringExtra("ClassId") != null &&
                getIntent().getStringExtra("ClassName") != null){
            classId = getIntent().getStringExtra("ClassId");
            className = getIntent().getStringExtra("ClassName");
            studentFlag = getIntent().getStringExtra("isStudnet");
        }
        initViews();
        bindListeners();
    }

    private void initViews() {
        dateChooser = (DateChooseTextView) findViewById(R.id.tv_select_date);
        histogramLayout = (LinearLayout) findViewById(R.id.ll_histogram);
        tabGroup = (RadioGroup) findViewById(R.id.rg_homework);
        tab1 = (RadioButton) findViewById(R.id.homework_tab1);
        tab2 = (RadioButton) findViewById(R.id.homework_tab2);
        returnView = (TextView) findViewById(R.id.tv_return);
        titleView = (TextView) findViewById(R.id.textView);
        if(studentFlag.equals("1")){
            titleView.setText(getResources().getString(R.string.click_student_name));
            returnView.setText(className);
        }
        applyTypeface();
    }

    private void initDateAndLoad() {
        // Default to the previous month
        int month;
        int year;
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
        List<String> dates = CalendarUtils.getPreviousMonthRange();
        startDate = dates.get(0);
        endDate = dates.get(1);
        // numberFragment is null only before the first tab check; onCheckedChanged assigns it
        // before calling this method, so the default range is loaded from there.
        if (numberFragment != null) {
            if(studentFlag.equals("0")){
                numberFragment.loadNumbers(startDate, endDate, true);
            }else{
                numberFragment.loadByClass(classId,startDate, endDate, true);
            }
        }
    }

    private void bindListeners() {
        returnView.setOnClickListener(this);
        dateChooser.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is registered first so that this initial check triggers onCheckedChanged,
        // which creates the fragment and performs the first load.
        tabGroup.check(R.id.homework_tab1);
        dateChooser.setOnItemClickListener(new DateChooseTextView.OnDateChosenListener() {
            @Override
            public void onDatesChosen(List<String> dates) {
                if (dates == null) {
                    return;
                }
                dateChooser.setText(dateChooser.formatDateRange(dates));
                if (!dates.isEmpty()) {
                    startDate = dates.get(0);
                    endDate = dates.get(1);
                    if(studentFlag.equals("0")){
                        // The zero check covers the state before any tab was checked; once a tab
                        // is checked, currentTab matches one of the ids below, with tab 1 loading
                        // with true and tab 2 with false.
                        if (currentTab == 0){
                            numberFragment.loadNumbers(startDate, endDate, true);
                        }
                        switch (currentTab) {
                            case R.id.homework_tab1:
                                numberFragment.loadNumbers(startDate, endDate, true);
                                break;
                            case R.id.homework_tab2:
                                numberFragment.loadNumbers(startDate, endDate, false);
                                break;
                        }
                    }else{
                        if (currentTab == 0){
                            numberFragment.loadByClass(classId,startDate, endDate, true);
                        }
                        switch (currentTab) {
                            case R.id.homework_tab1:
                                numberFragment.loadByClass(classId,startDate, endDate, true);
                                break;
                            case R.id.homework_tab2:
                                numberFragment.loadByClass(classId,startDate, endDate, false);
                                break;
                        }
                    }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, but the event is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A new transaction is used for each change, and the hide and the add or show go into the
        // same commit, so for the shared fragment the hide is followed by a show.
        transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            histogramLayout.setVisibility(View.GONE);
        }
        switch (checkedId) {
            case R.id.homework_tab1:
                if (numberFragment == null) {
                    numberFragment = new HomeworkNumberFragment();
                    transaction.add(R.id.ll_histogram, numberFragment);
                } else {
                    transaction.show(numberFragment);
                }
                // Tab 1 resets the label and range to the previous month before loading, while tab
                // 2 below keeps whatever range is currently selected.
                initDateAndLoad();
                currentFragment = numberFragment;
                break;
            case R.id.homework_tab2:
                if (numberFragment == null) {
                    numberFragment = new HomeworkNumberFragment();
                    transaction.add(R.id.ll_histogram, numberFragment);
                } else {
                    transaction.show(numberFragment);
                }
                if(studentFlag.equals("0")){
                    numberFragment.loadNumbers(startDate, endDate, false);
                }else{
                    numberFragment.loadByClass(classId,startDate, endDate, false);
                }
                currentFragment = numberFragment;
                break;
            default:
        }
        // Stored as the view id, which the date listener switches on.
        currentTab = checkedId;
        // Each tab change is pushed on the back stack and committed allowing state loss, so it
        // goes through even after the activity state has been saved; the container hidden above is
        // then made visible again.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        histogramLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Return closes the screen and the date view opens the chooser dialog, whose result goes
        // to the listener from bindListeners.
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
