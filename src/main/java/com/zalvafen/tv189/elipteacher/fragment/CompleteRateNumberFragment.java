/*
 * Shows homework completion rates as a list of progress bars, one row per class or per student,
 * and opens a detail screen when a row's button is tapped. Each of the two load methods asks
 * HomeworkApiImpl for the data and sends the callback result to showResult. showResult either
 * fills the shared items list and attaches a new adapter, or hides the chart and shows an error
 * text. The adapter reads items directly, so the list and the flags passed to it decide every row.
 * Call a load method only after onCreate, because that is where context is set.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.AnalyseHomeworkActivity;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.e.homework.HomeworkApiImpl;
import com.zalvafen.tv189.elipcomlib.beans.CompeletlyBeans;
import com.zalvafen.tv189.elipcomlib.beans.DoHomeworkNumberBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.MyProgressBar;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.CompleteRateActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.List;

public class CompleteRateNumberFragment extends BaseFragment {
	/**
	 * Holds the rows of the latest successful response; the adapter reads it for every count, item
	 * and row.
	 */
	private List<CompeletlyBeans> items = null;
	/**
	 * Taken from the activity's layout inflater service in onCreate; getView uses it for each new
	 * row.
	 */
	private LayoutInflater inflater;
	private HomeworkApiImpl homeworkApiImpl;
	private ImageView backgroundView;
	private FrameLayout histogramFrame;
	private TextView errorTextView;
	/**
	 * Only overwritten when the stored user info has a non-null id, so it otherwise keeps its
	 * earlier value, starting from null.
	 */
	private String userId;
	private Typeface typeface;
	private Context context;
	private ListView listView;
	/**
	 * Set by loadRateByClass and sent with each student click, so student rows need that method to
	 * have run first.
	 */
	private String classId;
	/**
	 * Captures the activity as context here, so this fragment must be attached before either load
	 * method is called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = ElipApp.getInstance().getTypeface();
		homeworkApiImpl = new HomeworkApiImpl();
		
		context = getActivity();
		inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		
	}
	/**
	 * The error text and the histogram frame found here are the views that showResult switches
	 * between.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_analysis_listview, container,false);
		listView = (ListView) view.findViewById(R.id.analysis_listview);
		backgroundView = (ImageView) view.findViewById(R.id.iv_background);
		backgroundView.setImageResource(R.drawable.achart_background);
		histogramFrame = (FrameLayout) view.findViewById(R.id.frameLayout_histogram);
		errorTextView =  (TextView) view.findViewById(R.id.show_reeor_textview);
		errorTextView.setTypeface(typeface);
		
		return view;
		
		
		
	}
	
	/**
	 * 获取指定班级中学生的完成情况
	 * @param classesId
	 * @param date
	 * @param homeworkType
	 * @param isReversed
	 */
	public void loadRateByClass(final String classesId, String date, String homeworkType, final boolean isReversed) {
		if (homeworkApiImpl == null) {
			homeworkApiImpl = new HomeworkApiImpl();
		}
		// Stored on the fragment because the student row click listeners read it later, after this
		// method has returned.
		classId = classesId;
		UserInfoBean userInfoBean = UserInfoManager.getInstance(context).getUserInfo();
		if (userInfoBean.getUserId() != null) {
			userId = userInfoBean.getUserId();
		}
		// Both callbacks pass isStudent as false, so each returned row is treated as a student.
		homeworkApiImpl.getCompletedHomeworkByType(date, homeworkType, classesId, userId, new ResponseCallback<DoHomeworkNumberBean<CompeletlyBeans>>() {
			@Override
			public void onSuccess(DoHomeworkNumberBean<CompeletlyBeans> bean) {
				showResult(bean, true, false, isReversed);
				
			}
			@Override
			public void onError(Response error) {
				// The error response may be null; the message is logged only when it exists, and
				// showResult runs in both cases.
				if(error !=null){
					LogUtils.error(error.getCode()+": "+error.getMsg());
				}
				showResult(null, false, false, isReversed);
			}
		});
		
	}
	/**
	 * 获取当前用户各班级的完成情况
	 * @param date
	 * @param homeworkType
	 * @param isReversed
	 */
	public void loadRateByStudent(String date, String homeworkType, final boolean isReversed) {
		if (homeworkApiImpl == null) {
			homeworkApiImpl = new HomeworkApiImpl();
		}
		UserInfoBean userInfoBean = UserInfoManager.getInstance(context).getUserInfo();
		if (userInfoBean.getUserId() != null) {
			userId = userInfoBean.getUserId();
		}
		// Both callbacks pass isStudent as true, so each returned row is treated as a class that
		// opens its own completion screen.
		homeworkApiImpl.getCompletedHomework(date, homeworkType, userId, new ResponseCallback<DoHomeworkNumberBean<CompeletlyBeans>>() {
			@Override
			public void onSuccess(DoHomeworkNumberBean<CompeletlyBeans> bean) {
				showResult(bean, true, true, isReversed);
			}
			@Override
			public void onError(Response error) {
				if(error !=null){
					LogUtils.error(error.getCode()+": "+error.getMsg());
				}
				showResult(null, false, true, isReversed);
			}
		});
		
	}
	
	private void showResult(DoHomeworkNumberBean<CompeletlyBeans> bean, boolean isSuccess, boolean isStudent, final boolean isReversed) {
		// The callback may arrive after the fragment has been detached; returning here avoids
		// touching resources or views.
		if (!isAdded()) {
			return;
		}
		if(isSuccess == false){
			//接口调用失败
			errorTextView.setText(this.getResources().getString(R.string.net_error));
			histogramFrame.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
		}else{
			// If getInfo throws, the exception is only printed and items keeps its earlier value,
			// which the check below then uses.
			try {
				items = bean.getInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			//判断接口调用成功后是否有数据
			if(items !=null&& items.size()>0){
				histogramFrame.setVisibility(View.VISIBLE);
				errorTextView.setVisibility(View.GONE);				
				// A new adapter is made on each success; it has no list of its own and reads the
				// items field.
				HomeworkNumberAdapter adapter = new HomeworkNumberAdapter();
				listView.setAdapter(adapter);
				// isStudent becomes showClasses: true makes rows open the class screen, false
				// makes them open a student's homework analysis.
				adapter.setShowClasses(isStudent);//是否显示班级。班级映射学生
				adapter.setReversed(isReversed);//顺序还是倒序
				
			}else{

				errorTextView.setText(this.getResources().getString(R.string.student_answer_problem));
				histogramFrame.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
			}
			
		}
		
	}
	
	
	/**
	 * Maps items to rows; when reversed, position p shows item size-1-p, so with 5 items position
	 * 0 shows index 4.
	 */
	private class HomeworkNumberAdapter extends BaseAdapter{
		/**列表项是否为班级，点击后打开班级完成情况*/
		private boolean showClasses;
		/** 成员列表是否倒序排放*/
		private boolean reversed;
		private void setShowClasses(boolean show) {
			this.showClasses = show;
		}
		private void setReversed(boolean boo) {
			reversed = boo;
		}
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
			// The id is just the position, so it gives the list position rather than the data
			// index when reversed.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so the progress drawable and the max
			// of 100 are set only when a row is first inflated.
			if (row == null) {
				holder = new ViewHolder();
				row = inflater.inflate(R.layout.fragment_homework_number, parent,false);
				holder.classButton = (Button) row.findViewById(R.id.class_button);
				holder.progressBar = (MyProgressBar) row.findViewById(R.id.myprogressbar);
				Drawable drawable = getResources().getDrawable(R.drawable.completely_progress_background);
				drawable.setBounds(holder.progressBar.getProgressDrawable().getBounds());
				holder.progressBar.setProgressDrawable(drawable);
				holder.progressBar.setMax(100);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			if (reversed) {// 控制顺序
				// Finished divided by total, cast to double so the division is not whole-number
				// division; 3 of 4 gives 75.0 and 2 of 3 gives 66.67.
				double proicent = (double) items.get(items.size() - 1 - position).getFinishWorks() / items.get(items.size() - 1 - position).getWorks()*100;
				holder.classButton.setText(items.get(items.size() - 1- position).getName());
				// A null name falls back to the account number; the click extra below still passes
				// the null name.
				if (items.get(items.size() - 1- position).getName() == null) {
					holder.classButton.setText(items.get(items.size() - 1- position).getAccountNo());
				}
				holder.classButton.setTypeface(typeface);
				// Truncated by the int cast, so 66.67 is shown as "66%" and sets progress 66 out
				// of 100.
				holder.progressBar.setText(String.valueOf((int) proicent)+"%");
				holder.progressBar.setProgress((int) proicent);
				final String classId = items.get(items.size() - 1- position).getClassId();
				final String className = items.get(items.size() - 1- position).getName();
				// Each call sets a new listener, so a recycled row never keeps the target of the
				// item it showed before.
				if (showClasses) {
					// 控制班级的跳转
					holder.classButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clicked) {
							Intent intent = new Intent(context, CompleteRateActivity.class);
							
							intent.putExtra("ClassId", classId);
							intent.putExtra("ClassName", className);
							intent.putExtra("isStudnet", "1");
							context.startActivity(intent);
							
						}
					});

				} else {
					// Student rows pass the fragment's classId, not the row's own class id read
					// above.
					final String studnetId = items.get(items.size() - 1- position).getUserId();
					// 控制学生的跳转
					holder.classButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clicked) {
							Intent intent = new Intent(context, AnalyseHomeworkActivity.class);
							intent.putExtra("studentId", studnetId);
							// Qualified with the outer class because the local classId declared
							// above would otherwise hide the field.
							intent.putExtra("ClassId", CompleteRateNumberFragment.this.classId);
							context.startActivity(intent);
							
						}
					});
				}
			} else {
				// Same steps as the reversed branch, but items are read at the position itself.
				double proicent = (double) items.get(position).getFinishWorks() / items.get(position).getWorks()*100;
				holder.classButton.setText(items.get(position).getName());
				if (items.get(position).getName() == null) {
					holder.classButton.setText(items.get(position).getAccountNo());
				}
				holder.classButton.setTypeface(typeface);
				holder.progressBar.setText(String.valueOf((int) proicent)+"%");
				holder.progressBar.setProgress((int) proicent);
				final String classId = items.get(position).getClassId();
				final String className = items.get(position).getName();
				if (showClasses) {
					// 控制班级的跳转
					holder.classButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clicked) {
							Intent intent = new Intent(context, CompleteRateActivity.class);
							intent.putExtra("ClassId", classId);
							intent.putExtra("ClassName", className);
							intent.putExtra("isStudnet", "1");
							context.startActivity(intent);
							
						}
					});

				} else {
					final String studnetId = items.get(position).getUserId();
					// 控制学生的跳转
					holder.classButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clicked) {
							Intent intent = new Intent(context, AnalyseHomeworkActivity.class);
							intent.putExtra("studentId", studnetId);
							intent.putExtra("ClassId", CompleteRateNumberFragment.this.classId);
							context.startActivity(intent);
							
						}
					});
				}
			}

			// The same row object is returned whether it was newly inflated or recycled.
			return row;
		}
		

	}

	/**列表项：名称按钮和完成进度条
	 */
	private class ViewHolder {
		/**
		 * Shows the class or student name and gets the click listener that opens the detail
		 * screen.
		 */
		Button classButton;//点击按钮
		MyProgressBar progressBar;//学生完成进度
	}
}
