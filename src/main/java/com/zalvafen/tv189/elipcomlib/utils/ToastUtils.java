/*
 * Static wrappers that show Android toasts; one of them replaces the background of the default
 * toast view with a drawable resource.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {

	public ToastUtils() {
	}

	public static void showToast(Context context, String text) {
		// 0 is the value of Toast.LENGTH_SHORT.
		showToast(context, text, 0);
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToastWithBackground(Context context, String text,
			int duration, int background) {
		Toast toast = Toast.makeText(context,text,duration);

		View toastView = toast.getView();

		toastView.setBackgroundResource(background);
		toast.setView(toastView);
		toast.show();
	}
}
