package com.zalvafen.tv189.elippadtm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils2 {


    public static String formatDate(Date date) {
        long value = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(value);
    }
}
