package com.zalvafen.tv189.elippadtm.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvafen.tv189.elippadtm.utils.UserPrefs;
import com.zalvafen.tv189.pearson.R;

public class ProtectTimeService extends Service {
	private TextView timerText;
	private Dialog lockDialog;
	public static long currentTime = 0;
	private long runningTime, restTime;

	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 :
					timerHandler.removeMessages(1);
					showLockScreen();
					sendTick(2, 1000, restTime-1000);
					break;
				case 2 :
					timerHandler.removeMessages(2);
					long lt = (Long) msg.obj;
					if(lt <= 0){
						hideLockScreen();
						currentTime = 0;
						UserPrefs.getInstance(ProtectTimeService.this).putString("currentTime", "0");
						timerHandler.sendEmptyMessageDelayed(1, runningTime);
						break;
					}
					currentTime = lt;
					UserPrefs.getInstance(ProtectTimeService.this).putString("currentTime", String.valueOf(lt));
					updateTimerText(lt);
					sendTick(2, 1000, lt - 1000);
					break;
				default :
					break;
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			runningTime = Long.parseLong(intent.getStringExtra("running_time_key"))*60*1000;
			restTime = Long.parseLong(intent.getStringExtra("rest_time_key"))*60*1000;
			String stringTime = UserPrefs.getInstance(ProtectTimeService.this).getString(
					"currentTime", "0");
			currentTime = Long.parseLong(stringTime);
		} catch (Exception e) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (currentTime == 0) {
			timerHandler.sendEmptyMessageDelayed(1, runningTime);
		}else{
			showLockScreen();
			sendTick(2, 0, currentTime);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLockScreen();
		timerHandler.removeMessages(1);
		timerHandler.removeMessages(2);
	}

	private void sendTick(int what, long delay, Object obj) {
		Message msg = timerHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		timerHandler.sendMessageDelayed(msg, delay);
	}

	private void showLockScreen() {
		if (lockDialog == null) {
			lockDialog = new Dialog(ProtectTimeService.this,
					android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
			lockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			WindowManager.LayoutParams params = lockDialog.getWindow().getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			lockDialog.getWindow().setAttributes(params);
			lockDialog.setCancelable(false);
			View rootView = LayoutInflater.from(ProtectTimeService.this).inflate(
					R.layout.screensaver_layout, null);
			timerText = (TextView) rootView.findViewById(R.id.screensaver_timer_tv);
			lockDialog.setContentView(rootView);
		}
		if (!lockDialog.isShowing()) {
			lockDialog.show();
		}
	}

	private void hideLockScreen() {
		if (lockDialog != null && lockDialog.isShowing()) {
			lockDialog.dismiss();
			lockDialog = null;
		}
	}

	private void updateTimerText(long time) {
		StringBuilder sb = new StringBuilder();
		long sec = time / 1000;
		long min = sec / 60;
		long minO = min / 60;
		sec = sec % 60;
		min = min % 60;
		sb.append(minO < 10 ? ("0" + minO) : minO).append(":");
		sb.append(min < 10 ? ("0" + min) : min).append(":");
		sb.append(sec < 10 ? ("0" + sec) : sec);
		timerText.setText(sb.toString());
	}
}
