/*
 * Builds a Toast from a string or a string resource without showing it; toastDuration sets its
 * length, and null text appears as the word null.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils2 {
	public static Toast makeToast(Context context, int duration, int textResId,
			int toastDuration) {
		return makeToast(context, duration, context.getString(textResId),
				toastDuration);
	}

	public static Toast makeToast(Context context, int duration,
			String text, int toastDuration) {
		return Toast.makeText(context, "" + text, toastDuration);
	}
}
