/*
 * Shows one user's book study records for the day given by the "requestTime" extra, as a list
 * loaded five records per page. onCreate finds the views and sets the listeners, then makes the
 * first load in mode 0. Pulling the header or footer shifts pageIndex and reloads in mode 1 or 2.
 * loadStudyInfo stores the mode in refreshMode, which its callback and finishRefresh read to roll
 * back pageIndex and to close the matching pull indicator.
 */
package com.zalvafen.tv189.elipstudent;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.BookStudyInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.resource.BookStudyInfoApi;
import com.zalvafen.tv189.elipcomlib.views.PullToRefreshView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.activity.BaseActivity;
import com.zalvafen.tv189.elippadtm.utils.LogUtils;
import com.zalvafen.tv189.elipteacher.adapter.StudyListAdapter;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

public class SeeTotalStudyActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ListView listView;
	private TextView returnView, styleView, answerView, starView, timeView,
			totalNumView;
	private PullToRefreshView refreshView;
	private List<ImageView> imageViews;
	/**
	 * Page number sent with each request, starting at 1; footer pulls raise it and header pulls
	 * lower it, never below 1.
	 */
	private int pageIndex = 1;
	private BookStudyInfoApi studyRequest;
	private StudyListAdapter studyAdapter;
	private String requestTime;
	private String userId;
	/**
	 * Mode of the load in flight: 0 for the first load, 1 for a header pull, 2 for a footer pull;
	 * read by the callback and by finishRefresh.
	 */
	private int refreshMode;
	private UserInfoBean userInfo;
	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBarVisible(false);
		setBottomBarVisible(false);
		setContentView(R.layout.activity_performance_totalstudy);
		studyRequest = new BookStudyInfoApi();
		userInfo = TMInfoClient.newInstance(this).getUserInfo();
		// Read before initViews, which shows it in timeView, and before the first load, which
		// sends it.
		requestTime = getIntent().getStringExtra("requestTime");
		initViews();
		initListeners();
		// The views and the adapter must exist before this call, because the callback uses
		// studyAdapter and listView.
		loadStudyInfo(0);
	}

	/**
	 * 加载学习记录，refresh 为 0 首次加载、1 下拉刷新、2 上拉加载
	 */
	private void loadStudyInfo(final int refresh) {
		// Kept in a field because the callback runs later and needs to know which indicator to
		// close.
		refreshMode = refresh;
		userId = getIntent().getStringExtra("userId");
		// Dots in the time become dashes before it is sent; the "requestTime" extra must be
		// present, since replace is called on it.
		studyRequest.loadBookStudyInfo(userId, requestTime.replace(".", "-"),
				pageIndex, 5,
				new ResponseCallback<BookStudyInfoBean>() {

					@Override
					public void onSuccess(BookStudyInfoBean bean) {
						if (bean == null || bean.getInfo() == null
								|| bean.getInfo().isEmpty()) {
							// A footer pull with no data undoes its increment: pageIndex 3 goes to
							// 4 on the pull and back to 3 here, so the next pull asks for page 4
							// again.
							if (refreshMode == 2) {
								pageIndex--;
							}
							finishRefresh();
							Toast.makeText(
									SeeTotalStudyActivity.this,
									getResources().getString(
											R.string.student_totalstudy_problem),
									Toast.LENGTH_SHORT).show();
						} else {
							// A null list means the adapter has not been attached yet, so the
							// first page with data attaches it to the list view; later pages
							// refresh it through notifyDataSetChanged.
							if (studyAdapter.getStudyList() == null) {
								studyAdapter.updateData(bean.getInfo());
								studyAdapter.setPage(pageIndex);
								listView.setAdapter(studyAdapter);
							} else {
								studyAdapter.updateData(bean.getInfo());
								studyAdapter.setPage(pageIndex);
								studyAdapter.notifyDataSetChanged();
								finishRefresh();
							}
						}
					}

					@Override
					public void onError(Response _error) {
						finishRefresh();
						Toast.makeText(
								SeeTotalStudyActivity.this,
								getResources().getString(
										R.string.student_totalstudy_problem_error),
								Toast.LENGTH_SHORT).show();
						LogUtils.error(_error.getCode() + ":" + _error.getMsg());
					}
				});
	}

	private void initListeners() {
		returnView.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	private void initViews() {
		totalNumView = (TextView) findViewById(R.id.totalstudy_num);
		timeView = (TextView) findViewById(R.id.tv_showtime);
		timeView.setText(requestTime);
		styleView = (TextView) findViewById(R.id.recodequestion_style);
		answerView = (TextView) findViewById(R.id.recodequestion_answer);
		starView = (TextView) findViewById(R.id.totalstudy_xingxing);

		imageViews = new ArrayList<ImageView>();
		listView = (ListView) findViewById(R.id.lv_totalstudy);

		studyAdapter = new StudyListAdapter(this);

		returnView = (TextView) findViewById(R.id.tv_return);
		refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refreshList);

		initTypeface();
	}

	private void initTypeface() {
		typeface = ElipApp.getInstance().getTypeface();
		totalNumView.setTypeface(typeface);
		styleView.setTypeface(typeface);
		answerView.setTypeface(typeface);
		starView.setTypeface(typeface);
		returnView.setTypeface(typeface);
		timeView.setTypeface(typeface);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pageIndex++;
		loadStudyInfo(2);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Steps back one page but stays at 1: pageIndex 3 reloads page 2, and pageIndex 1 reloads
		// page 1.
		if (pageIndex == 1) {
			pageIndex = 1;
		} else {
			pageIndex--;
		}
		loadStudyInfo(1);
	}

	/**
	 * Mode 0 has no pull indicator showing, so the first load closes nothing.
	 */
	private void finishRefresh() {
		if (refreshMode == 1) {
			refreshView.onHeaderRefreshComplete();
		} else if (refreshMode == 2) {
			refreshView.onFooterRefreshComplete();
		}
	}
}
