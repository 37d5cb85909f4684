/*
 * Runs one Alipay payment on a background thread and reports the outcome through a Handler. The
 * Handler delivers the StatusCallback calls, with 17 as their first argument, on the thread that
 * created this object. startPay stores the order string and callback, runs PayTask.pay, parses the
 * status with PayResult, and posts it as a message for handleMessage.
 */
package com.zalvafen.tv189.elipcomlib.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zalvafen.tv189.elipcomlib.request.StatusCallback;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.StringUtils;
import com.tv189.edu.netroid.ilip.request.Response;

public class PayThread extends Thread {
	
	private Context context;
	private String payInfo;
	/**
	 * Set by the first accepted startPay and never cleared, so each instance handles one payment.
	 */
	private boolean started;
	private StatusCallback<Response> callback;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The status string is parsed into the response code; if it is not a number, the code
			// is left unset and the error is only logged.
			String tempCode = (String) msg.obj;
			switch (msg.what) {
			case 1:
				if (callback != null) {
					Response response = new Response();
					try {
						response.setCode(Integer.parseInt(tempCode));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						LogUtils.error(e.getMessage());
					}
					response.setMsg("ok");
					callback.onComplete(17, response);
				}
				break;
				
			case 2:
				if (callback != null) {
					Response response = new Response();
					try {
						response.setCode(Integer.parseInt(tempCode));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						LogUtils.error(e.getMessage());
					}
					response.setMsg(tempCode);
					callback.onFailure(17, response);
				}
				break;
			case 3:
				if (callback != null) {
					callback.onStart(17);
				}
				break;
			}
		}
		
	};
	public boolean startPay(Context context, String payInfo, StatusCallback<Response> callback) {
		if (started || StringUtils.isEmpty(payInfo)) {
			return false;
		}
		started = true;
		this.payInfo = payInfo;
		this.callback = callback;
		
		this.context = context;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				
				// PayTask needs an Activity, so the context passed to startPay must be one, or
				// this cast throws ClassCastException.
				PayTask alipay = new PayTask((Activity) PayThread.this.context);
				String result = alipay.pay(PayThread.this.payInfo);
				PayResult payResult = new PayResult(result);
				payResult.parseResult(); 
				
				String resultStatus = payResult.getResultStatus();
				LogUtils.debug("resultStatus-->" + resultStatus);
				
				Message msg = new Message();
				// Status 9000 becomes success (what 1) and 8000 gets what 4. Anything else,
				// including a null status, becomes a failure (what 2).
				if (TextUtils.equals(resultStatus, "9000") ) {
					msg.what = 1;
				}else if(TextUtils.equals(resultStatus, "8000")){
					msg.what = 4;
				}else{
					msg.what = 2;
				}
				msg.obj = resultStatus;
				handler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		return true;
	}
}
