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

import java.util.List;

/**
 * 班级选择对话框的列表：单选，选中的班级高亮
 */
public class ChooseClassAdapter extends BaseAdapter {

	private Context context;
	private List<GradeClassBean> classes;

	public ChooseClassAdapter(Context context, List<GradeClassBean> classes) {
		this.context = context;
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes == null ? 0 : classes.size();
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
		GradeClassBean gradeClass = classes.get(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.griditem_txt);
		nameView.setTypeface(ElipApp.getInstance().getTypeface());
		nameView.setText(gradeClass.getGradesName() + gradeClass.getClassesName());
		nameView.setTextColor(context.getResources().getColor(
				gradeClass.isSelected() ? R.color.orange : R.color.treasure_box_text_color));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < classes.size(); i++) {
					classes.get(i).setSelected(i == position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
