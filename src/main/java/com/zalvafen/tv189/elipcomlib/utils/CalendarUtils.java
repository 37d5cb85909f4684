/*
 * Reads the current date and computes month lengths, first-weekday columns and last month's range,
 * with months numbered 1 to 12.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日历计算（月份为 1-12）
 */
public class CalendarUtils {

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar months start at 0, so 1 is added.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentMonthDay() {
        return getDay();
    }

    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time fields, so only the given year, month and day 1 decide
        // the result; February of a leap year gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 当月 1 日在以周日开头的一周里的列号（0-6） */
    public static int getFirstDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month starting on Wednesday (4)
        // gives column 3.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    public static boolean isCurrentMonth(CustomDate date) {
        return date.year == getYear() && date.month == getMonth();
    }

    /** 上个月的第一天和最后一天（yyyy-MM-dd） */
    public static List<String> getPreviousMonthRange() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        // Day 1 is set after stepping back a month, so the following maximum is taken for that
        // previous month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        List<String> dates = new ArrayList<String>();
        dates.add(format.format(calendar.getTime()));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dates.add(format.format(calendar.getTime()));
        return dates;
    }
}
