/*
 * Background service that keeps the login flow of a bound LoginStateMachine alive. As a state
 * listener it schedules a restart after each error except a logout error, with a delay growing
 * from 5 s to 2 min, and resets that delay after a successful login. A connectivity receiver
 * forwards network changes to the state machine and shows a system-level dialog leading to Wi-Fi
 * settings while there is no connection. bindStateMachine must be called before the first start
 * command, because starting, restarting and destroying all use the bound machine.
 */
package com.zalvafen.tv189.elippadtm.flows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.utils.LogUtils;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.util.ConnectivityDetector;

public class LoginKeeperService extends Service implements LoginStateMachine.StateListener {

    private LoginStateMachine stateMachine;
    /**
     * Makes only the first start with an intent begin a login; later starts, including sticky
     * restarts with a null intent, do nothing until onDestroy clears it.
     */
    private boolean started = false;
    private NetworkReceiver networkReceiver;
    private KeeperHandler handler;
    private ConnectivityDetector connectivityDetector;
    private Dialog dialog;

    /**
     * Back-off in milliseconds before restarting after an error: 5 s, 15 s, 30 s, 1 min, then 2
     * min for every further attempt.
     */
    private static final int[] RETRY_DELAYS = {5000, 15000, 30000, 60000, 2 * 60000};
    private int[] delays = RETRY_DELAYS;
    /**
     * Index of the next delay; set to 0 on each start and after each successful login.
     */
    private int retryIndex;

    /**
     * Must run before onStartCommand or onDestroy, which dereference the machine without a null
     * check.
     */
    public void bindStateMachine(LoginStateMachine sm) {
        stateMachine = sm;
        stateMachine.addListener(this);
    }

    public void stopStateMachine(){
       stateMachine.stop();
    }

    /**
     * 登录FLOW的状态机是否需要重新启动登录。
     *
     * @param force 即使当前状态已经登录或者异常的，也要强制重新启动登录。
     */
    private void restartIfNeeded(boolean force) {
        Log.e("mKeeper.getState()",stateMachine.getState()+"");
        // IDLE and ERROR always restart, because in both the flow has no running worker; other
        // states (logging in, logged in, relogin, no network, invalid device) restart only when
        // forced.
        switch (stateMachine.getState()) {
        case LoginStateMachine.IDLE:
        case LoginStateMachine.ERROR:
            force = true;
            break;
        default:
            break;
        }

        if (force) {
            // stop() blocks until the old worker thread ends, then start2 creates a fresh thread
            // and posts the first login.
            stateMachine.stop();
            stateMachine.start2();
        }
    }

    /**
     * Returns the current delay and advances, clamping at the last entry: successive calls give
     * 5000, 15000, 30000, 60000, 120000, then 120000 again because the index is set back to 4.
     */
    private int nextRetryDelay() {
        int delay = delays[retryIndex++];
        if (retryIndex >= delays.length) {
            retryIndex = delays.length -1;
        }

        return delay;
    }

    private void resetRetryDelay() {
        retryIndex = 0;
        LogUtils.debug("LoginKeeperService","reset ErrorRestartDelay Pointer to first position."+"delay="+RETRY_DELAYS[retryIndex]);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void restartLogin() {
        LogUtils.debug("LoginKeeperService","MSG_RESTART"+"->"+"startLoginKeepe@@@"+"restartLogin");
        restartIfNeeded(false);
    }

    private static final int MSG_RESTART = 0xB1;

    /**
     * Created in onCreate, so it runs on the service's main thread; a delayed restart therefore
     * calls stop() there and waits for the worker thread to finish.
     */
    private class KeeperHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESTART:
                LogUtils.debug("LoginKeeperService","MSG_RESTART"+"->"+"startLoginKeepe@@@");
                LoginKeeperService.this.restartIfNeeded(false);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        // The receiver is registered here and unregistered in onDestroy; the detector lets it
        // confirm a reported connection asynchronously.
        connectivityDetector = new ConnectivityDetector(this);
        handler = new KeeperHandler();
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	LogUtils.debug("LoginKeeperService","MSG_RESTART"+"->"+"startLoginKeepe@@@"+"onStartCommand");
    	if (null != intent && !started) {
    		LogUtils.debug("LoginKeeperService","onStartCommand(),to excute start Login flows.");
            started = true;
            // force_restart also restarts a flow that is logged in or waiting, instead of only one
            // that is idle or in error.
            boolean force = intent.getBooleanExtra("force_restart", false);
			// 每次登录时，都用延时数组的第一个延时值
            resetRetryDelay();
			// The flow is started only when a stored user with an account number exists; otherwise
			// the service stays up without logging in.
			UserInfoBean info=TMInfoClient.newInstance(this).getUserInfo();
			if (info!=null&&!TextUtils.isEmpty(info.getAccountNo())){
				LogUtils.debug("LoginKeeperService","MSG_RESTART"+"->"+"startLoginKeepe@@@"+"onStartCommand2");
				restartIfNeeded(force);
			}
			
        } else {
        	LogUtils.debug("LoginKeeperService","onStartCommand(),has been started,so do nothing.");
        }

        // START_STICKY lets the system recreate the service after it is killed; the null intent it
        // then delivers is skipped by the check above.
        return START_STICKY;
    }

    /**
     * Pending restarts are removed before stop(), so a delayed MSG_RESTART cannot start a new flow
     * on a machine that is being cleared.
     */
    @Override
    public void onDestroy() {
        dismissDialog();
        unregisterReceiver(networkReceiver);
        started = false;
        handler.removeMessages(MSG_RESTART);
        stateMachine.stop();
        stateMachine = null;
        handler = null;
        networkReceiver = null;
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        switch (newState) {
        case LoginStateMachine.LOGINED:
            resetRetryDelay();// 登录成功之后，重置延时时序
            break;
        default:
            break;
        }
    }

    @Override
    public void onError(int errorState) {
    	// 退出登录出错时不需要重试登录
    	if (errorState != LoginStateMachine.ERROR_LOGOUT) {
            // Only one restart is pending at a time: an earlier scheduled one is cancelled before
            // the next delay is taken.
            handler.removeMessages(MSG_RESTART);
            int delay = nextRetryDelay();
            if (delay > 0) {
            	LogUtils.debug("LoginKeeperService","ErrorRestartDelay delay="+delay);
                handler.sendEmptyMessageDelayed(MSG_RESTART, delay);
            }
		}
    }

    /**
     * Built once and reused; TYPE_SYSTEM_ALERT lets the service show it without an activity, and
     * the immersive flags keep the navigation bar hidden while it is shown.
     */
    private void showNetworkDialog() {
        if (null == dialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            dialog = builder
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.networkNotConnected)
                    .setPositiveButton(R.string.setting,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                                    // Starting an activity from a service context needs
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            dialog.getWindow().setAttributes(lp);
        }

        dialog.show();
    }

    private void dismissDialog() {
        if (null != dialog)
            dialog.dismiss();
    }

    /**
     * A reported connection reaches the state machine only after the detector confirms it through
     * onConnected or onNoConnectivity; a loss is passed on at once.
     */
    private class NetworkReceiver extends BroadcastReceiver implements ConnectivityDetector.OnFinishListener {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A failover means the system switched networks; it is handled like a loss, so a
            // logged-in flow moves to NONET and logs in again once the new network is confirmed.
            boolean failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // 真,代表有网;假,代表没网
            boolean hasConnectivity = !noConnectivity && !failover;
            if (hasConnectivity) {
                connectivityDetector.startDetect(this);
            } else {
            	// 当断网，或者主备网切换时会执行
                stateMachine.onNetworkChanged(hasConnectivity);
            }

            // The dialog follows the detector's state right after the broadcast, not the later
            // result of the asynchronous detection.
            if (!connectivityDetector.hasConnectingOrConnected()) {
                showNetworkDialog();
            } else {
            	dismissDialog();
            }
        }

        @Override
        public void onConnected() {
            stateMachine.onNetworkChanged(true);
        }

        @Override
        public void onNoConnectivity() {
            stateMachine.onNetworkChanged(false);
        }

    };

}
