/*
 * Null checks and number formatting for text shown in reports.
 */
package com.zalvafen.tv189.elipcomlib.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 秒数转为分钟数（取整） */
    public static String formatMinutes(String seconds) {
        try {
            // The cast truncates before dividing: "125.9" becomes 125, then 125 / 60 gives 2.
            return String.valueOf((long) Double.parseDouble(seconds) / 60);
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /**
     * 报表数值：mode 1 百分率（保留整数），2 原样（如时间），3 计数（取整）；空值显示为 0（时间为空串）
     */
    public static String formatValue(String value, int mode) {
        if (isEmpty(value) || "null".equals(value)) {
            // The literal text "null" counts as empty too.
            return mode == 2 ? "" : "0";
        }
        if (mode == 2) {
            return value;
        }
        try {
            double number = Double.parseDouble(value);
            // Mode 1 rounds, so "66.6" becomes 67; mode 3 and any other mode truncate it to 66;
            // text that is not a number is returned as given.
            return mode == 1 ? String.valueOf(Math.round(number)) : String.valueOf((long) number);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
