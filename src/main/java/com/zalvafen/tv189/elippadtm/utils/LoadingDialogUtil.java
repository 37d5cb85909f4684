/*
 * Creates the loading dialog with the app's loading text.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.app.Dialog;
import android.content.Context;

import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.pearson.R;

/**
 * 创建请求过程中显示的加载框
 */
public class LoadingDialogUtil {

	public static Dialog createDialog(Context context) {
		// LoadingDialog.show gets an empty title and false for its last argument.
		return LoadingDialog.show(context, "", context.getString(R.string.loading), false);
	}
}
