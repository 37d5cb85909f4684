/*
 * Shows a list of grade and class entries handed over by the launching intent. When one is tapped,
 * it saves that entry's grade and class ids and names to preferences and finishes with RESULT_OK.
 * The list goes straight from the intent extras into the adapter. The chosen values reach the
 * caller only through preferences, not through result data.
 */
package com.zalvafen.tv189.elipteacher;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elipcomlib.beans.GradeClassBean;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipteacher.adapter.GradeClassAdapter;
import com.zalvafen.tv189.elipteacher.adapter.GradeClassAdapter.OnClassClickListener;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseClassActivity extends BaseActivity implements
		OnClassClickListener {
	
	private ListView classListView;
	private ArrayList<GradeClassBean> classes;
	private GradeClassAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		
		classListView = (ListView) findViewById(R.id.choose_class_listview);
		
		//得到用来显示该popup的classes
		classes = getIntent().getExtras().getParcelableArrayList("classInfolist");
		
		setupAdapter();
		showClasses(classes);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only when focus is gained, the window is stretched to the full display height and
		// centred, so the screen appears as a tall centred panel.
		if (hasFocus) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.gravity = Gravity.CENTER;
			params.height = dm.heightPixels;
			getWindow().setAttributes(params);
		}	
	}
	
	/**
	 *设置适配器
	 */
	private void setupAdapter() {
		// The adapter starts with no data; showClasses fills it once the list view is wired.
		adapter = new GradeClassAdapter(this, null);
		classListView.setAdapter(adapter);
		adapter.setOnClassClickListener(this);
	}
	
	private void showClasses(List<GradeClassBean> classes) {
		adapter.replaceData(classes);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(View v, GradeClassBean gradeClass, int position) {
		
		String gradeId=gradeClass.getGradesId();
		String gradeName=gradeClass.getGradesName();
		String classId=gradeClass.getClessesId();
		String className=gradeClass.getClassesName();
		
		PreferenceUtils.getInstance(this).putString("GradeId", gradeId);
		PreferenceUtils.getInstance(this).putString("GradeName", gradeName);
		PreferenceUtils.getInstance(this).putString("ClassId", classId);
		PreferenceUtils.getInstance(this).putString("ClassName", className);
		
		// No data is attached to the result, so a caller must read the four preference keys
		// written above after it sees RESULT_OK.
		setResult(RESULT_OK);   
		finish();
	}
}
