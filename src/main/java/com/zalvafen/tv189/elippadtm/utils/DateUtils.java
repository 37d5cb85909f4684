/*
 * String-based date helpers that format the current time, parse fixed-position date strings into
 * calendars, and derive the day, month, weekday, year and week number from them. They also compute
 * the Monday and Sunday of a given week, and formatDate(String, String) normalises those results
 * to zero-padded text. Week results follow the default locale's calendar rules.
 */
package com.zalvafen.tv189.elippadtm.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
	public static String getCurrentTime(){
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
	/**
	 * Parses and re-formats with the same pattern to pad fields. For example, "2021.3.1" with
	 * "yyyy.MM.dd" becomes "2021.03.01". Text that does not parse throws ParseException.
	 */
	public  String formatDate(String datestr,String pattern) throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        Date date = sf.parse(datestr);
        String str = sf.format(date);
        System.err.println(str);
        return str;
    }
	/**
	 * 根据日期构建GregorianCalendar对象
	 * @param dateStr 格式为"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"
	 * @return 日历对象
	 */
	public static Calendar parseCalendar(String dateStr)
	{
		// Reads fixed character positions. For example, "2021-07-09 13:45:30" gives y=2021, M=6,
		// d=9, h=13, m=45, s=30. The calendar starts at the current time and set leaves
		// milliseconds untouched, so those keep the current value.
		int y,M,d,h,m,s;
		GregorianCalendar calendar=new GregorianCalendar();
		y=Integer.parseInt(dateStr.substring(0, 4));
		M=Integer.parseInt(dateStr.substring(5, 7))-1;
		d=Integer.parseInt(dateStr.substring(8, 10));
		h=m=s=0;
		// A date-only string has 10 characters, so any string longer than 12 is taken to include
		// the time part.
		if(dateStr.length()>12)
		{
			h=Integer.parseInt(dateStr.substring(11, 13));
			m=Integer.parseInt(dateStr.substring(14, 16));
			s=Integer.parseInt(dateStr.substring(17, 19));
		}
		calendar.set(y,M,d,h,m,s);
		return calendar;
	}
	
	/**
	 * 获取日期在当月中的天数
	 * @param dateStr
	 * @return
	 */
	public int getDayOfMonth(String dateStr)
	{
		return parseCalendar(dateStr).get(GregorianCalendar.DAY_OF_MONTH);
	}

	/**
	 * 获取月所表示的整数,第一个月为1
	 * @param dateStr
	 * @return
	 */
	public int getMonth(String dateStr)
	{
		return parseCalendar(dateStr).get(GregorianCalendar.MONTH)+1;
	}
	
	/**
	 * 获取星期所表示的整数,第一天星期天为1
	 * @param dateStr
	 * @return
	 */
	public int getDayOfWeek(String dateStr)
	{
		return parseCalendar(dateStr).get(GregorianCalendar.DAY_OF_WEEK);
	}

	/**
	 * 获取星期数的中文表示,星期天为"星期日"
	 * @param dateStr
	 * @return
	 */
	public String getChineseWeekday(String dateStr)
	{
		String[] days={"日","一","二","三","四","五","六"};
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the array, with Sunday
		// mapping to "日".
		return "星期"+days[getDayOfWeek(dateStr)-1];
	}
	public int getYear(String dateStr)
	{
		return parseCalendar(dateStr).get(GregorianCalendar.YEAR);
	}

	public  int getWeekOfYear(String strDate) throws ParseException { 
		Calendar c = Calendar.getInstance(); 
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		String strDate1 = strDate; 
		c.setTime(sdf.parse(strDate1)); 
		return  c.get(Calendar.WEEK_OF_YEAR); 

	}
	public  String getMondayOfWeek(int year, int weekOfYear) throws ParseException { 
		Calendar c = Calendar.getInstance(); 
		// clear resets every field, so only the year, the week and Monday (DAY_OF_WEEK 2)
		// determine the date.
		c.clear(); 
		c.set(Calendar.YEAR, year);
		c.set(Calendar.WEEK_OF_YEAR, weekOfYear);
		c.set(Calendar.DAY_OF_WEEK, 2); 
		String ss=formatDate((""+c.get(Calendar.YEAR)+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.DATE)),"yyyy.MM.dd");
		return ss; 
	} 
	public  String getSundayOfWeek(int year, int weekOfYear) throws ParseException { 
		// This calendar is not cleared and Monday is made the first weekday, so Sunday resolves to
		// the last day of the requested week.
		Calendar c = Calendar.getInstance(); 
		c.setFirstDayOfWeek(Calendar.MONDAY); 
		c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); 
		c.set(Calendar.YEAR, year); 
		c.set(Calendar.WEEK_OF_YEAR, weekOfYear);
		String ss=formatDate((""+c.get(Calendar.YEAR)+"."+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.DATE)),"yyyy.MM.dd");
		return ss; 
	}

	/**
	 * Compact form; for example, 9 July 2021 becomes "20210709". SimpleDateFormat.format accepts a
	 * Number such as this long.
	 */
	public static String formatDate(Date date) {
		long value = date.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(value);
	}
}
