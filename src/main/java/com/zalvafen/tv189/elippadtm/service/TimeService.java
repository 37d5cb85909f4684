/*
 * Switches between a work phase and a rest phase using two one-shot java.util.Timers. Their tasks
 * post message 0 (start rest) or 1 (end rest) to a main-thread handler. Phase lengths come as
 * minute strings in the start intent. The rest phase shows a full-screen, non-cancelable overlay
 * dialog with a countdown that ticks every second. The static isResting flag exposes the current
 * phase, and onDestroy cancels both timers and the countdown.
 */
package com.zalvafen.tv189.elippadtm.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvafen.tv189.elippadtm.utils.LogUtils;
import com.zalvafen.tv189.pearson.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时提醒服务
 */

public class TimeService extends Service {
    // 是否处于休息提醒状态
    public static boolean isResting = false;
    // 休息提醒dialog
    private Dialog restDialog;
    // 工作vs休息两个定时器
    private Timer runningTimer, restTimer;
    /**
     * Tasks are kept alongside their timers so both can be cancelled on a phase switch.
     */
    private TimerTask runningTask, restTask;
    /**
     * Millisecond values derived from the minute strings in parseDelays.
     */
    private long runningDelay, restDelay;

    // 休息时间计时的textview
    private TextView timerTextView;
    // 休息剩余时间计时
    private long remainingSeconds;

    // intent传递的相关参数
    private String runningTime = "";
    private String restTime = "";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service; the fields then keep their
        // earlier values.
        if (intent != null) {
            runningTime = intent.getStringExtra("running_time_key");
            restTime = intent.getStringExtra("rest_time_key");
        }
        LogUtils.debug("runningTime:" + runningTime + "restTime:" + restTime);
        parseDelays();
        return super.onStartCommand(intent, flags, startId);
    }

    // 定时器工作->休息 vs 休息->工作的主事件handler
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timer tasks run on timer threads, so they post here; the dialog and text view are
            // then touched only on the main thread.
            if (msg.what == 0) {
                // 工作->休息的消息
                LogUtils.debug("MSG_START_REST");
                // 进入休息模式，弹出休息提醒dialog，运行第二个定时器，重置第一个定时器，开始计时
                showRestDialog();
                // The order matters: the rest timer starts only after the work timer is cancelled,
                // and startCountdown needs timerTextView, which showRestDialog sets.
                cancelRunningTimer();
                scheduleRestTimer();
                startCountdown();
                isResting = true;
            } else if (msg.what == 1) {
                // 休息->工作的消息
                LogUtils.debug("MSG_END_REST");
                // 结束休息模式，关闭休息提醒Dialog，重置第二个定时器，运行第一个定时器，停止计时
                dismissRestDialog();
                cancelRestTimer();
                // Mirrors message 0: the rest timer ends and a new work cycle of runningDelay
                // begins.
                scheduleRunningTimer();
                stopCountdown();
                isResting = false;
            }
        }
    };

    @Override
    public void onDestroy() {
        LogUtils.debug("timeservice ondestory");
        super.onDestroy();
        // The dialog is dismissed so the overlay does not outlive the service.
        if (restDialog != null && restDialog.isShowing()) {
            restDialog.dismiss();
        }
        cancelRestTimer();
        cancelRunningTimer();
        stopCountdown();
    }

    private void parseDelays() {
        // Both values must be non-empty; a non-numeric string makes Long.valueOf throw
        // NumberFormatException. Example: "45" gives 45 × 60 × 1000 = 2,700,000 ms.
        if (!TextUtils.isEmpty(runningTime) && !TextUtils.isEmpty(restTime)) {
            // 将分钟转换为毫秒数
            runningDelay = Long.valueOf(runningTime.trim()) * 60 * 1000;
            restDelay = Long.valueOf(restTime.trim()) * 60 * 1000;
            LogUtils.debug("runningDelay:" + runningDelay + "restDelay:" + restDelay);
            scheduleRunningTimer();
        }
    }

    private void showRestDialog() {
        restDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        // 设置dialog对应的window属性
        restDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams params = restDialog.getWindow().getAttributes();
        // 全屏并隐藏bottombar
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        restDialog.getWindow().setAttributes(params);
        // Not cancelable, so the back key can't close it; only message 1 dismisses it.
        restDialog.setCancelable(false);

        View rootView = LayoutInflater.from(this).inflate(R.layout.screensaver_layout, null);
        // Kept in a field because countdownTask writes to it each second.
        timerTextView = (TextView) rootView.findViewById(R.id.screensaver_timer_tv);
        restDialog.setContentView(rootView);
        restDialog.show();
    }

    private void dismissRestDialog() {
        if (restDialog != null && restDialog.isShowing()) {
            restDialog.dismiss();
            restDialog = null;
        }
    }

    // 第一个定时器（计算工作时间）
    private void cancelRunningTimer() {
        if (runningTimer != null) {
            // A cancelled Timer can't schedule again, so the field is cleared and schedule methods
            // create a new Timer.
            runningTimer.cancel();
            runningTimer = null;
        }
        if (runningTask != null) {
            runningTask.cancel();
            runningTask = null;
        }
    }

    private void scheduleRunningTimer() {
        runningTask = new TimerTask() {
            @Override
            public void run() {
                // 发送工作->休息的消息
                eventHandler.sendMessage(eventHandler.obtainMessage(0));
            }
        };
        runningTimer = new Timer();
        // A one-shot schedule; the cycle continues only because each handler message schedules the
        // next timer.
        runningTimer.schedule(runningTask, runningDelay);
    }

    // 第二个定时器（计算休息时间）
    private void cancelRestTimer() {
        if (restTimer != null) {
            restTimer.cancel();
            restTimer = null;
        }
        if (restTask != null) {
            restTask.cancel();
            restTask = null;
        }
    }

    private void scheduleRestTimer() {
        restTask = new TimerTask() {
            @Override
            public void run() {
                // 发送休息->工作的消息
                eventHandler.sendMessage(eventHandler.obtainMessage(1));
            }
        };
        restTimer = new Timer();
        restTimer.schedule(restTask, restDelay);
    }

    // 休息时的倒计时
    private Handler countdownHandler = new Handler();
    /**
     * Shows the value and then decrements it. It re-posts itself every 1000 ms and does not stop
     * at zero; stopCountdown ends it. Example: restDelay 300,000 shows 300, 299, ….
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            timerTextView.setText((remainingSeconds--) + "");
            countdownHandler.postDelayed(countdownTask, 1000L);
        }
    };

    private void startCountdown() {
        remainingSeconds = restDelay / 1000;
        countdownHandler.post(countdownTask);
    }

    private void stopCountdown() {
        // Removes the pending re-post, which stops the self-rescheduling loop.
        countdownHandler.removeCallbacks(countdownTask);
    }

}
