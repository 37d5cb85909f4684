/*
 * Sends a request Bundle to a service in the same app and blocks until the matching response
 * broadcast arrives, and separately relays callback broadcasts to a listener. The constructor
 * starts a background looper and registers two receivers on its handler. The response receiver
 * stores the extras and releases a zero-permit semaphore, which sendCmd acquires after starting
 * the service. Callback broadcasts arrive on the same handler thread and go to the current
 * Callback, if one is set.
 */
package com.tv189.edu.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.Semaphore;

public class EasyClient {

	private static final String TAG = "EasyClient";

	private BroadcastReceiver mResponseReceiver;
	private BroadcastReceiver mCallbackReceiver;
	private BackgroundLooper mLooper;
	private Context mContext;
	private Bundle mResponse;
	private Bundle mCallbackData;
	private Semaphore mSemaphore;
	private Callback mCallback;
	
	public final String ACTION_REQUEST;
	public final String ACTION_RESPONSE;
	public final String ACTION_CALLBACK;

	public EasyClient(Context c, String actionRequest, String actionResponse, String actionCallback) {
		ACTION_REQUEST = actionRequest;
		ACTION_RESPONSE = actionResponse;
		ACTION_CALLBACK = actionCallback;
		mContext = c.getApplicationContext();
		// Starts with zero permits so sendCmd blocks until the response receiver releases one.
		mSemaphore = new Semaphore(0);
		mLooper = new BackgroundLooper();
		// Started before the receivers are registered, because both are registered with this
		// looper's handler and run on its thread.
		mLooper.loop();
		
		mResponseReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				logRecv(intent);
				mResponse = intent.getExtras();
				mSemaphore.release();
			}
		};
		
		registerAppReceiver(mResponseReceiver, ACTION_RESPONSE);
		
		mCallbackReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				logRecv(intent);
				mCallbackData = intent.getExtras();
				
				if(mCallback != null){
					mCallback.onNotify(mCallbackData);
				}
			}
		};
		
		registerAppReceiver(mCallbackReceiver, ACTION_CALLBACK);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, String action) {
		// On API 33 and later the receivers are registered as not exported, so broadcasts from
		// other apps do not reach them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(receiver, new IntentFilter(action), null, mLooper.getHandler(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, new IntentFilter(action), null, mLooper.getHandler());
		}
	}

	@Override
	protected void finalize() throws Throwable {
		mContext.unregisterReceiver(mResponseReceiver);
		mContext.unregisterReceiver(mCallbackReceiver);
		mLooper.quit();
	}

	/**
	 * Synchronized so only one request waits on the semaphore at a time. The calling thread blocks
	 * until the response is delivered on the looper's handler, so it must not be that handler's
	 * thread.
	 */
	public synchronized Bundle sendCmd(Bundle param) throws InterruptedException {
		Intent i = new Intent(ACTION_REQUEST);
		i.setPackage(mContext.getPackageName());
		i.putExtras(param);
		mContext.startService(i);
		logSent(i);
		mSemaphore.acquire();
		return mResponse;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	private void logRecv(Intent i) {
		Log.i(TAG, i + " received");
	}

	private void logSent(Intent i) {
		Log.i(TAG, i + " sent");
	}

	public static interface Callback {
		void onNotify(Bundle data);
	}
}
