// Stand-in for Netroid's NetroidLog (com.duowan.mobile.netroid): logcat under one tag; formats only when given arguments.
package com.duowan.mobile.netroid;

import android.util.Log;

public class NetroidLog {
    private static String sTag = "Netroid";

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void d(String format, Object... args) {
        Log.d(sTag, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(sTag, format(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(sTag, format(format, args), tr);
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
