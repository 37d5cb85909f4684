/*
 * Single-choice list of strings, used for provinces, cities, schools, grades and classes. Before
 * the user clicks anything, the row whose text equals selectedText is shown as checked. After a
 * click, checkedMap holds one position and decides which row is checked. The static selectedIndex
 * lets other code read the last position picked in any instance.
 */
package com.zalvafen.tv189.elippadtm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 省、市、学校、年级、班级的单选列表
 */
public class SelectionListAdapter extends BaseAdapter {
	/** 最近选中的位置 */
	public static Integer selectedIndex;
	/** 选中状态，键为位置 */
	public Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();
	/** 当前已选的文字，未重新选择时标为选中 */
	public String selectedText;
	public ArrayList<String> items;
	private LayoutInflater inflater;

	public SelectionListAdapter(Context context, ArrayList<String> items, String filter) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, since the platform single-choice layout is a
		// single CheckedTextView.
		CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		String item = items.get(position);
		view.setText(item);
		// While checkedMap is empty, a row is checked when its text equals the preset
		// selectedText. After a click, the map decides instead. For example, clicking position 2
		// stores {"2": true}, and from then on only row 2 is checked.
		view.setChecked(checkedMap.isEmpty() ? item.equals(selectedText)
				: Boolean.TRUE.equals(checkedMap.get(String.valueOf(position))));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map is cleared first so that at most one position is true, which keeps the
				// choice single.
				checkedMap.clear();
				checkedMap.put(String.valueOf(position), true);
				// selectedIndex is static, so it is shared by every instance of this adapter and
				// keeps the latest click from any list.
				selectedIndex = position;
				selectedText = items.get(position);
				// Redraws every row so the old check mark is removed.
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
