/*
 * Keeps the device user logged in by owning a LoginExecutor and a LoginStateMachine, and reacts to
 * login state changes by broadcasting the result and showing or dismissing dialogs. onCreate
 * builds the executor and machine, configures them and binds the machine to the parent service
 * before any login work starts. The machine reports back through onStateChanged and onError, which
 * hand the work to ServiceHandler. State changes arrive as message 178, with arg1 as the old
 * state, arg2 as the new state and obj as the user info. Retry requests from other processes, made
 * through the AIDL binder, arrive as message 179.
 */
package com.zalvafen.tv189.elippadtm.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.aidl.UserMgrServiceAIDL;
import com.zalvafen.tv189.elippadtm.flows.LoginExecutor;
import com.zalvafen.tv189.elippadtm.flows.LoginKeeperService;
import com.zalvafen.tv189.elippadtm.flows.LoginStateMachine;
import com.zalvafen.tv189.elippadtm.receiver.ScreenOnAndOffReceiver;
import com.zalvafen.tv189.elippadtm.utils.LogUtils;
import com.zalvafen.tv189.elippadtm.utils.ShellUtils;
import com.zalvafen.tv189.elippadtm.utils.ToastUtils2;
import com.zalvafen.tv189.pearson.R;

public class UserMgrService extends LoginKeeperService {
    private ServiceHandler serviceHandler;
    private static UserMgrService instance = null;
    private LoginStateMachine flowManager;
    private LoginExecutor loginExecutor;
    /**
     * Binder calls run on a binder thread, so checkUser does not restart the login itself. It
     * resolves the caller's pid to a process name and then to a package for logging. If no running
     * process matches the pid, it does nothing.
     */
    private final IBinder binder = new UserMgrServiceAIDL.Stub() {
        @Override
        public void checkUser() throws RemoteException {
            int pid = getCallingPid();
            String process = ShellUtils.getProcessNameByPid(UserMgrService.this, pid);
            if (null != process) {
                PackageInfo info = ShellUtils.getPackageInfoByProcess(UserMgrService.this, process);
                LogUtils.debug(UserMgrService.class.getSimpleName(),
                        info.packageName + " call reLogin()");
                // 38: PAD无效状态
                if (getLoginState() == 38) {
                    LogUtils.debug(UserMgrService.class.getSimpleName(), "state = "
                            + LoginStateMachine.stateName(getLoginState())
                            + ",PAD invalible,do nothing.");
                } else {
                    // In any state other than 38, message 179 is queued, and the handler answers
                    // it by calling restartLogin.
                    sendRetryMessage();
                }
            }
        }
    };
    private boolean running = false;
    private boolean paused = false;
    /**
     * Built on the first call to showPadInvalidDialog and reused for every later call.
     */
    private Dialog padInvalidDialog;
    private Dialog loginDialog;
    /**
     * Non-null only while registered: registerScreenReceiver skips registration when it is set,
     * and onDestroy unregisters it and clears it.
     */
    private ScreenOnAndOffReceiver screenReceiver;

    /**
     * These delegating accessors work only between onCreate, which creates loginExecutor and
     * flowManager, and onDestroy, which sets them to null.
     */
    public UserInfoBean getUserInfo() {
        return loginExecutor.getUserInfo();
    }

    public void setUserInfo(UserInfoBean userInfo) {
        loginExecutor.setUserInfo(userInfo);
    }

    public int getLoginState() {
        return flowManager.getState();
    }

    @Override
    public void stopStateMachine() {
        flowManager.stop();
    }

    /**
     * Only forwards to flowManager.onLoginSuccess; this method builds no dialog itself.
     */
    public void showNetworkDialog() {
        flowManager.onLoginSuccess();
    }

    public void setState(int state) {
        flowManager.setState(state);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The parent's onBind still runs, but its result is discarded so that callers receive the
        // AIDL stub.
        super.onBind(intent);
        return binder;
    }

    /**
     * Returns whatever onCreate stored, so it is null until the service has been created.
     */
    public static UserMgrService getInstance() {
        if (null == instance) {
            synchronized (UserMgrService.class) {
            }
        }
        return instance;
    }

    /**
     * Stored on the executor; relogin restarts the machine so that it uses them.
     */
    public void saveLoginInfo(String account, String password) {
        loginExecutor.setCredentials(account, password);
    }

    /**
     * 获取登录状态机实例(外部需要知道登录状态调用)
     */
    public LoginStateMachine getFlowManager() {
        return flowManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance already returns this service while the rest of onCreate
        // runs.
        instance = UserMgrService.this;
        // A Handler built with no looper uses the looper of the current thread, and onCreate runs
        // on the main thread, so handleMessage and posted runnables run there.
        serviceHandler = new ServiceHandler();
        loginExecutor = new LoginExecutor();
        flowManager = new LoginStateMachine();
        // The executor and the limits are set before bindStateMachine and fetchHostAsync, so the
        // machine is fully configured before it can start working.
        flowManager.setExecutor(loginExecutor);
        // 8小时
        flowManager.setBeatIntervalMs(28800000);
        flowManager.setMaxReloginCount(0);
        flowManager.setMaxBeatFailures(0);
        bindStateMachine(flowManager);
        flowManager.fetchHostAsync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug(UserMgrService.class.getSimpleName(), "onStartCommand()");
        // registerScreenReceiver checks for an existing receiver, so repeated start commands
        // register it only once.
        registerScreenReceiver(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        super.onDestroy();
        // These fields are cleared after super.onDestroy, so any later call that delegates to them
        // throws NullPointerException.
        flowManager = null;
        loginExecutor = null;
        serviceHandler = null;
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        super.onStateChanged(oldState, newState);
        LogUtils.info(
                UserMgrService.class.getSimpleName(),
                LoginStateMachine.stateName(oldState) + "->"
                        + LoginStateMachine.stateName(newState));
        Message msg = serviceHandler.obtainMessage(178);
        msg.arg1 = oldState;
        msg.arg2 = newState;
        msg.obj = loginExecutor.getUserInfo();
        serviceHandler.sendMessage(msg);
    }

    @Override
    public void onError(int errorCode) {
        super.onError(errorCode);
        LogUtils.info(UserMgrService.class.getSimpleName(), LoginStateMachine.errorName(errorCode));
        switch (errorCode) {
            // 50: 心跳出错
            case 50:
                serviceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.makeToast(getApplicationContext(), 991, R.string.user_state_error_beat, 0).show();
                    }
                });
                break;
        }
    }

    /**
     * 账号或密码变更后，用新的登录信息重新登录
     */
    public void relogin() {
        flowManager.stop();
        flowManager.start2();
    }

    /**
     * This only enqueues a message, so it can be called from any thread, including binder threads.
     */
    public void sendRetryMessage() {
        serviceHandler.sendEmptyMessage(179);
    }

    private class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 登录状态变化, arg2为新状态
                case 178:
                    // Only the new state in arg2 decides the action, and arg1 is ignored.
                    // refreshUserInfo sends this message with arg1 left at 0.
                    switch (msg.arg2) {
                        // A logged-in broadcast and a home launch happen only when the user has a
                        // non-empty id. For example, a null user does nothing, and a user with an
                        // empty id is only logged.
                        case 34:
                            UserInfoBean user = (UserInfoBean) msg.obj;
                            if (null != user) {
                                if (!TextUtils.isEmpty(user.getUserId())) {
                                    Intent intent = new Intent(
                                            "com.zalvafen.tv189.elippadtm.usermgr.ACTION_USER_LOGINED");
                                    // This flag lets apps in the stopped state receive the
                                    // broadcast too.
                                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                    // Only receivers holding this permission get the broadcast.
                                    sendBroadcast(intent,
                                            "com.zalvafen.tv189.elippadtm.permission.ACCESS_USER_INFO");
                                    ElipApp.getInstance().launchHomeActivity();
                                    dismissLoginDialog();
                                } else {
                                    LogUtils.debug(UserMgrService.class.getSimpleName(),
                                            "Logined ,but userId is empty userId = "
                                                    + (null == user.getUserId() ? "null" : user
                                                            .getUserId()));
                                }
                            }
                            break;
                        // The idle broadcast carries no stopped-package flag, so stopped apps do
                        // not receive it.
                        case 32:
                            Intent logoutIntent = new Intent("com.zalvafen.tv189.elippadtm.usermgr.ACTION_USER_IDLE");
                            sendBroadcast(logoutIntent, "com.zalvafen.tv189.elippadtm.permission.ACCESS_USER_INFO");
                            dismissLoginDialog();
                            break;
                        case 36:
                            Intent errorIntent = new Intent("com.zalvafen.tv189.elippadtm.usermgr.ACTION_USER_ERROR");
                            sendBroadcast(errorIntent, "com.zalvafen.tv189.elippadtm.permission.ACCESS_USER_INFO");
                            ElipApp.getInstance().returnToForeground();
                            dismissLoginDialog();
                            break;
                        // shouldLaunchHome chooses between opening the home activity and returning
                        // to the foreground.
                        case 37:
                            dismissLoginDialog();
                            if (ElipApp.getInstance().shouldLaunchHome()) {
                                ElipApp.getInstance().launchHomeActivity();
                            } else {
                                ElipApp.getInstance().returnToForeground();
                            }
                            break;
                        case 38:
                            showPadInvalidDialog();
                            break;
                        default:
                            break;
                    }
                    break;
                case 179:
                    restartLogin();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * The dialog ignores back and swallows every key, because onKeyDown always returns true, so
     * the user cannot close it. TYPE_SYSTEM_ALERT lets a service, which has no activity window,
     * show it, and it requires the SYSTEM_ALERT_WINDOW permission.
     */
    private void showPadInvalidDialog() {
        if (null == padInvalidDialog) {
            // 创建dialog
            padInvalidDialog = new Dialog(UserMgrService.this, R.style.CustomDialogTheme) {
                @Override
                public void onBackPressed() {
                }

                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    return true;
                }
            };
            // 创建内容
            padInvalidDialog.setContentView(R.layout.activity_init_valid_pad);
            padInvalidDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams param = padInvalidDialog.getWindow().getAttributes();
            // 隐藏导航栏并保持沉浸模式
            param.systemUiVisibility = 4098;
            padInvalidDialog.getWindow().setAttributes(param);
        }
        // The login dialog is closed first, so only the invalid-device dialog stays on screen.
        dismissLoginDialog();
        padInvalidDialog.closeOptionsMenu();
        padInvalidDialog.show();
    }

    private void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * The refresh runs on a new thread. Only on success does it replay message 178 with the
     * current state. For example, if the state is 34, the logged-in broadcast and the home launch
     * happen again. The friendly-name broadcast is sent without a permission.
     */
    public void refreshUserInfo(final boolean updateFriendlyName, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loginExecutor.refreshUserInfo(userId)) {
                    Message msg = serviceHandler.obtainMessage(178);
                    msg.arg2 = flowManager.getState();
                    msg.obj = loginExecutor.getUserInfo();
                    serviceHandler.sendMessage(msg);
                    if (updateFriendlyName) {
                        Intent intent = new Intent("com.zalvafen.tv189.elipcomlib.ACTION_UPDATE_FRIENDLYNAME");
                        sendBroadcast(intent);
                    }
                }
            }
        }).start();
    }

    private void registerScreenReceiver(Context context) {
        if (null == screenReceiver) {
            screenReceiver = new ScreenOnAndOffReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            context.registerReceiver(screenReceiver, filter);
        }
    }

    public void clearUser() {
        loginExecutor.clearSession();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only stores the flag that isRunning returns; nothing else in this class acts on it.
     */
    public void restartIfNeeded(boolean running) {
        this.running = running;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
