package com.daltelin.main;

import android.util.Log;

/**
 * All library logging goes to the Android debug log under one tag.
 */
public class IALog {

	private static final String TAG = "InterAction";
	
	public static void d(String msg){
		Log.d(TAG, msg);
	}
	
}
