/*
 * Turns a network error into text for the user.
 */
package com.zalvafen.tv189.elippadtm.error;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.mobile.netroid.NetroidError;
import com.zalvafen.tv189.pearson.R;

/**
 * 网络错误转为提示文字
 */
public class NetErrorHelper {

	public static String getErrorMessage(Context context, NetroidError error) {
		// No error, or an error without a network response, gives the generic network error text.
		if (error == null || error.networkResponse == null) {
			return context.getString(R.string.network_error);
		}
		// If the error has a response, its message is used, or the unknown-error text when the
		// message is empty.
		return TextUtils.isEmpty(error.getMessage()) ? context.getString(R.string.unknowError) : error.getMessage();
	}
}
