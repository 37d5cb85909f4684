/*
 * Fragment showing a student's performance summary and three shortcut tiles. On every resume,
 * loadData fetches data for a student id (the signed-in user when none was set) and an optional
 * class id, and renderPerformance rebuilds six orange-highlighted sentences in a LinearLayout.
 * Also in onCreateView, initGridItems builds the tiles with Intents that carry studentId and
 * classId as they stand at that moment. For the tiles to carry the ids, setStudentId and
 * setClassId must run before the view is created. GridAdapter stores each tile's Intent as the
 * cell view's tag, and onItemClick launches it.
 */
package com.zalvafen.tv189.elipstudent.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.activity.AnalyseHomeworkActivity;
import com.zalvafen.tv189.elipcomlib.activity.StudyRecodeActivity;
import com.zalvafen.tv189.elipcomlib.beans.PerformanceDataBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.report.PerformanceApi;
import com.zalvafen.tv189.elipcomlib.request.report.PerformanceApiImpl;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.CalendarUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.activity.StudentStarRankingActivity;
import com.zalvafen.tv189.elippadtm.utils.AppLogger;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;

public class PerformanceFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private Context context;
	private LinearLayout performanceContainer;
	private UserInfoBean userInfo;
	private GridView gridView;
	/**
	 * Tile data read by GridAdapter by position; the null check in initGridItems creates the list
	 * only once.
	 */
	private ArrayList<PerformanceItem> items;
	private PerformanceItem currentItem;
	private PerformanceApi performanceService;
	private String studentId, classId;
	/**
	 * True only after setClassId; decides whether sentence 0 says "entered this class" or
	 * "registered".
	 */
	private boolean fromClass;

	private Typeface typeface;

	public PerformanceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_performance_layout,
				container, false);
		context = getActivity();
		typeface = ElipApp.getInstance().getTypeface();
		userInfo = TMInfoClient.newInstance(getActivity()).getUserInfo();
		initViews(view);
		return view;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	/**
	 * Also switches the first sentence to class-entry wording, unless loadData later finds classId
	 * null.
	 */
	public void setClassId(String classId) {
		this.classId = classId;
		this.fromClass = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Runs on every onResume, so returning to the fragment refetches and redraws the summary.
	 */
	private void loadData() {
		if (performanceService == null) {
			performanceService = new PerformanceApiImpl();
		}
		// Falls back to the signed-in user, but only after the tile Intents were built, so those
		// Intents keep the earlier value.
		if (studentId == null) {
			studentId = userInfo.getUserId();
		}
		if (classId == null) {
			fromClass = false;
		}
		performanceService.getPerformance(studentId, classId,
				new ResponseCallback<PerformanceDataBean>() {
					@Override
					public void onError(Response response) {
						// Errors are only logged; the container keeps whatever was rendered last.
						if (response != null) {
							AppLogger.debug("OnError:",
									response.getCode() + ";" + response.getMsg());
						}

					}

					@Override
					public void onSuccess(PerformanceDataBean t) {
						// isAdded guards renderPerformance, which calls getString and so needs the
						// fragment attached when the async reply arrives.
						if (t != null && t.getInfo() != null && isAdded()) {
							renderPerformance(t.getInfo());
						}
					}
				});
	}

	private void renderPerformance(PerformanceDataBean.PerformanceInfo info) {
		// Cleared first so repeated resumes replace the six lines instead of appending them.
		performanceContainer.removeAllViews();
		for (int i = 0; i < 6; i++) {
			TextView view = new TextView(context);
			view.setTextColor(Color.BLACK);
			view.setTypeface(typeface);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
			view.setLineSpacing(10, 1);
			StringBuilder sb = new StringBuilder();
			// Filled either from the split registration date or from today's date, then read as
			// year, month, day.
			String[] strs = new String[3];
			switch (i) {
			case 0: //注册或进班信息
				if (!TextUtils.isEmpty(info.getRegDateStr())) {
					// Expects exactly three dash-separated parts; fewer would make strs[1] or
					// strs[2] out of range below.
					strs = info.getRegDateStr().split("-");
				} else {
					// The month gets a leading zero below 10, the day does not.
					strs[0] = String.valueOf(CalendarUtils.getYear());
					strs[1] = String.valueOf(CalendarUtils.getMonth() < 10 ? "0"
							+ CalendarUtils.getMonth() : CalendarUtils.getMonth());
					strs[2] = String.valueOf(CalendarUtils.getDay());
				}
				if (fromClass) {
					sb.append(strs[0] + "年" + strs[1] + "月" + strs[2]
							+ "日进入本班级，至今" + info.getCountDay() + "天;");
				} else {
					sb.append(strs[0] + "年" + strs[1] + "月" + strs[2] + "日注册，至今"
							+ info.getCountDay() + "天;");
				}

				// The first 日 ends the date, so the first span colours everything from the year
				// through 日.
				int index1_1 = sb.indexOf("日");
				SpannableStringBuilder style1_1 = new SpannableStringBuilder(sb);
				style1_1
						.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(getString(R.color.orange))),
								0, index1_1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
				// Offset from 日 to the day count: 日 plus "进入本班级，至今" (8 chars) gives 9, 日 plus
				// "注册，至今" (5 chars) gives 6. With a count of 12 in class mode the span covers
				// index1_1+9 to index1_1+11.
				int len_pre;
				if (fromClass) {
					len_pre = 9;
				} else {
					len_pre = 6;
				}
				style1_1
						.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(getString(R.color.orange))),
								index1_1 + len_pre, index1_1 + len_pre
										+ String.valueOf(info.getCountDay())
												.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色

				view.setText(style1_1);
				performanceContainer.addView(view);
				break;
			case 1: //获得的星星数

				sb.append("获得了" + info.getCountStarsByPerson() + "颗星星;");
				SpannableStringBuilder style1_2 = new SpannableStringBuilder(sb);
				// The prefix 获得了 has no digits, so the first match of the number is the count
				// itself, at index 3.
				int index1_2 = sb.indexOf(String.valueOf(info
						.getCountStarsByPerson()));
				style1_2
						.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(getString(R.color.orange))),
								index1_2, index1_2
										+ String.valueOf(
												info.getCountStarsByPerson())
												.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
				view.setText(style1_2);
				performanceContainer.addView(view);
				break;
			case 2: //打败用户（百分比）
				sb.append("打败" + info.getCoutBeatPercent() + "%的用户;");
				int index1_3 = sb.indexOf(String.valueOf(info
						.getCoutBeatPercent()));
				int len_3 = String.valueOf(info.getCoutBeatPercent()).length();
				SpannableStringBuilder style1_3 = new SpannableStringBuilder(sb);
				// The extra 1 extends the colour over the % sign, e.g. "打败85%" colours indices 2
				// to 5.
				style1_3
						.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(getString(R.color.orange))),
								index1_3, index1_3 + len_3 + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
				view.setText(style1_3);
				performanceContainer.addView(view);
				break;
			case 3: //完成了几道练习？
				// The span uses EXCLUSIVE_INCLUSIVE here and in the next two cases, but the text
				// is never edited afterwards, so it colours the same range.
				sb.append("完成了" + info.getCountWorkAnswer() + "道练习题;");
				int index1_4 = sb.indexOf(String.valueOf(info
						.getCountWorkAnswer()));
				SpannableStringBuilder style1_4 = new SpannableStringBuilder(sb);
				style1_4
						.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(getString(R.color.orange))),
								index1_4, index1_4
										+ String.valueOf(
												info.getCountWorkAnswer())
												.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置颜色
				view.setText(style1_4);
				performanceContainer.addView(view);
				break;
			case 4: //客观题正确率(百分比)
				sb.append("客观题正确率" + info.getCountObjectivcePercent() + "%;");
				int index1_5 = sb.indexOf(String.valueOf(info
						.getCountObjectivcePercent()));
				SpannableStringBuilder style1_5 = new SpannableStringBuilder(sb);
				style1_5
						.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(getString(R.color.orange))),
								index1_5, index1_5
										+ String.valueOf(
												info.getCountObjectivcePercent())
												.length() + 1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置颜色
				view.setText(style1_5);
				performanceContainer.addView(view);
				break;
			case 5: //语音题平均得分
				sb.append("语音题平均得分" + info.getCountAvgVoiceScore() + "。");
				int index1_6 = sb.indexOf(String.valueOf(info
						.getCountAvgVoiceScore()));
				SpannableStringBuilder style1_6 = new SpannableStringBuilder(sb);
				style1_6
						.setSpan(
								new ForegroundColorSpan(Color
										.parseColor(getString(R.color.orange))),
								index1_6, index1_6
										+ String.valueOf(
												info.getCountAvgVoiceScore())
												.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置颜色
				view.setText(style1_6);
				performanceContainer.addView(view);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Must run after context is set in onCreateView, since initGridItems and the adapter use it.
	 */
	public void initViews(View view) {
		performanceContainer = (LinearLayout) view
				.findViewById(R.id.ll_performence);
		gridView = (GridView) view.findViewById(R.id.gv_performance);
		initGridItems();
		gridView.setAdapter(new GridAdapter());
		disableTouchMove();

		gridView.setOnItemClickListener(this);
	}

	/**
	 * One tile: a drawable, a string resource, and the Intent fired on click.
	 */
	public class PerformanceItem {
		int iconRes;
		int titleRes;
		Intent intent;
	}

	/**
	 * 禁止网格移动
	 */
	private void disableTouchMove() {
		// Consuming ACTION_MOVE stops the grid from scrolling; other actions return false so taps
		// still reach onItemClick.
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void initGridItems() {
		if (items == null) {
			items = new ArrayList<PerformanceItem>();
		}

		// currentItem is reused as a scratch reference; each tile gets a new object before it is
		// added.
		currentItem = new PerformanceItem();
		currentItem.iconRes = R.drawable.performance_icon01;
		currentItem.titleRes = R.string.recode_study;
		currentItem.intent = new Intent(context, StudyRecodeActivity.class);
		currentItem.intent.putExtra("studentId", studentId);
		items.add(currentItem);

		currentItem = new PerformanceItem();
		currentItem.iconRes = R.drawable.performance_icon02;
		currentItem.titleRes = R.string.star_ranking_list;
		currentItem.intent = new Intent(context,
				StudentStarRankingActivity.class);
		// The ranking tile's Intent carries no extras.
		items.add(currentItem);

		currentItem = new PerformanceItem();
		currentItem.iconRes = R.drawable.performance_icon03;
		currentItem.titleRes = R.string.homework_analyse;
		currentItem.intent = new Intent(context, AnalyseHomeworkActivity.class);
		currentItem.intent.putExtra("studentId", studentId);
		// The key here is "ClassId", with a capital C, unlike "studentId".
		currentItem.intent.putExtra("ClassId", classId);
		items.add(currentItem);
	}

	public class GridAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given, so icon, title and tag are set again each call to
			// match this position.
			PerformanceItem item = items.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_performance_griditem, null);
			}

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.iv_performanece_item);
			TextView title = (TextView) convertView
					.findViewById(R.id.tv_performance_item);
			title.setTypeface(typeface);
			icon.setBackgroundResource(item.iconRes);
			title.setText(item.titleRes);

			// The tag is how onItemClick gets the Intent without looking up items.
			convertView.setTag(item.intent);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the Intent that getView stored on the clicked cell; a cell without one does
		// nothing.
		Intent intent = (Intent) view.getTag();
		if (intent != null) {
			startActivity(intent);
		}
	}
}
