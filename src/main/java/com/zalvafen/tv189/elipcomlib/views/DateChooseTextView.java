/*
 * A TextView that opens a month-range dialog and formats the chosen range as text. showDateDialog
 * shows DateMonthDialogFragment on the hosting activity and forwards the selected dates to the
 * listener set through setOnItemClickListener. That listener must be set before a selection
 * arrives. formatDateRange turns the list into a "year.MM" string or a "year.MM ~ year.MM" string.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.dialog.DateMonthDialogFragment;

import java.util.List;

public class DateChooseTextView extends TextView {
	
	private OnDateChosenListener listener;
	private FragmentActivity activity;

	public DateChooseTextView(Context context) {
		this(context, null);
	}

	public DateChooseTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateChooseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be a FragmentActivity, because the cast needs it and the dialog uses
		// its support fragment manager.
		this.activity = (FragmentActivity) context;
	}
	
	public void showDateDialog() {
		DateMonthDialogFragment dateDialogFragment = new DateMonthDialogFragment();
		dateDialogFragment.setDateSelectListener(new DateMonthDialogFragment.DateSelectListener() {
			
			@Override
			public void onDatesSelected(List<String> dates) {
				DateChooseTextView.this.listener.onDatesChosen(dates);
			}
		});
		// Nothing is shown while the activity is finishing.
		if (!DateChooseTextView.this.activity.isFinishing()) {
			dateDialogFragment.show(DateChooseTextView.this.activity.getSupportFragmentManager(), "dateDialog");
		}
	}
	
	public String formatDateRange(List<String> dates) {
		String formatTime = "";
		// Expects at least two strings that start with a four-digit year, with the month from
		// index 5 on. When the first two strings are equal, the month is all the text after index
		// 5, zero-padded, so "yyyy-3" gives "yyyy.03".
		if (dates.get(0).equals(dates.get(1))) {
			String monthText = "";
			if (Integer.parseInt(dates.get(0).substring(5)) < 10) {
				monthText = "0" + dates.get(0).substring(5);
			} else {
				monthText = dates.get(0).substring(5);
			}
			formatTime = dates.get(0).substring(0, 4) + "." + monthText;
		} else {
			// This branch reads the month from indices 5 and 6 only. The end year comes from the
			// last element, while the end month comes from the second element.
			int startMonth = Integer.parseInt(dates.get(0).substring(5, 7));
			int endMonth = Integer.parseInt(dates.get(1).substring(5, 7));
			String startText = "";
			if (startMonth < 10) {
				startText = "0" + startMonth;
			} else {
				startText = "" + startMonth;
			}
				
			String endText = "";
			if (endMonth < 10) {
				endText = "0" + endMonth;
			} else {
				endText = "" + endMonth;
			}
			formatTime = dates.get(0).substring(0, 4) + "." 
					+  startText + " ~ " 
					+ dates.get(dates.size() - 1).substring(0, 4) + "." + endText;
		}
		
		return formatTime;
	}
	
	public void setOnItemClickListener(OnDateChosenListener listener) {
		this.listener = listener;
	}
	
	public interface OnDateChosenListener {
		public void onDatesChosen(List<String> dates);
	}

}
