/*
 * Drives a speech-rating service in the same app through intents. Each request is an
 * ACTION_REQUEST service intent, and the caller blocks until an ACTION_RESPONSE broadcast arrives
 * or the timeout passes. A second receiver handles ACTION_CALLBACK broadcasts that report the end
 * of playback or rating to one-shot listeners. Both receivers run on a private looper thread, so
 * their broadcasts are still delivered while a request thread is parked in lock.wait. The response
 * carries code and state strings, which sendRequest turns into a returned Bundle or an exception.
 */
package com.zalvafen.tv189.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;

import java.io.File;
import java.util.concurrent.Semaphore;

public class ChivoxRatingManager {

    public enum Type {
        ONLINE,
        OFFLINE
    }

    public enum State {
        NOTCONFIGED,
        STANDBY,
        RATING,
        RECORDING,
        PLAYING
    }

    public enum Code {
        OK,
        STATE_ERR,
        INIT_ERR
    }

    public enum Method {
        INIT_RATING,
        START_RATING,
        STOP_RATING,
        DESTROY_RATING,
        START_RECORD,
        STOP_RECORD,
        START_PLAY,
        STOP_PLAY
    }

    public enum Callback {
        PLAY_END,
        RATING_END
    }

    /**
     * Starts a thread with its own Looper. The semaphore starts at zero and is released once the
     * looper exists, so getLooper blocks callers until then.
     */
    private static class LooperThread {

        private Thread thread;
        private Looper looper;
        private Semaphore looperReady = new Semaphore(0);

        public LooperThread() {
            thread = new Thread() {
                public void run() {
                    Looper.prepare();
                    looper = Looper.myLooper();
                    looperReady.release();
                    Looper.loop();
                }
            };
        }

        public void start() {
            thread.start();
        }

        public void quit() {
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }

        public Handler createHandler() {
            Looper looper = getLooper();
            if (looper != null) {
                return new Handler(looper);
            }
            return null;
        }

        public Looper getLooper() {
            try {
                looperReady.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Releasing the permit again keeps it available, so every later getLooper call returns
            // at once instead of blocking.
            looperReady.release();
            return looper;
        }
    }

    public static class InitException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public InitException() {
            super("engine init failed");
        }
    }

    public static class StateException extends Exception {

        private static final long serialVersionUID = 1L;

        private State state;

        public StateException(State state) {
            super("State Illegal:" + state);
            this.state = state;
        }

        public State getState() {
            return state;
        }

    }

    public static class NoResponseException extends Exception {

        private static final long serialVersionUID = 1L;

        public NoResponseException(int timeout) {
            super(timeout + " ms passed, no responce recived");
        }

        public NoResponseException(Throwable e) {
            super(e);
        }
    }

    public interface OnRatingEndListener {
        void onRatingEnd(String result);
    }

    public interface OnPlayEndListener {
        void onPlayEnd();
    }

    protected static final String TAG = ChivoxRatingManager.class.getSimpleName();
    private static ChivoxRatingManager instance = null;
    private LooperThread looperThread;
    private BroadcastReceiver responseReceiver;
    private BroadcastReceiver callbackReceiver;
    private Bundle callbackExtras;
    private Object lock;
    private OnRatingEndListener ratingEndListener;
    private OnPlayEndListener playEndListener;
    private Bundle responseExtras;
    /**
     * Set only while sendRequest is waiting, and guarded by lock. A response that arrives after a
     * timeout finds it false and is dropped, so it cannot be taken as the reply to the next
     * request.
     */
    private boolean waitingResponse;
    private Context appContext;

    public static ChivoxRatingManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChivoxRatingManager(context);
        }
        return instance;
    }

    private ChivoxRatingManager(Context context) {
        appContext = context.getApplicationContext();
        looperThread = new LooperThread();
        looperThread.start();
        lock = new Object();
        waitingResponse = false;
        responseReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                logReceived(intent);
                synchronized (lock) {
                    if (waitingResponse == true) {
                        waitingResponse = false;
                        responseExtras = intent.getExtras();
                        lock.notify();
                    }
                }
            }
        };
        registerPrivateReceiver(responseReceiver, "com.zalvafen.tv189.speechrating.ACTION_RESPONSE");
        callbackReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each listener is cleared after it fires, so each registered listener is called
                // at most once. A missing or unknown method name is ignored.
                callbackExtras = intent.getExtras();
                String name = callbackExtras != null ? callbackExtras.getString("method") : null;
                if (name == null) {
                    return;
                }
                Callback method;
                try {
                    method = Callback.valueOf(name);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (method) {
                    case PLAY_END:
                        if (playEndListener != null) {
                            playEndListener.onPlayEnd();
                            playEndListener = null;
                        }
                        break;
                    case RATING_END:
                        if (ratingEndListener != null) {
                            ratingEndListener.onRatingEnd(callbackExtras.getString("score"));
                            ratingEndListener = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        registerPrivateReceiver(callbackReceiver, "com.zalvafen.tv189.speechrating.ACTION_CALLBACK");
    }

    @Override
    protected void finalize() throws Throwable {
        appContext.unregisterReceiver(responseReceiver);
        appContext.unregisterReceiver(callbackReceiver);
        looperThread.quit();
    }

    /**
     * Synchronized so that only one request is in flight, because responseExtras and
     * waitingResponse hold a single reply. The service is started inside the lock, so no reply can
     * be handled before this thread waits: the receiver needs the lock to notify, and wait
     * releases it.
     */
    private synchronized Bundle sendRequest(final Bundle extras, int timeout) throws StateException, InitException,
            NoResponseException {
        Intent requestIntent = new Intent("com.zalvafen.tv189.speechrating.ACTION_REQUEST");
        // Setting the package limits the intent to a service in this app.
        requestIntent.setPackage(appContext.getPackageName());
        requestIntent.putExtras(extras);
        synchronized (lock) {
            waitingResponse = true;
            responseExtras = null;
            appContext.startService(requestIntent);
            logSent(requestIntent);
            try {
                // Returns on notify or after timeout ms; if responseExtras is still null
                // afterwards, no reply came.
                lock.wait(timeout);
            } catch (InterruptedException e) {
                throw new NoResponseException(e);
            }
            waitingResponse = false;
        }

        if (responseExtras != null) {
            Code code = Code.valueOf(responseExtras.getString("code"));
            State state = State.valueOf(responseExtras.getString("state"));
            // STATE_ERR throws StateException with the state the service reported, INIT_ERR throws
            // InitException, and OK returns the whole reply Bundle.
            switch (code) {
                case STATE_ERR:
                    throw new StateException(state);
                case INIT_ERR:
                    throw new InitException();
                default:
                    return responseExtras;
            }
        } else {
            throw new NoResponseException(5000);
        }
    }

    private Bundle sendRequest(final Bundle extras) throws StateException, InitException, NoResponseException {
        return sendRequest(extras, 5000);
    }

    /**
     * Builds an absolute path under external storage and creates the file before rating, so
     * rec/a.wav becomes <storage>/rec/a.wav. An empty path sends a null file_path. Errors are only
     * printed.
     */
    public void startRatingWithPath(String text, String path, OnRatingEndListener ratingEndListener) {
        try {
            String filePath = null;
            if (!TextUtils.isEmpty(path)) {
                filePath = Environment.getExternalStorageDirectory() + File.separator + path;
                FileUtils3.createFile(filePath);
            }
            startRating(text, filePath, false, ratingEndListener);
        } catch (InitException e) {
            e.printStackTrace();
        } catch (StateException e) {
            e.printStackTrace();
        } catch (NoResponseException e) {
            e.printStackTrace();
        }
    }

    public void initRating(Type type) throws StateException, InitException, NoResponseException {
        Bundle extras = new Bundle();
        extras.putString("method", Method.INIT_RATING.name());
        extras.putString("type", type.name());
        // Waits 15000 ms for the reply instead of the default 5000 ms.
        sendRequest(extras, 15000);
    }

    public void startRating(String text, String filePath, boolean vadEnable, OnRatingEndListener ratingEndListener) throws StateException,
            NoResponseException {
        // Stored before the request so that a RATING_END callback can reach it; the next
        // startRating replaces it.
        this.ratingEndListener = ratingEndListener;
        Bundle extras = new Bundle();
        extras.putString("method", Method.START_RATING.name());
        extras.putString("expression", text);
        extras.putString("file_path", filePath);
        extras.putBoolean("vad_enable", vadEnable);

        sendRequest(extras);
    }

    public void stopRating() throws StateException, NoResponseException {
        Bundle extras = new Bundle();
        extras.putString("method", Method.STOP_RATING.name());
        sendRequest(extras);
    }

    private void registerPrivateReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // From API 33 a receiver registered at runtime must declare whether it is exported, and
        // NOT_EXPORTED accepts only broadcasts from this app. createHandler blocks until the
        // looper thread is ready.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, null, looperThread.createHandler(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter, null, looperThread.createHandler());
        }
    }

    private void logReceived(Intent intent) {
        String method = intent.getStringExtra("method");
        Log.i(TAG, method + " received");
    }

    private void logSent(Intent intent) {
        String method = intent.getStringExtra("method");
        Log.i(TAG, method + " sent");
    }

}
