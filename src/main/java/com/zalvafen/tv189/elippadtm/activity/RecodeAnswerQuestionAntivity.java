/*
 * Shows one user's answer records for a chosen date range in a paged list, with two date-picker
 * popups, pull-to-refresh paging and a three-dot indicator. onCreate reads the avatar URL and user
 * id from the intent, builds the views, attaches listeners, and then initData issues the first
 * request for today's range. Every request goes through loadAnswerRecords, which stores the
 * refresh mode so completeRefresh can end the matching pull gesture when the callback arrives. The
 * date pickers and the footer and header pulls all change the shared startDate, endDate, pageIndex
 * and loadingMore fields before requesting again, and each successful callback hands the response
 * to the adapter.
 */
package com.zalvafen.tv189.elippadtm.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.StuRecodeAnswerBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.answer.RecodeAnswerApi;
import com.zalvafen.tv189.elipcomlib.views.CircleImageView;
import com.zalvafen.tv189.elipcomlib.views.PullToRefreshView;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.utils.DateUtils;
import com.zalvafen.tv189.elipteacher.adapter.RecodeAnswerAdapter;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecodeAnswerQuestionAntivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = RecodeAnswerQuestionAntivity.class.getSimpleName();
	/** 当前选中的圆点位置 **/
	private int currentPage;
	/** 圆点的集合 **/
	private List<ImageView> dotViews;
	/** 圆点的个数 **/
	private int dotCount;
	/** 刷新方式：0 普通加载，1 下拉刷新，2 上拉加载 **/
	private int refreshMode;

	private TextView totalStudyNumView;

	private TextView totalStudyContentView;

	private TextView recodeStyleView;

	private TextView recodeAnswerView;

	private TextView totalStudyStarsView;

	/** 返回的linearlayout键 **/
	private LinearLayout returnLayout;

	/** 返回按钮 **/
	private TextView returnText;

	/** 显示头像的imageview **/
	private ImageView avatarView;

	/** 开始日期的tv **/
	private TextView startDateText;

	/** 结束日期的tv **/
	private TextView endDateText;

	private ListView listView;

	private String userId;

	private Typeface typeface;

	private PullToRefreshView refreshView;

	/** 上翻页按钮 **/
	private ImageView upArrowView;

	/** 下翻页按钮 **/
	private ImageView downArrowView;

	/** 圆点的容器 **/
	private LinearLayout dotsContainer;

	private RecodeAnswerApi answerApi;

	/** 适配器 * **/
	private RecodeAnswerAdapter answerAdapter;

	/** 必传参数，开始的时间 **/
	private String startDate;

	/** 开始时间的数据容器 * */
	private View startDatePopupContent;

	/** 日期选择器 */
	private DatePicker startDatePicker;

	/** 结束时间的日期选择器 */
	private DatePicker endDatePicker;

	/** 开始时间PopupWindow */
	private PopupWindow startDatePopup;

	/** 必传参数，结束时间 */
	private String endDate;

	/** 结束时间的数据容器 */
	private View endDatePopupContent;

	/** 结束时间PopupWindow */
	private PopupWindow endDatePopup;

	/** 上一个开始日期 ***/
	private String previousStartDate;

	/** 上一个结束日期 ***/
	private String previousEndDate;

	/** 是否为首次加载，首次加载后才关闭日期弹窗 ***/
	private boolean firstLoad = true;

	/** 登陆后保存的信息类 ***/
	private UserInfoBean userInfo;

	/** 当前请求的页码 ***/
	private int pageIndex = 1;

	/** 上一个界面传来的头像地址 **/
	private String headUrl;

	/**
	 * Set only by a footer pull, and cleared by initData and by either date change; when true, a
	 * failed request leaves the list showing its current data instead of emptying it.
	 */
	private boolean loadingMore = false;

	/**
	 * The intent extras must be read before initData, which uses headUrl for the avatar. initViews
	 * must run before initListeners and initData because both use the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_performance_recode);
		setTitleBarVisible(false);
		setBackVisible(false);
		headUrl = this.getIntent().getStringExtra("HeadUrl");

		userId = this.getIntent().getStringExtra("UserId");
		answerApi = new RecodeAnswerApi();
		typeface = ElipApp.getInstance().getTypeface();
		initViews();
		initListeners();
		initData();
	}

	private void initListeners() {
		startDateText.setOnClickListener(this);
		endDateText.setOnClickListener(this);
		returnLayout.setOnClickListener(this);

		upArrowView.setOnClickListener(this);
		downArrowView.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}

	private void initViews() {
		dotViews = new ArrayList<ImageView>();

		// Each popup content is inflated once and reused by every PopupWindow built in onClick, so
		// the pickers keep their chosen dates between openings.
		startDatePopupContent = LayoutInflater.from(this).inflate(R.layout.activity_performance_popview, null);
		endDatePopupContent = LayoutInflater.from(this).inflate(R.layout.activity_performance_popview2, null);
		startDatePicker = (DatePicker) startDatePopupContent.findViewById(R.id.start_dp_calendar);
		// Both popup layouts give their picker the same id, so each lookup is scoped to its own
		// inflated content view.
		endDatePicker = (DatePicker) endDatePopupContent.findViewById(R.id.start_dp_calendar);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		// Both pickers start on today; the listeners fire only on later changes, so the first load
		// comes from initData instead.
		startDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The old label text is saved with its dashes stripped before the label is
				// rewritten, and the request below runs only when the newly formatted date differs
				// from it. Any change resets paging to page 1 and ends load-more mode.
				previousStartDate = ((String) startDateText.getText()).replace("-", "");
				// Month is zero-based, hence the +1, and one-digit months and days are
				// zero-padded: monthOfYear 2 and dayOfMonth 7 give the suffix -03-07.
				startDateText.setText(year + "-" + (monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1))
						+ "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
				Calendar c = Calendar.getInstance();
				c.set(year, monthOfYear, dayOfMonth);
				Date d = c.getTime();
				startDate = DateUtils.formatDate(d);
				pageIndex = 1;
				loadingMore = false;
				if (!previousStartDate.equals(startDate)) {
					loadAnswerRecords(startDate, endDate, 0);
				}
			}
		});

		// Mirrors the start picker but updates endDate and the end label; the current startDate is
		// sent unchanged.
		endDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				previousEndDate = ((String) endDateText.getText()).replace("-", "");
				endDateText.setText(year + "-" + (monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1))
						+ "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
				Calendar c = Calendar.getInstance();
				c.set(year, monthOfYear, dayOfMonth);
				Date d = c.getTime();
				endDate = DateUtils.formatDate(d);
				pageIndex = 1;
				loadingMore = false;
				if (!previousEndDate.equals(endDate)) {
					loadAnswerRecords(startDate, endDate, 0);
				}
			}
		});

		totalStudyNumView = (TextView) findViewById(R.id.totalstudy_num);
		totalStudyContentView = (TextView) findViewById(R.id.totalstudy_content);
		recodeStyleView = (TextView) findViewById(R.id.recodequestion_style);
		recodeAnswerView = (TextView) findViewById(R.id.recodequestion_answer);
		totalStudyStarsView = (TextView) findViewById(R.id.totalstudy_xingxing);
		totalStudyNumView.setTypeface(typeface);
		totalStudyContentView.setTypeface(typeface);
		recodeStyleView.setTypeface(typeface);
		recodeAnswerView.setTypeface(typeface);
		totalStudyStarsView.setTypeface(typeface);
		returnLayout = (LinearLayout) findViewById(R.id.ll_return);
		returnText = (TextView) findViewById(R.id.tv_return);
		returnText.setTypeface(ElipApp.getInstance().getTypeface());
		avatarView = (CircleImageView) findViewById(R.id.iv_useravatar);
		startDateText = (TextView) findViewById(R.id.tv_start_date);
		startDateText.setTypeface(typeface);
		// Both labels start on today's date, in the same zero-padded year-month-day form that the
		// picker listeners write.
		startDateText
				.setText(year + "-" + (month + 1 < 10 ? ("0" + (month + 1)) : (month + 1)) + "-"
						+ (day < 10 ? ("0" + day) : day));
		endDateText = (TextView) findViewById(R.id.tv_date);
		endDateText.setTypeface(typeface);
		endDateText.setText(year + "-" + (month + 1 < 10 ? ("0" + (month + 1)) : (month + 1)) + "-"
				+ (day < 10 ? ("0" + day) : day));
		listView = (ListView) findViewById(R.id.lv_recodequestion);
		// The adapter is created here but attached to the list only after the first successful
		// response.
		answerAdapter = new RecodeAnswerAdapter(this);
		refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refreshList);
		upArrowView = (ImageView) findViewById(R.id.iv_up);
		downArrowView = (ImageView) findViewById(R.id.iv_down);
		dotsContainer = (LinearLayout) findViewById(R.id.ll_dots);
	}

	/**
	 * A user of type 2 shows the avatar URL passed in the intent, and any other type shows the
	 * logged-in user's own avatar. Either falls back to the built-in placeholder when the URL is
	 * empty.
	 */
	private void initData() {
		userInfo = TMInfoClient.newInstance(this).getUserInfo();
		if (userInfo.getUserType().equals("2")) {
			if (!TextUtils.isEmpty(headUrl)) {
				Netroid.displayImage(headUrl, avatarView);
			} else {
				avatarView.setImageResource(R.drawable.noheadphoto);
			}
		} else {
			String tempUrl = userInfo.getHeadUrl();
			if (!TextUtils.isEmpty(tempUrl)) {
				Netroid.displayImage(tempUrl, avatarView);
			} else {
				avatarView.setImageResource(R.drawable.noheadphoto);
			}
		}
		// Three dots are built with the first one lit, matching currentPage 0; onClick relies on
		// this count for its bounds of 0 and 2.
		for (int i = 0; i < 3; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(i == 0 ? R.drawable.left_dot_on : R.drawable.left_dot_off);
			dotsContainer.addView(dot);
			dotViews.add(dot);
		}
		dotCount = dotViews.size();
		// Both ends of the range start as today, so the first request covers a single day.
		startDate = DateUtils.formatDate(new Date());
		endDate = DateUtils.formatDate(new Date());
		loadingMore = false;
		loadAnswerRecords(startDate, endDate, 0);
	}

	/**
	 * mode is 0 for a plain load, 1 for a header pull and 2 for a footer pull. It is stored before
	 * any early return, so completeRefresh later ends the right indicator.
	 */
	private void loadAnswerRecords(String start, String end, int mode) {
		refreshMode = mode;
		String userId;
		// A type 1 user always queries their own id, which overwrites the id from the intent.
		// Other users query the intent's id, and with none there is no request and no callback.
		if (userInfo != null && userInfo.getUserType().equals("1")) {
			this.userId = userInfo.getUserId();
			userId = this.userId;
		} else if (this.userId != null) {
			userId = this.userId;
		} else {
			return;
		}
		// Requests the current pageIndex with five records per page.
		answerApi.loadRecodeAnswers(userId, start, end, pageIndex, 5,
				new ResponseCallback<StuRecodeAnswerBean<StuRecodeAnswerBean.RecodeAnswerInfo>>() {
					@Override
					public void onSuccess(
							StuRecodeAnswerBean<com.zalvafen.tv189.elipcomlib.beans.StuRecodeAnswerBean.RecodeAnswerInfo> bean) {
						// A response whose info data is an empty string counts as no records and
						// only shows a toast, leaving the list as it was.
						if (bean != null && bean.getInfo() != null && !bean.getInfo().getData().equals("")) {
							// On the first successful response the adapter is attached to the
							// list. Later responses swap its data, refresh the list and end any
							// pull-to-refresh indicator.
							if (answerAdapter.getData() == null) {
								answerAdapter.setData(bean);
								listView.setAdapter(answerAdapter);
							} else {
								answerAdapter.setData(bean);
								answerAdapter.notifyDataSetChanged();
								completeRefresh();
							}
						} else {
							Toast.makeText(
									RecodeAnswerQuestionAntivity.this,
									RecodeAnswerQuestionAntivity.this.getResources().getString(
											R.string.student_answer_problem_error), Toast.LENGTH_SHORT).show();
						}
						// After the initial load, any finished request closes whichever date popup
						// exists, so a popup stays up after a date is picked until that request
						// answers.
						if (!firstLoad) {
							if (startDatePopup != null) {
								startDatePopup.dismiss();
							}
							if (endDatePopup != null) {
								endDatePopup.dismiss();
							}
						}
						firstLoad = false;
					}

					@Override
					public void onError(Response response) {
						// A null response skips the toast, the clearing and the indicator reset. A
						// real error on a plain load, a header pull or a date change empties the
						// list, while a failed footer pull keeps the previous page visible.
						if (response != null) {
							if (loadingMore == false) {
								answerAdapter.setData(null);
								answerAdapter.notifyDataSetChanged();
							}
							Toast.makeText(
									RecodeAnswerQuestionAntivity.this,
									RecodeAnswerQuestionAntivity.this.getResources().getString(
											R.string.student_answer_problem), Toast.LENGTH_SHORT).show();
							Log.e("onError", response.getCode() + ":" + response.getMsg());
							completeRefresh();
						}
						if (!firstLoad) {
							if (startDatePopup != null) {
								startDatePopup.dismiss();
							}
							if (endDatePopup != null) {
								endDatePopup.dismiss();
							}
						}
						firstLoad = false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_return:
				this.finish();
				break;
			case R.id.tv_start_date:
				// A new window is built on each click around the shared content view, and touching
				// anywhere inside that content dismisses it.
				startDatePopup = new PopupWindow(startDatePopupContent, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				startDatePopup.setFocusable(true);
				startDatePopup.setOutsideTouchable(true);
				startDatePopup.showAsDropDown(startDateText, -50, 0);
				startDatePopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						startDatePopup.setFocusable(true);
						startDatePopup.dismiss();
						return true;
					}
				});
				break;
			case R.id.tv_date:
				// Same as the start popup, anchored under the end date label.
				endDatePopup = new PopupWindow(endDatePopupContent, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				endDatePopup.setFocusable(true);
				endDatePopup.setOutsideTouchable(true);
				endDatePopup.showAsDropDown(endDateText, -50, 0);
				endDatePopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						endDatePopup.setFocusable(true);
						endDatePopup.dismiss();
						return true;
					}
				});
				break;
			case R.id.iv_up:
				// The arrow buttons only move the highlighted dot between 0 and 2 and swap the
				// arrow images; they issue no request. The guard keeps currentPage from going
				// below 0, so the modulo never sees a negative value.
				if (currentPage != 0) {
					currentPage = (currentPage - 1) % dotCount;
					for (int i = 0; i < dotCount; i++) {
						dotViews.get(i).setImageResource(i == currentPage ? R.drawable.left_dot_on : R.drawable.left_dot_off);
						// At the first dot the up arrow shows off and the down arrow shows on; any
						// other dot reached by moving up shows up on and down off.
						if (currentPage == 0) {
							upArrowView.setImageResource(R.drawable.left_up_arrow_off);
							downArrowView.setImageResource(R.drawable.left_down_arrow_on);
						} else {
							upArrowView.setImageResource(R.drawable.left_up_arrow_on);
							downArrowView.setImageResource(R.drawable.left_down_arrow_off);
						}
					}
				}
				break;

			case R.id.iv_down:
				// Moving down stops at dot 2, the last of the three, so with three dots the modulo
				// never wraps. For example, moving from dot 1 to dot 2 dims the down arrow.
				if (currentPage != 2) {
					currentPage = (currentPage + 1) % dotCount;
					for (int i = 0; i < dotCount; i++) {
						dotViews.get(i).setImageResource(i == currentPage ? R.drawable.left_dot_on : R.drawable.left_dot_off);
						if (currentPage == 2) {
							downArrowView.setImageResource(R.drawable.left_down_arrow_off);
							upArrowView.setImageResource(R.drawable.left_up_arrow_on);
						} else {
							downArrowView.setImageResource(R.drawable.left_down_arrow_on);
							upArrowView.setImageResource(R.drawable.left_up_arrow_off);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Asks for the next page, for example page 2 after page 1. loadingMore makes a failure keep
	 * the current page on screen.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pageIndex++;
		loadingMore = true;
		loadAnswerRecords(startDate, endDate, 2);

	}

	/**
	 * Steps back one page but never below 1: page 3 goes to 2, and page 1 reloads page 1.
	 * loadingMore is left as it was.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (pageIndex == 1) {
			pageIndex = 1;
		} else {
			pageIndex--;
		}
		loadAnswerRecords(startDate, endDate, 1);
	}

	/**
	 * Mode 0 has no pull indicator to end, so plain loads and date changes do nothing here.
	 */
	private void completeRefresh() {
		if (refreshMode == 1) {
			refreshView.onHeaderRefreshComplete();
		} else if (refreshMode == 2) {
			refreshView.onFooterRefreshComplete();
		}
	}
}
