/*
 * Month-range picker dialog that turns a chosen start month and end month into two "yyyy-MM-dd"
 * strings: the first day of the start month and the last day of the end month. onCreateDialog
 * inflates the layout, and initViews sets up the views and two CustomDate values that the stepper
 * buttons change. One shared click listener then handles every button. On confirm it reads the
 * year and month back from the header texts, builds "year.month" strings, converts them with
 * getDateRange and passes the two-item list to the DateSelectListener.
 */
package com.zalvafen.tv189.elipcomlib.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.utils.CustomDate;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月份选择器
 */
public class DateMonthDialogFragment extends DialogFragment {

	private Button cancelButton;
	private Button confirmButton;
	/**
	 * Kept as a field so the shared click listener can dismiss it on cancel and confirm.
	 */
	private Dialog dateDialog;
	/**
	 * 月份前后翻页按钮
	 */
	private ImageView startNextYearButton, startNextMonthButton,
			startPreMonthButton, startPreYearButton, endNextMonthButton,
			endNextYearButton, endPreMonthButton, endPreYearButton;
	private TextView startMonthText, startYearText, endMonthText, endYearText,
			startDateText, endDateText;
	private View.OnClickListener clickListener;
	private Typeface typeface;
	/**
	 * Stepper buttons change these in place. Months stay within 1 to 12 and years have no bound.
	 */
	private CustomDate startDate;
	private CustomDate endDate;
	/**
	 * Must be set through setDateSelectListener before confirm is pressed, because the confirm
	 * branch calls it directly.
	 */
	private DateSelectListener dateSelectListener;
	/**
	 * Replaced by the result of getDateRange on each confirm.
	 */
	private List<String> selectedDates = new ArrayList<String>();

	public interface DateSelectListener {
		void onDatesSelected(List<String> dates);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_choose_date, null);
		initViews(view);

		// createClickListener must run before bindClickListeners, otherwise every button would be
		// given a null listener.
		createClickListener();
		bindClickListeners();

		dateDialog = new Dialog(getActivity(), R.style.dialog);
		dateDialog.setContentView(view);

		// The dialog is shown only while the host activity is alive, to avoid showing a window for
		// an activity that is closing.
		if (!getActivity().isFinishing()) {
			dateDialog.show();
		}
		return dateDialog;
	}

	/**
	 * 初始化Views
	 * 
	 */
	private void initViews(View view) {

		typeface = ElipApp.getInstance().getTypeface();
		startDate = new CustomDate();
		endDate = new CustomDate();
		startNextYearButton = (ImageView) view
				.findViewById(R.id.iv_start_next_year);
		startNextMonthButton = (ImageView) view
				.findViewById(R.id.iv_start_next_month);
		startPreMonthButton = (ImageView) view
				.findViewById(R.id.iv_start_pre_month);
		startPreYearButton = (ImageView) view
				.findViewById(R.id.iv_start_pre_year);
		endNextMonthButton = (ImageView) view
				.findViewById(R.id.iv_end_next_month);
		endNextYearButton = (ImageView) view.findViewById(R.id.iv_end_next_year);
		endPreMonthButton = (ImageView) view.findViewById(R.id.iv_end_pre_month);
		endPreYearButton = (ImageView) view.findViewById(R.id.iv_end_pre_year);

		startMonthText = (TextView) view.findViewById(R.id.tv_start_month);
		startYearText = (TextView) view.findViewById(R.id.tv_start_year);
		endMonthText = (TextView) view.findViewById(R.id.tv_end_month);
		endYearText = (TextView) view.findViewById(R.id.tv_end_year);
		startDateText = (TextView) view.findViewById(R.id.tv_start_date);
		endDateText = (TextView) view.findViewById(R.id.tv_end_date);

		endDateText.setTypeface(typeface);
		startDateText.setTypeface(typeface);
		startMonthText.setTypeface(typeface);
		startYearText.setTypeface(typeface);
		endMonthText.setTypeface(typeface);
		endYearText.setTypeface(typeface);

		// Needs the text views and both CustomDate fields assigned above, so it cannot move
		// earlier in this method.
		updateDateTexts();

		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		confirmButton = (Button) view.findViewById(R.id.btn_confirm);
	}
	/**
	 * header上日期的更新
	 */
	private void updateDateTexts() {
		// The "月" suffix is part of the shown text, and the confirm branch removes it again by
		// splitting on it.
		startMonthText.setText(startDate.month + "月");
		startYearText.setText(startDate.year + "");
		endYearText.setText(endDate.year + "");
		endMonthText.setText(endDate.month + "月");
	}

	/**
	 * 绑定点击监听
	 */
	private void bindClickListeners() {
		cancelButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		startNextMonthButton.setOnClickListener(clickListener);
		startPreMonthButton.setOnClickListener(clickListener);
		startNextYearButton.setOnClickListener(clickListener);
		startPreYearButton.setOnClickListener(clickListener);
		endNextMonthButton.setOnClickListener(clickListener);
		endNextYearButton.setOnClickListener(clickListener);
		endPreMonthButton.setOnClickListener(clickListener);
		endPreYearButton.setOnClickListener(clickListener);
	}

	/**
	 * 创建点击监听器
	 */
	private void createClickListener() {
		clickListener = new View.OnClickListener() {
			// Hold the last values written by the month and year steppers. The confirm branch
			// declares local Strings with the same names, which hide these inside that case.
			int startMonth = 0, endMonth = 0, startYear = 0, endYear = 0;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_start_pre_year:// 开始时间-上一年
					startDate.year--;
					startYear = startDate.year;
					startYearText.setText(String.valueOf(startYear));
					break;
				case R.id.iv_start_next_year:// 开始时间-下一年
					startDate.year++;
					startYear = startDate.year;
					startYearText.setText(String.valueOf(startYear));
					break;
				case R.id.iv_start_pre_month:// 开始时间-上一月
					// Month stepping clamps instead of wrapping: pressing previous in January
					// leaves month 1 and does not move to December of the year before.
					if (1 == startDate.month) {
						startMonth = 1;
					} else {
						startDate.month--;
						startMonth = startDate.month;
					}
					startMonthText.setText(String.valueOf(startMonth) + "月");
					break;
				case R.id.iv_start_next_month:// 开始时间-下一月
					// Same clamp at the top: December stays 12 and the year does not advance.
					if (12 == startDate.month) {
						startMonth = 12;
					} else {
						startDate.month++;
						startMonth = startDate.month;
					}
					startMonthText.setText(String.valueOf(startMonth) + "月");
					break;
				case R.id.iv_end_pre_year:// 结束时间-上一年
					endDate.year--;
					endYearText.setText(String.valueOf(endDate.year));
					break;
				case R.id.iv_end_next_year:// 结束时间-下一年
					endDate.year++;
					endYearText.setText(String.valueOf(endDate.year));
					break;
				case R.id.iv_end_pre_month:// 结束时间-上一月
					if (1 == endDate.month) {
						endMonth = 1;
					} else {
						endDate.month--;
						endMonth = endDate.month;
					}
					endMonthText.setText(String.valueOf(endMonth) + "月");
					break;
				case R.id.iv_end_next_month:// 结束时间-下一月
					if (12 == endDate.month) {
						endMonth = 12;
					} else {
						endDate.month++;
						endMonth = endDate.month;
					}
					endMonthText.setText(String.valueOf(endMonth) + "月");
					break;
				case R.id.btn_cancel:// 点击取消
					dateDialog.dismiss();
					break;
				case R.id.btn_confirm:// 点击确定
					// Reads the shown text rather than startDate or endDate. Each stepper updates
					// both, so they match, for example "2019" and "3月".
					String startYear = startYearText.getText().toString();
					String startMonth = startMonthText.getText().toString();
					// Splitting "3月" on "月" yields ["3"], so time_start becomes "2019.3".
					String[] outStartMonth = startMonth.split("月");
					String endYear = endYearText.getText().toString();
					String endMonth = endMonthText.getText().toString();
					String[] outEndMonth = endMonth.split("月");
					String time_start = startYear + "." + outStartMonth[0];
					String time_end = endYear + "." + outEndMonth[0];
					selectedDates = getDateRange(time_start, time_end);
					// The listener receives the two-item list from getDateRange, and only then is
					// the dialog closed.
					dateSelectListener.onDatesSelected(selectedDates);
					dateDialog.dismiss();
					break;
				}
			}
		};
	}

	/**
	 * 获取开始月份的第一天和结束月份的最后一天
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	@SuppressWarnings("unused")
	public List<String> getDateRange(String startTime, String endTime) {
		// Expects a four-digit year at positions 0 to 3, one separator at 4 and the month from
		// position 5 on. For example, "2020.2" twice gives ["2020-02-01", "2020-02-29"], and
		// "2019.11" to "2020.2" gives ["2019-11-01", "2020-02-29"]. The order of start and end is
		// not checked; a reversed range is returned as given. A non-numeric month makes
		// Integer.parseInt throw NumberFormatException.
		List<String> params = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();

		// Identical strings mean a single month, so both dates come from the same year and month.
		if (startTime.equals(endTime)) {

			String time = startTime.substring(0, 4);
			String monthTime = "";
			// Pads one-digit months to two digits, so "2020.2" becomes month "02".
			if (Integer.parseInt(startTime.substring(5)) < 10) {
				monthTime = "0" + startTime.substring(5);
			} else {
				monthTime = startTime.substring(5);
			}

			calendar.set(Calendar.YEAR, Integer.parseInt(time));
			calendar.set(Calendar.MONTH, Integer.parseInt(monthTime) - 1);
			// The day is reset to 1 because the Calendar still holds today's day. With month set
			// to February and today being the 31st, the lenient calendar would roll into March and
			// getActualMaximum would report March's length.
			calendar.set(Calendar.DAY_OF_MONTH, 1);

			// getActualMaximum accounts for leap years, for example 29 for February 2020 and 28
			// for February 2019.
			int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			String time_s = time + "-" + monthTime + "-" + "01";
			String time_e = time + "-" + monthTime + "-"
					+ ((day < 10) ? ("0" + day) : day);

			params.add(time_s);
			params.add(time_e);
		} else {
			// The start of a multi-month range is always day 01, so no Calendar lookup is needed
			// for it.
			String mTime_s = startTime.substring(0, 4);
			String mMonth = startTime.substring(5);

			int month_s = Integer.parseInt(mMonth);
			String st = null;
			if (month_s < 10) {
				st = "0" + month_s;
			} else {
				st = String.valueOf(month_s);
			}
			String time_s = mTime_s + "-" + st + "-" + "01";

			String time_e = "";
			String mTime_e = endTime.substring(0, 4);
			String end_Month = endTime.substring(5);
			int month_e = Integer.parseInt(end_Month);

			String mMonth_e = "";
			if (month_e < 10) {
				mMonth_e = "0" + month_e;
			} else {
				mMonth_e = String.valueOf(month_e);
			}
			// Only the end month goes through the Calendar to find its last day, with the same
			// day-1 reset as above.
			calendar.set(Calendar.YEAR, Integer.parseInt(mTime_e));
			calendar.set(Calendar.MONTH, Integer.parseInt(mMonth_e) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 获取到月的最后一天

			time_e = mTime_e + "-" + mMonth_e + "-"
					+ ((day < 10) ? ("0" + day) : day);

			params.add(time_s);
			params.add(time_e);
		}
		return params;
	}

	public void setDateSelectListener(DateSelectListener dateSelectListener) {
		this.dateSelectListener = dateSelectListener;
	}
}
