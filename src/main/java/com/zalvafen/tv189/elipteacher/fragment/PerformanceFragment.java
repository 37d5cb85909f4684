/*
 * Shows a grid of three entries, star ranking, homework analysis and my students, each with a
 * label, an icon and an Intent for the screen it opens. onCreateView builds the item list and
 * binds the adapter. getView stores each item's Intent as its cell's tag, and onItemClick reads
 * that tag back to start the activity.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.activity.StudentStarRankingActivity;
import com.zalvafen.tv189.elipteacher.HomeworkAnalysisActivity;
import com.zalvafen.tv189.elipteacher.MyStudentGrideViewActivity;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

public class PerformanceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private Context context;
	private LayoutInflater inflater;
	private Typeface typeface;
	/**
	 * Filled in onCreateView and rebuilt each time the view is recreated. The adapter and click
	 * handler depend on it being set first.
	 */
	private List<GridItem> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		typeface = ElipApp.getInstance().getTypeface();
		// Kept for the adapter, which inflates grid cells with it. The context must be the
		// attached activity, because the item Intents are built from it.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_teacher_performance_layout, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.performance_grid);

		items = new ArrayList<GridItem>();
		GridItem item = new GridItem();
		item.textRes = R.string.start_ranking;
		item.imageRes = R.drawable.performance_star;
		item.intent = new Intent(context, StudentStarRankingActivity.class);
		items.add(item);

		item = new GridItem();
		item.textRes = R.string.homework_analysis;
		item.imageRes = R.drawable.performance_analysis;
		item.intent = new Intent(context, HomeworkAnalysisActivity.class);
		items.add(item);

		item = new GridItem();
		item.textRes = R.string.my_student;
		item.imageRes = R.drawable.performance_student;
		item.intent = new Intent(context, MyStudentGrideViewActivity.class);
		items.add(item);

		gridView.setAdapter(new GridAdapter());
		gridView.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Intent comes from the clicked cell's tag, set in getView. A cell with no tag does
		// nothing.
		Intent intent = (Intent) view.getTag();
		if (intent != null) {
			startActivity(intent);
		}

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
			// Every item has id 0. Clicks are resolved from the cell tag, not from the id.
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused, but each field, including the tag, is reset below. This way a
			// recycled cell never keeps an earlier item's Intent.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.performance_griditem, parent, false);
			}

			GridItem item = items.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.griditem_img);
			TextView textView = (TextView) convertView.findViewById(R.id.griditem_txt);
			textView.setTypeface(typeface);
			textView.setText(item.textRes);
			// getDimension already returns the sp resource in pixels, so the size is set with
			// COMPLEX_UNIT_PX to avoid scaling it twice.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (PerformanceFragment.this.getActivity().getResources().getDimension(R.dimen.text_sixteen_sp)));

			textView.setTextColor(getResources().getColor(R.color.treasure_box_text_color));

			imageView.setImageResource(item.imageRes);
			convertView.setTag(item.intent);
			return convertView;
		}

	}

	private static class GridItem {
		int textRes;
		int imageRes;
		Intent intent;
	}

}
