/*
 * Formats and parses local date-time text with SimpleDateFormat, creating a new formatter on each
 * call. Several methods use the default yyyy-MM-dd HH:mm:ss text. isBeforeNow combines formatNow
 * and toMillis to compare a given time with the current time to the whole second.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class DateUtils {

	/**
	 * 单例实例
	 */
	private static DateUtils instance;

	private DateUtils() {
	}

	/**
	 * 获取 DateUtils实例
	 * 
	 * @return DateUtils实例
	 */
	public static DateUtils getInstance() {
		if (instance == null) {
			instance = new DateUtils();
		}
		return instance;
	}

	/**
	 * 格式化 本地时间前的N天
	 * 
	 * @param patternText
	 *            基准时间(毫秒)
	 * @param day
	 *            本地时间之前的天数
	 * @return 本地时间的天数的文本
	 */
	public String formatDaysAgo(long patternText, int day) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The first multiplications are done in int before the long 1000L factor, so day must stay
		// within about ±24855. Day 1 gives 86,400,000 ms, and a negative day moves the date
		// forward.
		long times = day * 24 * 60 * 60 * 1000L;
		Date minusDay = new Date(patternText - times);
		return dateFormat.format(minusDay);
	}

	/**
	 * 获取当前本地时间(默认格式：yyyy-MM-dd HH:mm:ss)
	 * 
	 * @return 本地时间字符串
	 */
	public String getCurrentDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currDateTime = new Date(System.currentTimeMillis());
		return dateFormat.format(currDateTime);
	}

	/**
	 * 获取当前本地时间
	 * 
	 * @param pattern
	 *            格式
	 * @return 本地时间的天数的文本
	 */
	public String formatNow(String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		Date currDateTime = new Date();
		return dateFormat.format(currDateTime);
	}

	/**
	 * 将本地时间(yyyy-MM-dd HH:mm:ss)转换为毫秒数
	 * 
	 * @return 毫秒数，解析失败时为0
	 */
	public long toMillis(String ateText) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long mills = 0;
		try {
			// Text that can't be parsed is logged and yields 0.
			mills = dateFormat.parse(ateText).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mills;
	}

	/**
	 * 获取当前时间
	 * 
	 * @param pattern
	 *            时间格式
	 * @return 当前时间格式的文本
	 */
	public static String formatToday(String pattern) {
		return formatDateWithOffset(pattern, 0);
	}

	/**
	 * 格式化 当前时间，offset为偏移天数
	 * 
	 * @param pattern
	 *            时间格式
	 * @param offset
	 *            偏移值
	 */
	public static String formatDateWithOffset(String pattern, int offset) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries: 31 January plus 1 gives 1 February.
		// Negative offsets go back in time.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(calendar.getTime());

	}

	/**
	 * 比较本地时间和本地字符串时间
	 * 
	 * @param pattern
	 *            时间文本(yyyy-MM-dd HH:mm:ss)
	 * @return 当前时间是否在设定日期之后
	 */
	public boolean isBeforeNow(String pattern) {
		// The current time is formatted and parsed again, so both sides drop milliseconds. Equal
		// seconds count as true, and text that can't be parsed becomes 0, which also gives true.
		return this.toMillis(pattern) <= this.toMillis(this.formatNow("yyyy-MM-dd HH:mm:ss"));
	}

	public static int getMonth(String string, String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		Date date = null;
		try {
			date = dateFormat.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Date.getMonth is 0-based, so adding 1 gives 1 to 12. A parse failure leaves date null,
		// and this line then throws NullPointerException.
		return date.getMonth() + 1;
	}
}
