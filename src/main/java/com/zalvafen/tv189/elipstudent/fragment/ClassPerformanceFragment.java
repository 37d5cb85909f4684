/*
 * Shows the current student's star count, answer count and study time, and opens the answer-record
 * screen from a button. The user is read when the view is built. Each onResume calls
 * loadPerformance, which picks the student id, sends one request for the current date and hands
 * the result, or null on error, to showPerformance. showPerformance writes each value to its view
 * and falls back to a zero string for any value that is missing. The button passes the same
 * studentId, together with headUrl, to the next activity.
 */
package com.zalvafen.tv189.elipstudent.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.StuAllAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.StuAllAnsBean.AllAnsInfo;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.answer.AnswerApi;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.StringUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.activity.RecodeAnswerQuestionAntivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

public class ClassPerformanceFragment extends BaseFragment implements
		View.OnClickListener {
	private final static String TAG = ClassPerformanceFragment.class
			.getSimpleName();
	private TextView starNumView, recordNumView, timeNumView, starNameView,
			recordNameView, timeNameView;
	private AnswerApi performanceRequest;
	private Button answerButton;
	/**
	 * Filled from the logged-in user when that user's type is "1"; otherwise it keeps the value it
	 * already had, and it is the id that both the request and the button use.
	 */
	private String studentId;
	private Typeface typeface;
	private String headUrl;// 头像的web地址

	private UserInfoBean userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		performanceRequest = new AnswerApi();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_classperformance_layout, container, false);

		// Read here rather than in onCreate so it is in place before onResume first calls
		// loadPerformance.
		userInfo = UserInfoManager.getInstance(this.getActivity())
				.getUserInfo();

		bindViews(view);

		return view;
	}

	private void bindViews(View _view) {
		starNumView = (TextView) _view.findViewById(R.id.star_number);
		recordNumView = (TextView) _view.findViewById(R.id.record_number);
		timeNumView = (TextView) _view.findViewById(R.id.time_number);
		starNameView = (TextView) _view.findViewById(R.id.star_name);
		recordNameView = (TextView) _view.findViewById(R.id.record_name);
		timeNameView = (TextView) _view.findViewById(R.id.time_name);

		starNumView.setTypeface(typeface);
		recordNumView.setTypeface(typeface);
		timeNumView.setTypeface(typeface);
		starNameView.setTypeface(typeface);
		recordNameView.setTypeface(typeface);
		timeNameView.setTypeface(typeface);

		starNameView.setText(getActivity().getResources().getString(
				R.string.user_have));
		timeNameView.setText(getActivity().getResources().getString(
				R.string.user_did));
		answerButton = (Button) _view.findViewById(R.id.myclass_performance_btn);
		answerButton.setTypeface(typeface);
		answerButton.setText(getActivity().getResources().getString(
				R.string.look_answer_record));
		answerButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPerformance();
	}

	/**
	 * 获取并显示用户成绩信息(星星数，答题数，学习时长)
	 */
	public void loadPerformance() {
		String theUserId;
		// Type "1" users load their own data; for other users a studentId set earlier is used, and
		// with none the method returns without a request, leaving the views as they were.
		if (userInfo != null && userInfo.getUserType().equals("1")) {
			studentId = userInfo.getUserId();
			theUserId = studentId;
		} else if (studentId != null) {
			theUserId = studentId;
		} else {
			return;
		}
		// The current date time from DateUtils is sent with the user id, so each resume asks for
		// the figures as of now.
		String currentDate = DateUtils.getInstance().getCurrentDateTime();
		performanceRequest.loadStudentAnswers(currentDate, theUserId,
				new ResponseCallback<StuAllAnsBean<AllAnsInfo>>() {

					@Override
					public void onError(Response _error) {
						if (_error != null) {
							LogUtils.error(_error.getCode() + ": "
									+ _error.getMsg());
						}
						// Routing an error through showPerformance with null fills the views
						// through the same fallback path as an empty reply.
						showPerformance(null);
					}

					@Override
					public void onSuccess(StuAllAnsBean<AllAnsInfo> bean) {
						showPerformance(bean);
					}
				});
	}

	/**
	 * 显示星星数、答题数和学习时长
	 * 
	 * @param _bean
	 *            成绩信息，为空时按零显示
	 */
	private void showPerformance(StuAllAnsBean<AllAnsInfo> _bean) {
		AllAnsInfo theInfo;
		// A missing reply or info is replaced by a new AllAnsInfo, so the checks below run either
		// way, and any value it leaves null is shown with the zero string resource.
		if (_bean != null && _bean.getInfo() != null) {
			theInfo = _bean.getInfo();
		} else {
			theInfo = new AllAnsInfo();
		}
		if (theInfo != null && !theInfo.equals("")) {
			String theStarCount = theInfo.getStarCount();
			if (theStarCount == null) {
				Log.i(TAG, "theStarCount == null");
				starNumView.setText(getResources().getString(
						R.string.return_num_zero));
			} else {
				starNumView.setText(theStarCount);
			}
			String theAnswerCount = theInfo.getAnswerCount();
			if (theAnswerCount == null) {
				Log.i(TAG, "theAnswerCount==null");
				recordNumView.setText(getResources().getString(
						R.string.return_num_zero));
			} else {
				recordNumView.setText(theAnswerCount);
			}
			String theStudyTime = theInfo.getStudyTime();
			if (theStudyTime == null) {
				Log.i(TAG, "theStudyTime==null");
				timeNumView.setText(getResources().getString(
						R.string.study_time_zero));
			} else {
				// Study time goes through StringUtils.formatMinutes and gets a "min" suffix; a
				// null time uses study_time_zero rather than return_num_zero.
				timeNumView.setText(StringUtils.formatMinutes(theStudyTime)
						+ "min");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myclass_performance_btn:
			Intent in = new Intent(getActivity(),
					RecodeAnswerQuestionAntivity.class);
			// The extras are keyed "HeadUrl" and "UserId", so the receiving activity must read
			// these exact keys.
			in.putExtra("HeadUrl", headUrl);
			in.putExtra("UserId", studentId);
			startActivity(in);
			break;
		}
	}
}
