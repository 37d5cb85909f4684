/*
 * Decides whether the device can reach the network and reports the answer through OnFinishListener
 * on the handler thread. startDetect picks a starting stage from the current state. With a
 * connected network it runs an HTTP connect check on the executor. With a network still connecting
 * it waits for connectivity broadcasts, up to the connected timeout. Otherwise WaitConningRunnable
 * polls each TIME_STEP until a network starts connecting and then switches to the broadcast wait,
 * or gives up at the connecting timeout. The stages hand off through mHandler and the mReceiver,
 * mConnedTimeOut and mWaitConning fields, which cancel removes and clears along with the listener.
 */
package com.tv189.edu.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectivityDetector {

    public static final String TAG = "ConnectivityDetector";

    public static final String DEFAULT_PING_ADDRESS = "www.ping-host.example";
    public static final int DEFAULT_PING_TIMEOUT = 5000;

    /**
     * Both wait timeouts are in milliseconds: the first bounds polling for any network to start
     * connecting, the second bounds waiting for a connecting network to finish.
     */
    public static final int DEFAULT_WAIT_CONNING_TIMEOUT = 10000;
    public static final int DEFAULT_WAIT_CONNED_TIMEOUT = 15000;
    /**
     * Polling interval in milliseconds for WaitConningRunnable.
     */
    public static final int TIME_STEP = 1000;

    public interface OnFinishListener {
        void onConnected();

        void onNoConnectivity();
    }

    private ConnectivityManager mManager;
    private Context mContext;
    private OnFinishListener mListener;
    private ExecutorService mExecutor;

    private String mPingAddress = DEFAULT_PING_ADDRESS;
    private int mPingTimeout = DEFAULT_PING_TIMEOUT;

    private int mWaitConnectingTimeout = DEFAULT_WAIT_CONNING_TIMEOUT;
    private int mWaitConnectedTimeout = DEFAULT_WAIT_CONNED_TIMEOUT;

    /**
     * Bound to the Looper of the thread that builds the detector, so that thread must have one;
     * polls, timeouts and listener calls all run there.
     */
    private Handler mHandler = new Handler();
    private WaitConningRunnable mWaitConning;

    private MyBroadcastReceiver mReceiver;
    private ConnedTimeoutRunnable mConnedTimeOut;

    public ConnectivityDetector(Context context) {
        // Keeps the application context, which also owns the receiver registration that cancel and
        // the timeout undo.
        this.mContext = context.getApplicationContext();
        mManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // One worker thread runs network checks off the handler thread, one at a time.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * A null or empty address makes startPing report success with no network check; a negative
     * timeout leaves the connection's default connect timeout.
     */
    public ConnectivityDetector setPingAddress(String address, int timeOut) {
        mPingAddress = address;
        mPingTimeout = timeOut;
        return this;
    }

    public ConnectivityDetector setWaitTimeout(int conningTimeout,
                                               int connedTimeout) {
        mWaitConnectingTimeout = conningTimeout;
        mWaitConnectedTimeout = connedTimeout;
        return this;
    }

    public void startDetect(OnFinishListener listener) {
        log("startDetect");
        this.mListener = listener;
        // Connected is tested first because isConnectedOrConnecting is also true for connected
        // networks; the result arrives later through finish.
        if (hasConnected()) {
            startPing();
        } else if (hasConnectingOrConnected()) {
            startWaitConnected();
        } else {
            startWaitConnecting();
        }
    }

    /**
     * Clearing mListener first means a check already running on the executor finishes silently;
     * then each pending receiver or runnable is removed.
     */
    public void cancel() {
        log("cancel");
        mListener = null;
        if (mConnedTimeOut != null) {
            mHandler.removeCallbacks(mConnedTimeOut);
            mConnedTimeOut = null;
        }

        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mWaitConning != null) {
            mHandler.removeCallbacks(mWaitConning);
            mWaitConning = null;
        }
    }

    /**
     * Static form of the check below for callers that hold only a ConnectivityManager; true as
     * soon as any network reports connected.
     */
    public static boolean hasConnected(ConnectivityManager manager) {
        boolean hasConned = false;
        NetworkInfo[] infos = manager.getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info.isConnected()) {
                hasConned = true;
                break;
            }
        }
        return hasConned;
    }

    public boolean hasConnected() {
        boolean hasConned = false;
        NetworkInfo[] infos = mManager.getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info.isConnected()) {
                hasConned = true;
                break;
            }
        }
        return hasConned;
    }

    public boolean hasConnectingOrConnected() {
        boolean hasConned = false;
        NetworkInfo[] infos = mManager.getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info.isConnectedOrConnecting()) {
                hasConned = true;
                break;
            }
        }
        return hasConned;
    }

    /**
     * Posting moves delivery to the handler thread even when called from the ping executor; the
     * repeated null check and clearing mListener make the listener fire at most once and let
     * cancel suppress a result already posted.
     */
    private void finish(final boolean result) {
        if (mListener != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mListener != null) {
                        log("finish(" + result + ")");
                        if (result) {
                            mListener.onConnected();
                        } else {
                            mListener.onNoConnectivity();
                        }
                        mListener = null;
                    }
                }
            });
        }
    }

    private void startWaitConnecting() {
        log("startWaitConnecting");
        mWaitConning = new WaitConningRunnable();
        mHandler.postDelayed(mWaitConning, TIME_STEP);
    }

    private void startWaitConnected() {
        log("startWaitConnected");
        mReceiver = new MyBroadcastReceiver();
        // Each broadcast re-reads the state in MyBroadcastReceiver; the timeout below fails the
        // detection if no broadcast settles it first.
        mContext.registerReceiver(mReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        mConnedTimeOut = new ConnedTimeoutRunnable();
        mHandler.postDelayed(mConnedTimeOut, mWaitConnectedTimeout);
    }

    private void startPing() {
        if (TextUtils.isEmpty(mPingAddress)) {
            finish(true);
        } else {
            log("startPing");
            mExecutor.execute(new PingRunnable());
        }
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connected moves on to the ping, no network even connecting fails at once, and a
            // still-connecting state keeps waiting for the next broadcast or the timeout.
            if (hasConnected()) {
                mHandler.removeCallbacks(mConnedTimeOut);
                mContext.unregisterReceiver(this);
                mReceiver = null;
                mConnedTimeOut = null;
                startPing();
            } else if (!hasConnectingOrConnected()) {
                mHandler.removeCallbacks(mConnedTimeOut);
                mContext.unregisterReceiver(this);
                mReceiver = null;
                mConnedTimeOut = null;
                finish(false);
            }
        }
    }

    private class ConnedTimeoutRunnable implements Runnable {

        public ConnedTimeoutRunnable() {}

        public void run() {
            log("WaitConnectedTimeout");
            try {
                // The try covers the IllegalArgumentException Android throws when this receiver is
                // no longer registered.
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            mConnedTimeOut = null;
            finish(false);
        }
    }

    private class WaitConningRunnable implements Runnable {
        private long mStartTime;

        public WaitConningRunnable() {
            // Start time is fixed when the wait begins, so the timeout spans all reposts;
            // elapsedRealtime is monotonic and keeps counting through sleep.
            mStartTime = SystemClock.elapsedRealtime();
        }

        public void run() {
            // With the defaults of 10000 ms and a 1000 ms step, about ten polls find nothing
            // before the next one reports no connectivity.
            if (SystemClock.elapsedRealtime() - mStartTime > mWaitConnectingTimeout) {
                log("WaitConnectingTimeout");
                mWaitConning = null;
                finish(false);
            } else if (hasConnectingOrConnected()) {
                mWaitConning = null;
                startWaitConnected();
            } else {
                // Reposting the same instance keeps mWaitConning valid, so cancel can still remove
                // it.
                mHandler.postDelayed(this, TIME_STEP);
            }
        }
    }

    private class PingRunnable implements Runnable {
        PingRunnable() {
        }

        public void run() {
            finish(checkIntnet2());
        }

        private boolean checkIntnet1() {
            boolean result = false;
            int timeOut = mPingTimeout;

            try {
                InetAddress addr = InetAddress.getByName(mPingAddress);
                result = addr.isReachable(timeOut);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        private boolean checkIntnet2() {
            boolean result = false;
            HttpURLConnection urlc = null;
            try {
                URL url = new URL(PlatformHost.map("http://" + mPingAddress));
                urlc = (HttpURLConnection) url.openConnection();
                if (mPingTimeout >= 0) {
                    urlc.setConnectTimeout(mPingTimeout);
                }
                urlc.connect();
                // Success means connect() returned; no response is read, so any server that
                // accepts the connection counts.
                result = true;
            } catch (Exception e1) {
                e1.printStackTrace();
                result = false;
            } finally {
                try {
                    if (urlc != null) {
                        urlc.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
