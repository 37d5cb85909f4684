/*
 * Runs login, heartbeat, relogin and logout as a state machine on its own HandlerThread. start2
 * creates the thread and posts MSG_LOGIN; StateHandler interprets each message by the current
 * state and hands the blocking work to LoginExecutor, whose result codes pick the next state.
 * Every state change is reported to the StateListeners; entering ERROR also quits the worker
 * thread and reports the error code, so only a new start2 continues the flow. setExecutor must be
 * called before start2.
 */
package com.zalvafen.tv189.elippadtm.flows;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.zalvafen.tv189.elippadtm.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

public class LoginStateMachine {

    public static final int IDLE = 32;// 空闲状态
    public static final int STATE_LOGIN_ING = 33;// 登录中状态
    public static final int LOGINED = 34;// 成功登陆状态
    public static final int RELOGIN = 35;// 重登状态
    public static final int ERROR = 36;// 登录流程的错误状态
    public static final int NONET = 37;// 没网状态
    public static final int NOSIMER = 0x26;// 设备无效

    public static final int ERROR_LOGIN = 0x30;//登录错误
    public static final int ERROR_LOGOUT = 0x31;// 退出登录错误
    public static final int ERROR_BEAT = 0x32;// 心跳错误
    public static final int ERROR_RELOGIN = 0x33;// 重登错误
    public static final int ERROR_CLEAR = 0x34;// 清除错误

    private int state;
    /**
     * reloginCount counts consecutive login RETRYs and is cleared on success; beatFailures counts
     * heartbeat RETRYs; errorCode holds the reason for the last ERROR and returns to ERROR_CLEAR
     * on leaving it.
     */
    private int reloginCount;
    private int beatFailures;
    private int errorCode;

    private Set<StateListener> listeners = new HashSet<StateListener>();
    private LoginExecutor executor;
    /**
     * With the default limits of 0, one RETRY already exceeds them: after a login RETRY
     * reloginCount is 1 and the next MSG_LOGIN finds 1 > 0 and enters ERROR_RELOGIN; a heartbeat
     * RETRY likewise makes beatFailures 1 and forces a relogin.
     */
    private int maxReloginCount = 0;
    private int maxBeatFailures = 0;
    /**
     * A non-positive interval turns heartbeats off: the MSG_BEAT posted after login fires at once,
     * since Android treats a negative delay as 0, and beat() returns without posting another.
     */
    private int beatIntervalMs = -1;
    private HandlerThread workerThread;
    private StateHandler workerHandler;
    
    public LoginStateMachine() {
        // Starts in IDLE with counters cleared; no listener exists yet, so this first transition
        // notifies nobody.
        reset();
    }

    public void setMaxReloginCount(int maxReloginCount) {
        this.maxReloginCount = maxReloginCount;
    }

    public void setMaxBeatFailures(int maxBeatFailures) {
        this.maxBeatFailures = maxBeatFailures;
    }

    public void setBeatIntervalMs(int beatIntervalMs) {
        this.beatIntervalMs = beatIntervalMs;
    }

    public void setExecutor(LoginExecutor executor) {
        this.executor = executor;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public int getState() {
        return state;
    }

    /**
     * Changes the state without notifying listeners or dispatching errors, unlike transition.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Stops any previous worker first so only one thread runs the flow; the first MSG_LOGIN starts
     * a login when the state is IDLE or ERROR, as it normally is after stop().
     */
    public synchronized void start2() {
    	Log.e("start", "start");
        stop();

        workerThread = new HandlerThread(toString() + ":workerThread", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new StateHandler(workerThread.getLooper());
        workerHandler.sendEmptyMessage(MSG_LOGIN);// 触发登录消息
    }

    /**
     * Posts MSG_LOGOUT and waits for the worker thread to end; join returns once the looper quits,
     * which logout() and entering ERROR do. Being synchronized with start2, a caller of either
     * blocks here until the previous flow has shut down.
     */
    public synchronized void stop() {
        try {
            if (workerThread != null) {
                if (workerHandler != null && workerThread.isAlive()) {
                    workerHandler.sendEmptyMessage(MSG_LOGOUT);
                }
                workerThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        workerHandler = null;
        workerThread = null;
    }

    /**
     * Ignored while no worker exists; otherwise the message is queued behind any login or beat
     * already running.
     */
    public synchronized void onNetworkChanged(boolean availiable) {
        if (workerHandler != null) {
			if (availiable) {
				workerHandler.sendEmptyMessage(MSG_NET_AVAILIBALE);//有网
			} else {
				workerHandler.sendEmptyMessage(MSG_NET_UNAVAILIBALE);//断网
			}
		}
    }

    /**
     * Used for logging; NOSIMER prints as INVALIED_PAD.
     */
    public static String stateName(int state) {
        switch (state) {
        case IDLE:
            return "IDLE";
        case STATE_LOGIN_ING:
            return "STATE_LOGIN_ING";
        case LOGINED:
            return "LOGINED";
        case RELOGIN:
            return "RELOGIN";
        case ERROR:
            return "ERROR";
        case NONET:
            return "NONET";
        case NOSIMER:
            return "INVALIED_PAD";
        }
        return "UNKNOWN";
    }

    public static String errorName(int errorCode) {
        switch (errorCode) {
        case ERROR_LOGIN:
            return "ERROR_LOGIN";
        case ERROR_LOGOUT:
            return "ERROR_LOGOUT";
        case ERROR_BEAT:
            return "ERROR_BEAT";
        case ERROR_RELOGIN:
            return "ERROR_RELOGIN";
        case ERROR_CLEAR:
        	return "ERROR_CLEAR";
        }
        return "UNKNOWN";
    }

    /**
     * errorCode is cleared explicitly because transition(IDLE) does nothing, and so does not clear
     * it, when the state is already IDLE.
     */
    private void reset() {
        reloginCount = 0;
        beatFailures = 0;
        transition(IDLE);// 转移到空闲
        errorCode = ERROR_CLEAR;// 清除错误码
    }

    /**
     * Runs on the worker thread and blocks for the whole executor call: OK schedules the first
     * heartbeat, RETRY enters RELOGIN and reposts MSG_LOGIN at once, ERROR and 0x35 enter ERROR,
     * while NONET and NOSIMER wait for the network or a logout.
     */
    private void login() {
        transition(STATE_LOGIN_ING);

        switch (executor.login2()) {// 执行登陆操作
        case LoginExecutor.OK:
            transition(LOGINED);
            reloginCount = 0;// 重置重登次数
            workerHandler.sendEmptyMessageDelayed(MSG_BEAT, beatIntervalMs);// 定时发起心跳
            break;
        case LoginExecutor.RETRY:
            transition(RELOGIN);
            reloginCount++;
            workerHandler.sendEmptyMessage(MSG_LOGIN);
            break;
        case LoginExecutor.ERROR:
            enterError(ERROR_LOGIN);
            break;
        case LoginExecutor.NONET:
            transition(NONET);
            break;
        case LoginExecutor.NOSIMER:
            transition(NOSIMER);
            break;
        case LoginExecutor.TOKENEXPIRE:
        	enterError(0x35);
            break;
        }
    }

    /**
     * Whatever the executor returns, the worker looper is then quit so a stop() waiting in join
     * can return; non-OK results enter ERROR with ERROR_LOGOUT, which the keeper service does not
     * retry.
     */
    private void logout() {
        switch (executor.logout2()) {
        case LoginExecutor.OK:
            transition(IDLE);
            break;
        case LoginExecutor.RETRY:
            enterError(ERROR_LOGOUT);
            break;
        case LoginExecutor.ERROR:
            enterError(ERROR_LOGOUT);
            break;
        case LoginExecutor.NONET:
            enterError(ERROR_LOGOUT);
            break;
        }

        if (workerThread != null) {
            workerThread.interrupt();
            workerThread.quit();
            LogUtils.debug("LoginKeeper","logout HandleThread.quit().");
        }
    }

    /**
     * OK schedules the next beat after beatIntervalMs; RETRY counts a failure and reposts MSG_BEAT
     * at once, and StateHandler turns the count into a relogin once it passes maxBeatFailures;
     * ERROR ends the flow with ERROR_BEAT.
     */
    private void beat() {

        if (beatIntervalMs <= 0) {
            return;
        }

        switch (executor.beat2()) {
        case LoginExecutor.OK:
            beatFailures = 0;// 重置心跳失败次数
            workerHandler.sendEmptyMessageDelayed(MSG_BEAT, beatIntervalMs);// 延时发起心跳
            break;
        case LoginExecutor.RETRY:
            beatFailures++;
            workerHandler.sendEmptyMessage(MSG_BEAT);// 立即重试心跳
            break;
        case LoginExecutor.ERROR:
            enterError(ERROR_BEAT);
            break;
        case LoginExecutor.NONET:
            transition(NONET);
            break;
        }
    }

    private void enterError(int errorCode) {
        this.errorCode = errorCode;
        transition(ERROR);
    }

    /**
     * Listeners run on the thread that made the transition, normally the worker thread, and only
     * on a real change.
     */
    private void notifyStateChanged(int oldState) {
        if (oldState == state)
            return;

        for (StateListener l : listeners) {
            l.onStateChanged(oldState, state);
        }
    }

    /**
     * On entering ERROR the worker looper is quit before listeners are told, so a restart
     * requested by a listener gets a new thread from start2; entering any other state clears
     * errorCode.
     */
    private void dispatchError() {
        if (state == ERROR) {
            if (workerThread != null) {
                workerThread.interrupt();
                workerThread.quit();
                LogUtils.debug("LoginKeeper",stateName(ERROR) + " HandleThread.quit().");
            }
            for (StateListener listener : listeners) {
                listener.onError(errorCode);
            }
        } else {
            errorCode = ERROR_CLEAR;
        }
    }

    /**
     * No-op when the state is unchanged, so notification and error dispatch happen once per
     * change.
     */
    private void transition(int newState) {

        if (state != newState) {
            int oldState = state;
            state = newState;
            notifyStateChanged(oldState);
            dispatchError();
        }
    }

    private static final int MSG_LOGIN = 0x10;// 发起登录
    private static final int MSG_LOGOUT = 0x11;// 发起登出
    private static final int MSG_BEAT = 0x12;// 发起心跳
    private static final int MSG_NET_AVAILIBALE = 0x14;// 网络可用
    private static final int MSG_NET_UNAVAILIBALE = 0x13;// 网络不可用

    /**
     * Dispatches first on the state and then on the message; a message not listed for the current
     * state is dropped, e.g. a MSG_BEAT that arrives in NONET ends the heartbeat chain until the
     * next login posts a new one.
     */
    private class StateHandler extends Handler {

        public StateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	Log.e("mState", state+"mState");
            switch (state) {
            case IDLE:
            case ERROR: {
                switch (msg.what) {
                case MSG_LOGIN://发起登录指令发送
                	Log.e("MSG_LOGIN", "16MSG_LOGIN");
                    // Counters and errorCode are cleared before each fresh login.
                    reset();
                    login();//执行登陆动作
                    break;
                }
            }
                break;
            // Ignores every message; login() runs synchronously on this thread, so queued messages
            // are handled only after it has moved to another state.
            case STATE_LOGIN_ING: {
            }
                break;
            case LOGINED: {
                switch (msg.what) {
                case MSG_LOGOUT:
                    logout();
                    break;
                case MSG_BEAT:
                    // The check runs before beat(): with maxBeatFailures 2, the MSG_BEAT posted
                    // after the third consecutive RETRY finds 3 > 2, switches to RELOGIN, clears
                    // the counter and posts MSG_LOGIN.
                    if (beatFailures > maxBeatFailures) {
                        transition(RELOGIN);
                        beatFailures = 0;
                        workerHandler.sendEmptyMessage(MSG_LOGIN);// 心跳失败次数大于容错次数，切换到重新登录
                        break;
                    }
                    beat();
                    break;
                case MSG_NET_UNAVAILIBALE:
                    transition(NONET);
                    break;
                }
            }
                break;
            case RELOGIN: {
                switch (msg.what) {
                case MSG_LOGIN:
                    // With maxReloginCount 2, the MSG_LOGIN after the third consecutive RETRY
                    // finds 3 > 2 and enters ERROR_RELOGIN instead of logging in again.
                    if (reloginCount > maxReloginCount) {
                        enterError(ERROR_RELOGIN);
                        break;
                    }
                    login();
                    break;
                case MSG_LOGOUT:
                    logout();
                    break;
                case MSG_NET_UNAVAILIBALE:
                    transition(NONET);
                    break;
                }
            }
                break;
            case NONET: {
                switch (msg.what) {
                // Network is back: counters are reset and a full login starts, because any
                // heartbeat or relogin chain was dropped while offline.
                case MSG_NET_AVAILIBALE:
                    reset();
                    login();
                    break;
                case MSG_LOGOUT:
                    logout();
                    break;
                }
            }
                break;
            case NOSIMER: {
                if (msg.what == MSG_LOGOUT) {
                    logout();// 设备无效时也要能停止，否则stop()一直等待工作线程
                }
            }
                break;
            }
        }
    }

    /**
     * Callbacks come from transition, normally on the worker thread; onError is called only on
     * entering ERROR, with the error code set just before.
     */
    public static interface StateListener {
        void onStateChanged(int oldState, int newState);

        void onError(int errorState);
    }

    /**
	 * 切换到已登录状态，并定时发起心跳
	 */
	public void onLoginSuccess() {
		// Lets a caller mark the flow as logged in; the transition and listeners run on the
		// caller's thread, and the first heartbeat is scheduled only while a worker thread exists.
		transition(LOGINED);
		reloginCount = 0;
		if (workerHandler != null) {
			workerHandler.sendEmptyMessageDelayed(MSG_BEAT, beatIntervalMs);// 定时发起心跳
		}
	}
	/**
	 * 在异步线程里拉取host
	 */
	public void fetchHostAsync(){
		// Runs fetchHost on a new plain thread and discards its result; any effect comes through
		// ElipApp's host update and the SET_HOST broadcast.
		new Thread(){
			public void run(){
				executor.fetchHost();
			}
		}.start();
	}
}
