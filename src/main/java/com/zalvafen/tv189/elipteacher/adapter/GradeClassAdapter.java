package com.zalvafen.tv189.elipteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.GradeClassBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级列表：每行一个年级班级，点击即选中
 */
public class GradeClassAdapter extends BaseAdapter {

	public interface OnClassClickListener {
		void onItemClick(View v, GradeClassBean gradeClass, int position);
	}

	private Context context;
	private List<GradeClassBean> classes = new ArrayList<GradeClassBean>();
	private OnClassClickListener classClickListener;

	public GradeClassAdapter(Context context, List<GradeClassBean> classes) {
		this.context = context;
		replaceData(classes);
	}

	public void setOnClassClickListener(OnClassClickListener listener) {
		this.classClickListener = listener;
	}

	public void replaceData(List<GradeClassBean> classes) {
		this.classes.clear();
		if (classes != null) {
			this.classes.addAll(classes);
		}
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_student_griditem, parent, false);
		}
		final GradeClassBean gradeClass = classes.get(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.griditem_txt);
		nameView.setTypeface(ElipApp.getInstance().getTypeface());
		nameView.setText(gradeClass.getGradesName() + gradeClass.getClassesName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (classClickListener != null) {
					classClickListener.onItemClick(v, gradeClass, position);
				}
			}
		});
		return convertView;
	}
}
