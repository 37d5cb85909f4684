/*
 * Shows UnitBean entries as buttons, one per row. The row at selectedPosition gets the pressed
 * background, and every other row gets the normal one. Each name is trimmed by cleanUnitName
 * before it is shown, and each newly inflated button is resized by styleUnitButton.
 */
package com.zalvafen.tv189.elipcomlib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvafen.tv189.elipcomlib.beans.UnitBean;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnitListAdapter extends BaseAdapter {
	
	private Context context;
	private List<UnitBean> units;
	/**
	 * Starts at 0, so the first unit is highlighted until setSelectedPosition is called. The
	 * setter does not refresh the list.
	 */
	private int selectedPosition;
	
	public UnitListAdapter(Context context, List<UnitBean> units) {
		this.context = context;
		this.units = units == null ? new ArrayList<UnitBean>() : units;
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		 return units.size();
	}

	@Override
	public Object getItem(int position) {
		return units.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myclass_detail_report_pie_book_hlist_item, null);
			holder = new UnitViewHolder();
			holder.button = (Button) convertView.findViewById(R.id.myclass_detail_report_hlistview_unit);
			// Sizing runs only on inflation, and recycled buttons keep it.
			styleUnitButton(holder.button);
			convertView.setTag(holder);
		} else {
			holder = (UnitViewHolder) convertView.getTag();
		}
		holder.button.setText(cleanUnitName(units.get(position).getUnitName()));
		if (selectedPosition == position) {
			holder.button.setBackgroundResource(R.drawable.myclass_detail_unit_button_bg_pressed);
		} else {
			holder.button.setBackgroundResource(R.drawable.myclass_detail_unit_button_bg_normal);
		}
		return convertView;
	}
	
	private void styleUnitButton(Button button) {
		// The cast expects the button's layout params, when present, to be LinearLayout ones.
		// Sizes and margins are raw pixels.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(60, 60);
		} else {
			params.width = 60;
			params.height = 60;
		}
		params.setMargins(6, 6, 6, 6);
		button.setLayoutParams(params);
	}
	
	private String cleanUnitName(String name) {
		// Null or empty names are shown as the literal text "null".
		String clean = "null";
		if (TextUtils.isEmpty(name)) {
			return clean;
		}
		// Matches four ASCII letters, an optional space, then one or more digits.
		Pattern p = Pattern.compile("[a-zA-Z]{4}[ ]{0,1}[0-9]{1,}");   
		Matcher m = p.matcher(name);   
		if (m.find()) {
			// Removing the first match leaves the rest of the name, and deleting that rest from
			// the name leaves the match. For "Unit 3 Animals" the rest is " Animals" and "Unit 3"
			// is shown. For "Unit1" the rest is empty and the name stays whole.
			return name.replace(m.replaceFirst(""), "");
		} else {
			clean = name;
		}
		return clean;
	}
	
	private class UnitViewHolder {
		Button button;
	}

}
