/*
 * Shows version rows for the software and engine. Each row has a title and a button taken from an
 * UpgradeEntity. The button is hidden when its text is empty, and clicks are passed to the
 * supplied listener with the row position.
 */
package com.zalvafen.tv189.elippadtm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvafen.tv189.elippadtm.entity.UpgradeEntity;
import com.zalvafen.tv189.pearson.R;

import java.util.List;

/**
 * 软件与引擎的版本行，有更新时显示按钮（升级中显示进度）
 */
public class UpgradeListAdapter extends BaseAdapter {
	private Context context;
	private List<UpgradeEntity> items;
	/**
	 * Called for each button click. It must be non-null, because the click handler calls it
	 * directly.
	 */
	private OnItemClickListener listener;

	public UpgradeListAdapter(Context context, List<UpgradeEntity> items, OnItemClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// items must be non-null, because its size is read directly.
		return items.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_upgrade_list, parent, false);
		}
		UpgradeEntity entity = items.get(position);
		((TextView) convertView.findViewById(R.id.upgrade_title_tv)).setText(entity.getTitleInfo());
		Button button = (Button) convertView.findViewById(R.id.upgrade_btn);
		button.setText(entity.getBtnText());
		// INVISIBLE rather than GONE, so the row keeps its layout space whether or not a button is
		// shown.
		button.setVisibility(TextUtils.isEmpty(entity.getBtnText()) ? View.INVISIBLE : View.VISIBLE);
		// A new listener is attached on every bind so that it captures this row's position. A
		// recycled button therefore reports its current row, not an old one.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(v, position);
			}
		});
		return convertView;
	}

	/**
	 * Receives the clicked button and its row position within items.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int index);
	}
}
