/*
 * Shows a six-entry grid of homework-analysis screens, each with a label, an icon and the intent
 * that opens it; tapping an entry starts that activity. initViews builds the GridItem list and
 * GridAdapter renders it. The adapter stores each entry's intent as the cell view's tag, and
 * onItemClick reads the tag back, so the two are coupled through that tag. The back button and the
 * title both close the screen.
 */
package com.zalvafen.tv189.elipteacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业成效界面
 *
 */
public class HomeworkAnalysisActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private Typeface typeface;
	private TextView titleView;
	private LayoutInflater inflater;
	private List<GridItem> items;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflater is fetched before initViews because GridAdapter inflates each cell with it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.activity_homework_analysis_layout);

		// The shared app typeface is applied to the title and to every grid label.
		typeface = ElipApp.getInstance().getTypeface();
		
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.homework_analysis);
		titleView.setTypeface(typeface);//设置标题字体
		
		GridView gridView = (GridView) findViewById(R.id.performance_grid);
		
		// Entries appear in the grid in the order they are added below.
		items = new ArrayList<HomeworkAnalysisActivity.GridItem>();

		GridItem item1 = new GridItem();
		item1.labelRes = R.string.homework_number;
		item1.iconRes = R.drawable.homework_an1;
		item1.intent = new Intent(HomeworkAnalysisActivity.this,
				HomeworkNumberActivity.class);
		items.add(item1);

		
		GridItem item2 = new GridItem();
		item2.labelRes = R.string.exercise_number;
		item2.iconRes = R.drawable.homework_an2;
		item2.intent = new Intent(HomeworkAnalysisActivity.this,
				ExerciseNumberActivity.class);
		items.add(item2);

		
		GridItem item3 = new GridItem();
		item3.labelRes = R.string.complete_rate;
		item3.iconRes = R.drawable.homework_an3;
		item3.intent = new Intent(HomeworkAnalysisActivity.this,
				CompleteRateActivity.class);
		items.add(item3);

		GridItem item4 = new GridItem();
		item4.labelRes = R.string.objective_questions_correctly;
		item4.iconRes = R.drawable.homework_an4;
		item4.intent = new Intent(HomeworkAnalysisActivity.this,
				ObjectiveQuestionsCorrectlyActivity.class);
		items.add(item4);

		GridItem item5 = new GridItem();
		item5.labelRes = R.string.speech_topic_average;
		item5.iconRes = R.drawable.homework_an5;
		item5.intent = new Intent(HomeworkAnalysisActivity.this,
				SpeechTopicAverageActivity.class);
		items.add(item5);

		
		GridItem item6 = new GridItem();
		item6.labelRes = R.string.homework_evaluate;
		item6.iconRes = R.drawable.homework_an6;
		item6.intent = new Intent(HomeworkAnalysisActivity.this,
				HomeworkEvaluationActivity.class);
		items.add(item6);

		GridAdapter adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		findViewById(R.id.back_button).setOnClickListener(this);
		// The title is clickable and behaves like the back button.
		findViewById(R.id.homework_analysis).setOnClickListener(this);
	}

	private class GridAdapter extends BaseAdapter {
	
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Clicks are handled through the view tag, not the item id, so returning 0 for every
			// position is enough.
			return 0;//不需要
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as they are. Every field, including the tag, is set again
			// below, so nothing from a previous position remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.performance_griditem,
						parent, false);
			}

			GridItem entry = items.get(position);

			ImageView entryImg = (ImageView) convertView
					.findViewById(R.id.griditem_img);
			TextView entryTxt = (TextView) convertView
					.findViewById(R.id.griditem_txt);
			
			entryTxt.setTypeface(typeface);//设置6个索引字体
			entryTxt.setText(entry.labelRes);
			// getDimension returns pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling the
			// size twice.
			entryTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_sixteen_sp));//设置字的大小
			entryTxt.setTextColor(getResources().getColor(R.color.treasure_box_text_color));//设置字的颜色

			entryImg.setImageResource(entry.iconRes);
			
			// onItemClick reads this tag back to start the matching activity.
			convertView.setTag(entry.intent);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = (Intent) view.getTag();
		
		// A null tag means there is no target, so nothing starts.
		if (intent != null) {
			this.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		// Falls through into default, which only breaks, so the result is the same as the back
		// button.
		case R.id.homework_analysis:
			this.finish();
		default:
			break;
		}
	}

	/**
	 * A plain holder for one grid cell: a string resource, a drawable resource and the intent to
	 * start.
	 */
	private static class GridItem {
		int labelRes;
		int iconRes;
		Intent intent;
	}

}
