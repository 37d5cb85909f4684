/*
 * Shows a long toast only when the static enabled switch, off by default, is true and the text is
 * non-empty.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.content.Context;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.util.TextUtils;

public class ToastUtils {
	public static boolean enabled = false;
	
	public static void showToast(Context context, String text){
		if( enabled == false || TextUtils.isEmpty(text)){
			return ;
		}
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		
	}
}
