/*
 * Holds a year and a 1-based month, initialized to the current month.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import java.util.Calendar;

/**
 * 年月（month 为 1-12），默认今天
 */
public class CustomDate {
    public int year;
    public int month;

    public CustomDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Converts the 0-based Calendar month to 1-12.
        month = calendar.get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
