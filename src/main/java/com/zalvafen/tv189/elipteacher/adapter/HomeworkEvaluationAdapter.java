package com.zalvafen.tv189.elipteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.AnalyseHomeworkActivity;
import com.zalvafen.tv189.elipcomlib.beans.HomeworkEvaluationBean;
import com.zalvafen.tv189.elipcomlib.beans.HomeworkEvaluationBean.HomeworkEvaluationInfo;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.HomeworkEvaluationActivity;
import com.zalvafen.tv189.pearson.R;

import java.util.List;

/**
 * 作业评价列表：全部班级时每行一个班级（点击查看该班学生），班级内每行一个学生（点击查看其作业分析）
 */
public class HomeworkEvaluationAdapter extends BaseAdapter {

	private Context context;
	private HomeworkEvaluationBean<List<HomeworkEvaluationInfo>> evaluation;
	private int mode; // 0 老师的全部班级，1 某个班级的学生
	private String classId;

	public HomeworkEvaluationAdapter(Context context) {
		this.context = context;
	}

	public void setTarget(int mode, String classId) {
		this.mode = mode;
		this.classId = classId;
	}

	public HomeworkEvaluationBean<List<HomeworkEvaluationInfo>> getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(HomeworkEvaluationBean<List<HomeworkEvaluationInfo>> evaluation) {
		this.evaluation = evaluation;
	}

	@Override
	public int getCount() {
		return evaluation == null || evaluation.getInfo() == null ? 0 : evaluation.getInfo().size();
	}

	@Override
	public Object getItem(int position) {
		return evaluation.getInfo().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.homework_evaluation_item, parent, false);
		}
		final HomeworkEvaluationInfo info = evaluation.getInfo().get(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView remarkView = (TextView) convertView.findViewById(R.id.tv_evaluation);
		TextView countView = (TextView) convertView.findViewById(R.id.tv_count);
		nameView.setTypeface(ElipApp.getInstance().getTypeface());
		nameView.setText(mode == 0 ? info.getClassName() : info.getStudentName());
		remarkView.setText(info.getTeacherRemark());
		countView.setText(info.getCountTeacherRemark() + "次");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (mode == 0) {
					intent = new Intent(context, HomeworkEvaluationActivity.class);
					intent.putExtra("ClassId", info.getClassId());
					intent.putExtra("isStudnet", "1");
				} else {
					intent = new Intent(context, AnalyseHomeworkActivity.class);
					intent.putExtra("studentId", info.getStudentId());
					intent.putExtra("ClassId", classId);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
