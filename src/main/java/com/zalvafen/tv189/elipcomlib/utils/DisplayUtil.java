/*
 * Converts dp to pixels by screen density, rounding; 10 dp at density 1.5 gives 15 px.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
