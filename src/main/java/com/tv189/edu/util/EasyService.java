/*
 * Base for a started service that answers EasyClient-style requests. The extras of each start
 * intent go to the subclass's recvCmd, and the returned Bundle is broadcast under ACTION_RESPONSE.
 * Subclasses can also broadcast notifications under ACTION_CALLBACK through callback.
 */
package com.tv189.edu.util;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class EasyService extends Service {

	private static final String TAG = "EasyService";
	

	/**
	 * Both actions come from abstract methods called during field initialisation, before any
	 * subclass field is assigned, so overrides should return values that do not depend on subclass
	 * state.
	 */
	public final String ACTION_RESPONSE = initActionResponse();
	public final String ACTION_CALLBACK = initActionCallback();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "service created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logRecv(intent);
		
		Bundle param = intent.getExtras();
		
		// A start without extras gets no response broadcast, which leaves a waiting client
		// blocked.
		if(param == null){
			return START_NOT_STICKY;
		}
		
		Bundle result = recvCmd(param);
		response(result);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "service destroyed");
	}


	protected void callback(Bundle data){
		Intent i = new Intent(ACTION_CALLBACK);
		i.putExtras(data);
		sendBroadcast(i);
		logSent(i);
	}
	
	
	private void response(Bundle data){
		Intent i = new Intent(ACTION_RESPONSE);
		i.putExtras(data);
		sendBroadcast(i);
		logSent(i);
	}
	
	private void logRecv(Intent i) {
		Log.i(TAG, i + " received");
	}

	private void logSent(Intent i) {
		Log.i(TAG, i + " sent");
	}
	
	/**
	 * 初始化应答广播发送Action
	 * @return
	 */
	protected abstract String initActionResponse();
	
	/**
	 * 初始化回调广播发送Action
	 * @return
	 */
	protected abstract String initActionCallback();

	/**
	 * 接受客户端请求，该方法在主线程执行，不应该有长时阻塞操作
	 * @param param
	 * @return
	 */
	protected abstract Bundle recvCmd(Bundle param);
}
