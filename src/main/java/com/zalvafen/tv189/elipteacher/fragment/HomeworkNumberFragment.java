/*
 * Fetches homework counts from HomeworkApiImpl and lists them as rows, each a name button over a
 * progress bar labelled with a count of 份, or shows an error text when there is nothing to show.
 * loadNumbers and loadByClass read the current user id, send the request, and hand the result to
 * showResult. showResult saves the returned list in infoList, which HomeworkAdapter reads
 * directly, and attaches a new adapter. onCreate must run before a load, since it sets context,
 * and onCreateView must run before a result arrives, since it finds the views.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.AnalyseHomeworkActivity;
import com.zalvafen.tv189.elipcomlib.beans.DoHomeworkNumberBean;
import com.zalvafen.tv189.elipcomlib.beans.DoHomeworkNumberBean.DoHomeworkInfo;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.e.homework.HomeworkApiImpl;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipcomlib.views.MyProgressBar;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.HomeworkNumberActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.List;

public class HomeworkNumberFragment extends BaseFragment {
	/**
	 * Used only by the adapter to create rows; built in onCreate from the activity's inflater
	 * service.
	 */
	private LayoutInflater inflater;
	private FrameLayout histogramContainer ;
	/**
	 * Overwritten by each successful response; the adapter has no copy, so it always draws from
	 * the list currently held here.
	 */
	private List<DoHomeworkInfo> infoList=null;
	private HomeworkApiImpl numberRequest;
	private TextView errorText;
	private Context context;
	/**
	 * Written only by loadByClass; student-row clicks read it at click time.
	 */
	private String classId;
	/**
	 * Left unchanged when the stored user info has no id.
	 */
	private String userId;
	private ListView listView;
	private Typeface typeface;
	private ImageView backgroundImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = ElipApp.getInstance().getTypeface();
		
		numberRequest = new HomeworkApiImpl();
	    // Required by UserInfoManager in both load methods, so loads must follow onCreate.
	    context = getActivity();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_analysis_listview, container,false);
		listView = (ListView)v.findViewById(R.id.analysis_listview);
		histogramContainer = (FrameLayout) v.findViewById(R.id.frameLayout_histogram);
		errorText = (TextView) v.findViewById(R.id.show_reeor_textview);
		backgroundImage = (ImageView) v.findViewById(R.id.iv_background);
		backgroundImage.setImageResource(R.drawable.homework_number_background);
		errorText.setTypeface(typeface);
		return v;
	}
	
	/**
	 * Per-class request; classId is stored before sending so the resulting rows can forward it,
	 * and reversed is final for use inside the callback.
	 */
	public void loadByClass(String classId,String date, String homeworkType,final boolean reversed){
		if(numberRequest==null){
			numberRequest = new HomeworkApiImpl();
		}
		this.classId=classId;
		UserInfoBean userInfoBean = UserInfoManager.getInstance(context).getUserInfo();
		if (userInfoBean.getUserId() != null) {
			userId = userInfoBean.getUserId();
		}
		// isStudent is false for this request, so each row links to AnalyseHomeworkActivity for
		// its entry's user.
		numberRequest.getHomeworkNumberByType(date, homeworkType, classId, userId, new ResponseCallback<DoHomeworkNumberBean<DoHomeworkInfo>>() {
			
			@Override
			public void onSuccess(DoHomeworkNumberBean<DoHomeworkInfo> arg0) {
				showResult(arg0, true,false,reversed);
				
			}
			
			@Override
			public void onError(Response arg0) {
				if(arg0!=null){
					LogUtils.error(arg0.getCode()+": "+arg0.getMsg());
				}
				// Any error, including a null response, shows the network error text.
				showResult(null, false,false,reversed);
			}
		});
	}
	/**
	 * Request without a class; rows built from it open HomeworkNumberActivity with the entry's
	 * class id and name.
	 */
	public void loadNumbers(String date, String homeworkType,final boolean reversed) {
		if(numberRequest==null){
			numberRequest = new HomeworkApiImpl();
		}
		UserInfoBean userInfoBean = UserInfoManager.getInstance(context).getUserInfo();
		if (userInfoBean.getUserId() != null) {
			userId = userInfoBean.getUserId();
		}
		numberRequest.getHomeworkNumber(date, homeworkType, userId, new ResponseCallback<DoHomeworkNumberBean<DoHomeworkInfo>>() {
			
			@Override
			public void onSuccess(DoHomeworkNumberBean<DoHomeworkInfo> arg0) {
				showResult(arg0, true,true,reversed);
				
			}
			
			@Override
			public void onError(Response arg0) {
				if(arg0!=null){
					LogUtils.error(arg0.getCode()+": "+arg0.getMsg());
				}
				showResult(null, false,true,reversed);
			}
		});
	}
	
	private void showResult(DoHomeworkNumberBean<DoHomeworkInfo> bean, boolean isSuccess,boolean isStudent,boolean reversed){
		// Drops results that arrive after the fragment is detached, because getResources and the
		// views cannot be used then.
		if (!isAdded()) {
			return;
		}
		if (!isSuccess) {
			errorText.setText(getResources().getString(R.string.net_error));
			histogramContainer.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		} else {

			// An exception from getInfo is only printed, leaving infoList as the previous response
			// set it before the emptiness check.
			try {
				infoList = bean.getInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (infoList != null && infoList.size() > 0) {
				histogramContainer.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
				HomeworkAdapter adapter = new HomeworkAdapter();
				listView.setAdapter(adapter);
	    		// Setting the flags after setAdapter still takes effect because getView reads them
	    		// on every bind.
	    		adapter.setStudent(isStudent);
	    		adapter.setReversed(reversed);
			} else {
				// Distinct from the network-error text: the request succeeded but returned a null
				// or empty list.
				errorText.setText(getResources().getString(R.string.student_answer_problem));
				histogramContainer.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
			}

		}
	}
	
	private class ViewHolder{
		Button classButton;
		MyProgressBar progressBar;
	}
	 
	/**
	 * Adapts infoList to rows, in stored or reversed order, choosing each row's click target by
	 * isStudent.
	 */
	private class HomeworkAdapter extends BaseAdapter{
		
		
		private boolean isStudent;
		private boolean reversed;
		private void setStudent(boolean isStudent) {
			this.isStudent = isStudent;
	    }
		private void setReversed(boolean reversed){
			this.reversed = reversed;
		}
		@Override
		public int getCount() {
			// Relies on showResult attaching the adapter only when infoList is non-empty.
			return infoList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return infoList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewHolder=null;
			// Holder created once per new row and kept in the tag, so the drawable setup runs only
			// when a row is created.
			if(arg1==null){
				viewHolder = new ViewHolder();
				arg1 = inflater.inflate(R.layout.fragment_homework_number, arg2,false);
				viewHolder.classButton = (Button) arg1.findViewById(R.id.class_button);
				viewHolder.progressBar = (MyProgressBar) arg1.findViewById(R.id.myprogressbar);
				// Bounds are copied from the bar's current drawable so the replacement fills the
				// same area.
				Drawable drawable = getResources().getDrawable(R.drawable.homework_number_progress_background);
				drawable.setBounds(
						viewHolder.progressBar.getProgressDrawable().getBounds());
				viewHolder.progressBar.setProgressDrawable(drawable);
				// A maximum of 1000 means a count of 100 fills one tenth of the bar.
				viewHolder.progressBar.setMax(1000);
				arg1.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) arg1.getTag();
			}
			// Reversed order maps position p to entry size-1-p; with 3 entries, position 0 binds
			// entry 2.
			if(reversed){
				viewHolder.classButton.setText(infoList.get(infoList.size()-1-arg0).getName());
				// Falls back to the account number when an entry has no name.
				if(infoList.get(infoList.size()-1-arg0).getName()==null){
					viewHolder.classButton.setText(infoList.get(infoList.size()-1-arg0).getAccountNo());
				}
				viewHolder.classButton.setTypeface(typeface);
				viewHolder.progressBar.setText(String.valueOf(infoList.get(infoList.size()-1-arg0).getCount())+"份");
				viewHolder.progressBar.setProgress(infoList.get(infoList.size()-1-arg0).getCount());
				// Captured as finals per bind, since recycled rows are given a fresh listener on
				// every bind.
				final String classId = infoList.get(infoList.size()-1-arg0).getClassId();
				final String className = infoList.get(infoList.size()-1-arg0).getName();
				if(isStudent){
					viewHolder.classButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, HomeworkNumberActivity.class);
		                    intent.putExtra( "ClassId", classId);
		                    intent.putExtra("ClassName", className);
		                    // The extra key and its value "1" are literal strings.
		                    intent.putExtra("isStudnet", "1");
		                    context.startActivity(intent);
						}
					});
				}else{
					final String userId = infoList.get(infoList.size()-1-arg0).getUserId();
					viewHolder.classButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, AnalyseHomeworkActivity.class);
		                    intent.putExtra( "studentId", userId);
		                    // Reads the fragment's classId field when clicked, not the row entry's
		                    // class id.
		                    intent.putExtra("ClassId", HomeworkNumberFragment.this.classId);
		                    context.startActivity(intent);
						}
					});
				}
			}else{
				// Mirrors the reversed branch with position used as the index directly.
				viewHolder.classButton.setText(infoList.get(arg0).getName());
				if(infoList.get(arg0).getName()==null){
					viewHolder.classButton.setText(infoList.get(arg0).getAccountNo());
				}
				viewHolder.classButton.setTypeface(typeface);
				viewHolder.progressBar.setText(String.valueOf(infoList.get(arg0).getCount())+"份");
				viewHolder.progressBar.setProgress(infoList.get(arg0).getCount());
				final String classId = infoList.get(arg0).getClassId();
				final String className = infoList.get(arg0).getName();
				if(isStudent){
					viewHolder.classButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, HomeworkNumberActivity.class);
		                    intent.putExtra( "ClassId", classId);
		                    intent.putExtra("ClassName", className);
		                    intent.putExtra("isStudnet", "1");
		                    context.startActivity(intent);
						}
					});
				}else{
					final String userId = infoList.get(arg0).getUserId();
					viewHolder.classButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, AnalyseHomeworkActivity.class);
		                    intent.putExtra( "studentId", userId);
		                    intent.putExtra("ClassId", HomeworkNumberFragment.this.classId);
		                    context.startActivity(intent);
						}
					});
				}
			}
			return arg1;
		}
		
	}
	
}
