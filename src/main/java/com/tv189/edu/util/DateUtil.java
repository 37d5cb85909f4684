/*
 * Static helpers that turn epoch milliseconds and second counts into display strings, compare a
 * timestamp's calendar day with today, and parse date strings with an optional time. The parsers
 * accept the compact yyyyMMdd or the dashed yyyy-MM-dd form. The day comparisons go through
 * getDate and compare its year, month and day fields as integers. The parsers return null when the
 * input is null or cannot be parsed, printing the stack trace.
 */
package com.tv189.edu.util;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static final String YYYYMMDD = "yyyyMMdd";

	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";


	/**
	 * 根据传入秒数返回时分秒
	 *
	 * @param useDuration(单位s)
	 */
	public static String getTimeBySecond(int useDuration) {

		// Example: 3725 gives hour 1, remainder 125, minute 2, second 5, so the result is
		// "01:02:05".
		int hour = useDuration / 3600;
		int musui = useDuration % 3600;
		int minute = musui / 60;
		int second = musui % 60;

		return getTimeString(hour) + ":" + getTimeString(minute) + ":"
				+ getTimeString(second);
	}

	public static String getCurrTimeStamp() {
		// Formats with the device's default time zone and locale, as do the other SimpleDateFormat
		// helpers here.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		long currentTime = System.currentTimeMillis();
		Date currentDate = new Date(currentTime);
		return format.format(currentDate);
	}

	/**
	 * Pads 1 to 9 with a leading zero and maps 0 to "00"; 10 and above, and negatives, are printed
	 * as they are.
	 */
	private static String getTimeString(int timeSecond) {

		if (timeSecond != 0) {
			if (timeSecond > 0 && timeSecond < 10) {
				return String.valueOf("0" + timeSecond);
			}

			return String.valueOf(timeSecond);
		}
		return "00";
	}

	/**
	 * Compares calendar days only, through the yyyy年MM月dd日 strings from getDate: year first, then
	 * month on a tie, then day; the same day returns false.
	 */
	public static boolean isBeforeCurrentTime(long time){
		String orderTime = getDate(time);
		String currentTime = getDate(new Date().getTime());
		if((Integer.parseInt(orderTime.substring(0, 4))) > (Integer.parseInt(currentTime.substring(0, 4)))){
			return false;
		}else if((Integer.parseInt(orderTime.substring(0, 4))) == (Integer.parseInt(currentTime.substring(0, 4)))){

			if((Integer.parseInt(orderTime.substring(5, 7))) > (Integer.parseInt(currentTime.substring(5, 7)))){
				return false;
			}else if((Integer.parseInt(orderTime.substring(5, 7))) == (Integer.parseInt(currentTime.substring(5, 7)))){

				if((Integer.parseInt(orderTime.substring(8, 10))) > (Integer.parseInt(currentTime.substring(8, 10)))){
					return false;
				}else if((Integer.parseInt(orderTime.substring(8, 10))) == (Integer.parseInt(currentTime.substring(8, 10)))){
					return false;
				}else{
					return true;
				}
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	/**
	 * Mirror of isBeforeCurrentTime that is true only for a strictly later day; the same day also
	 * returns false.
	 */
	public static boolean isAfterCurrentTime(long time){
		String orderTime = getDate(time);
		String currentTime = getDate(new Date().getTime());
		if((Integer.parseInt(orderTime.substring(0, 4))) > (Integer.parseInt(currentTime.substring(0, 4)))){
			return true;
		}else if((Integer.parseInt(orderTime.substring(0, 4))) == (Integer.parseInt(currentTime.substring(0, 4)))){

			if((Integer.parseInt(orderTime.substring(5, 7))) > (Integer.parseInt(currentTime.substring(5, 7)))){
				return true;
			}else if((Integer.parseInt(orderTime.substring(5, 7))) == (Integer.parseInt(currentTime.substring(5, 7)))){

				if((Integer.parseInt(orderTime.substring(8, 10))) > (Integer.parseInt(currentTime.substring(8, 10)))){
					return true;
				}else if((Integer.parseInt(orderTime.substring(8, 10))) == (Integer.parseInt(currentTime.substring(8, 10)))){
					return false;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	public static String getDateNoLine(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date currentDate = new Date(time);
		return format.format(currentDate);
	}

	public static String getDateAndTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date(time);
		return format.format(currentDate);
	}

	@SuppressLint("NewApi")
	public static String getDate(long time) {
		// The substring offsets assume a four-digit year: year at 0–4, month at 5–7, day at 8–10,
		// giving yyyy年MM月dd日 with the same offsets.
		String temp = (String) DateFormat.format("yyyy-MM-dd", new Date(time));
		temp = temp.substring(0, 4) + "年" + temp.substring(5, 7) + "月" + temp.substring(8, 10) + "日";
		return temp;

	}

	public static Date toDateNoLine(String time) {
		StringBuffer str = new StringBuffer();
		Date result = null;
		if (time != null) {
			// Without a colon the string is treated as date-only yyyyMMdd.
			if (time.indexOf(":") == -1) {
				/**
				 * yyyyMMdd
				 */
				result = toOnlyDateNoLine(time);
			} else {
				/**
				 * yyyyMMdd HH:mm:ss
				 */
				if (time.split(":").length < 3) {
					// A time with only hours and minutes splits into two parts, so ":00" is
					// appended to give the seconds the pattern needs.
					time = str.append(time + ":00").toString();
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMdd HH:mm:ss");
				try {
					result = dateFormat.parse(time);
				} catch (ParseException e) {
					e.printStackTrace();
					/**
					 * yyyy-MM-dd HH:mm:ss
					 */
					result = toDate(time);
				}
			}

		}
		return result;
	}

	private static Date toOnlyDate(String time) {
		Date result = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			result = dateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static Date toOnlyDateNoLine(String time) {
		Date result = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		try {
			result = dateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 字符串时间转化为日期
	 *
	 * @param time
	 */
	public static Date toDate(String time) {
		StringBuffer str = new StringBuffer();
		Date result = null;
		if (time != null) {
			// Same flow as toDateNoLine with dashed patterns, but a failed parse has no fallback
			// and leaves the result null.
			if (time.indexOf(":") == -1) {
				result = toOnlyDate(time);
			} else {
				if (time.split(":").length < 3) {
					time = str.append(time + ":00").toString();
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					result = dateFormat.parse(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}



		return result;
	}

}
