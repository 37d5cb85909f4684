/*
 * Client side of a request/response exchange with a speech rating engine over intents. Each
 * command is a Bundle whose "method" extra is sent to a service in this app's package. The caller
 * blocks until a response broadcast arrives or the timeout ends. Both broadcast receivers run on a
 * private looper thread, so the answer can arrive while the calling thread waits on lock.
 * waitingForResponse and responseExtras, guarded by lock, hand the answer from the receiver to the
 * waiter, and separate callback broadcasts fire the play-end and rating-end listeners once each.
 */
package com.zalvafen.tv189.speechrating.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Semaphore;

public class SpeechRatingHelper
{
    // 返回的结果码 1:code， 2:state
    public enum Code
    {
        /**
         * These names must match the response's "code" string exactly, because sendRequest parses
         * it with valueOf.
         */
        OK, STATE_ERR, INIT_ERR
    };

    // 回调函数名，此函数由语音服务端调用
    public enum Callback
    {
        /**
         * Matched by name against the callback broadcast's "method" extra; names not listed here
         * are ignored.
         */
        PLAY_END, RATING_END
    };

    // 录音分为两大类：在线录音和离线录音
    public enum Type
    {
        /**
         * Sent by name as the "type" extra of INIT_RATING.
         */
        ONLINE, OFFLINE
    };

    /**
     * Reported in every response's "state" extra and carried by StateException when the engine
     * refuses a request.
     */
    public enum State
    {
        NOTCONFIGED, STANDBY, RATING, RECORDING, PLAYING
    }

    /**
     * Names are sent verbatim as the request's "method" extra.
     */
    public enum Method
    {
        INIT_RATING, START_RATING, STOP_RATING, DESTROY_RATING, START_RECORD, STOP_RECORD, START_PLAY, STOP_PLAY, STOP_WITHOUT_RESULT
    };

    private Context appContext;
    private LooperThread looperThread;
    private BroadcastReceiver responseReceiver;
    private BroadcastReceiver callbackReceiver;
    /**
     * True only while a caller sits in lock.wait, so a response that arrives after a timeout is
     * dropped rather than stored.
     */
    private boolean waitingForResponse;
    /**
     * Guards waitingForResponse and responseExtras, and is the monitor that sendRequest waits on.
     */
    private Object lock;
    private Bundle responseExtras, callbackExtras;

    private PlayEndListener playEndListener;
    private RatingEndListener ratingEndListener;

    public interface PlayEndListener
    {
        public void onPlayEnd();
    }

    public interface RatingEndListener
    {
        public void onRatingEnd(String jsonResult);
    }

    private static SpeechRatingHelper instance;

    // 不知道Android中构造函数是private的，能否实现单例模式
    public static SpeechRatingHelper getInstance(Context context)
    {
        // Created on the first call and kept for the process; context arguments on later calls are
        // ignored.
        if (instance == null)
        {
            instance = new SpeechRatingHelper(context);
        }
        return instance;
    }

    private SpeechRatingHelper(Context context)
    {
        // The application context is kept, so the singleton holds no Activity.
        appContext = context.getApplicationContext();
        // 启动looper线程，必须在所有receiver注册前调用
        looperThread = new LooperThread();
        looperThread.start();

        lock = new Object();
        // 注册receiver用于接收引擎的回应
        waitingForResponse = false;
        responseReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                logReceived(intent);
                synchronized (lock)
                {
                    // When a request is waiting, this stores the answer and wakes the sendRequest
                    // caller, which then reads responseExtras.
                    if (waitingForResponse)
                    {
                        waitingForResponse = false;
                        responseExtras = intent.getExtras();
                        lock.notify();
                    }
                }
            }
        };
        registerPrivateReceiver(responseReceiver,
                "com.zalvafen.tv189.speechrating.ACTION_RESPONSE");

        // 注册receiver用于接收引擎的回调
        callbackReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                callbackExtras = intent.getExtras();
                String method = callbackExtras != null ? callbackExtras
                        .getString("method") : null;
                // Callbacks with no "method" extra, or with a name outside Callback, are dropped.
                if (method == null)
                    return;
                Callback callback;
                try
                {
                    callback = Callback.valueOf(method);
                }
                catch (IllegalArgumentException e)
                {
                    return;
                }
                // 每个回调只触发一次，触发后清除监听器
                switch (callback)
                {
                    case PLAY_END:
                        if (playEndListener != null)
                        {
                            playEndListener.onPlayEnd();
                            playEndListener = null;
                        }
                        break;
                    case RATING_END:
                        if (ratingEndListener != null)
                        {
                            // The "score" extra is passed as the JSON result string.
                            ratingEndListener.onRatingEnd(callbackExtras
                                    .getString("score"));
                            ratingEndListener = null;
                        }
                        break;
                    default:
                }
            }
        };
        registerPrivateReceiver(callbackReceiver,
                "com.zalvafen.tv189.speechrating.ACTION_CALLBACK");
    }

    private void registerPrivateReceiver(BroadcastReceiver receiver, String action)
    {
        IntentFilter filter = new IntentFilter(action);
        // From API 33, RECEIVER_NOT_EXPORTED keeps other apps from delivering to these receivers.
        // In both branches the looper's handler makes onReceive run on the looper thread, and
        // getHandler blocks until that looper exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            appContext.registerReceiver(receiver, filter, null,
                    looperThread.getHandler(), Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            appContext.registerReceiver(receiver, filter, null,
                    looperThread.getHandler());
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Runs when the instance is collected: it unregisters both receivers and stops the looper
        // thread.
        appContext.unregisterReceiver(responseReceiver);
        appContext.unregisterReceiver(callbackReceiver);
        looperThread.quit();
    }

    /**
     * Synchronized, so at most one request is in flight and the single responseExtras slot is not
     * shared. The result is the response bundle when its code is OK.
     */
    private synchronized Bundle sendRequest(Bundle extras, int timeout)
            throws StateException, InitException, NoResponseException
    {
        Intent intent = new Intent("com.zalvafen.tv189.speechrating.ACTION_REQUEST");
        // Limits the service intent to this app's own package.
        intent.setPackage(appContext.getPackageName());
        intent.putExtras(extras);
        synchronized (lock)
        {
            // The flag is set and the old answer cleared before startService while lock is held.
            // The receiver needs lock too, so even an immediate response cannot be lost before
            // wait begins.
            waitingForResponse = true;
            responseExtras = null;
            appContext.startService(intent);
            logSent(intent);
            try
            {
                // wait releases lock and returns on notify from the receiver or forceExit, or
                // after timeout ms. A forceExit wakeup leaves responseExtras null.
                lock.wait(timeout);
            }
            catch (InterruptedException e)
            {
                throw new NoResponseException(e);
            }
            waitingForResponse = false;
        }
        // Covers both a timeout and a forceExit wakeup.
        if (responseExtras == null)
            throw new NoResponseException(timeout);
        // STATE_ERR时抛出StateException，INIT_ERR时抛出InitException
        Code code = Code.valueOf(responseExtras
                .getString("code"));
        State state = State.valueOf(responseExtras
                .getString("state"));
        // OK matches no case and falls through to return the bundle.
        switch (code)
        {
            case STATE_ERR:
                throw new StateException(state);
            case INIT_ERR:
                throw new InitException();
        }
        return responseExtras;
    }

    private Bundle sendRequest(Bundle extras) throws StateException,
            InitException, NoResponseException
    {
        // Default wait of 5000 ms for every command except initRating.
        return sendRequest(extras, 5000);
    }

    // 通知引擎强制退出，并唤醒正在等待回应的请求
    public void forceExit()
    {
        // Tells the engine to exit, then releases any caller blocked in sendRequest, who then gets
        // NoResponseException.
        Intent intent = new Intent("com.zalvafen.tv189.speechrating.ACTION_FORCE_EXIT");
        appContext.sendBroadcast(intent);
        synchronized (lock)
        {
            if (waitingForResponse)
            {
                waitingForResponse = false;
                lock.notify();
            }
        }
    }

    // 初始化录音引擎
    public void initRating(Type type) throws StateException, InitException,
            NoResponseException
    {
        Bundle extras = new Bundle();
        extras.putString("method",
                Method.INIT_RATING.name());
        extras.putString("type", type.name());
        // Initialisation gets 15000 ms instead of the 5000 ms default.
        sendRequest(extras, 15000);
    }

    // 销毁录音引擎
    public void destroyRating() throws StateException, NoResponseException
    {
        // InitException is unchecked, so it can still leave this method and the ones below without
        // being declared.
        Bundle extras = new Bundle();
        extras.putString("method",
                Method.DESTROY_RATING.name());
        sendRequest(extras);
    }

    // 停止评测
    public void stopRating() throws StateException, NoResponseException
    {
        Bundle extras = new Bundle();
        extras.putString("method",
                Method.STOP_RATING.name());
        sendRequest(extras);
    }

    public void startRecord(String filePath) throws StateException,
            NoResponseException
    {
        Bundle extras = new Bundle();
        extras.putString("method",
                Method.START_RECORD.name());
        // The recording target is sent as the "file_path" extra.
        extras.putString("file_path", filePath);
        sendRequest(extras);
    }

    public void stopRecord() throws StateException, NoResponseException
    {
        Bundle extras = new Bundle();
        extras.putString("method",
                Method.STOP_RECORD.name());
        sendRequest(extras);
    }

    public void stopPlay() throws StateException, NoResponseException
    {
        Bundle extras = new Bundle();
        extras.putString("method",
                Method.STOP_PLAY.name());
        sendRequest(extras);
    }

    private void logReceived(Intent intent)
    {
        Log.i("SpeechRatingHelper", intent
                .getStringExtra("method")
                + " received");
    }

    private void logSent(Intent intent)
    {
        Log.i("SpeechRatingHelper", intent
                .getStringExtra("method")
                + " sent");
    }

    /**
     * Thrown for a timeout or an interrupt; after forceExit the timeout message is used too.
     */
    public static class NoResponseException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public NoResponseException(int timeout)
        {
            super(timeout + " ms passed, no responce recived");
        }

        public NoResponseException(Throwable e)
        {
            super(e);
        }
    }

    /**
     * Unchecked, unlike the other two exceptions, so callers are not forced to catch it.
     */
    public static class InitException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public InitException()
        {
            super("engine init failed");
        }
    }

    public static class StateException extends Exception
    {
        private static final long serialVersionUID = 1L;
        private State state;

        public StateException(State state)
        {
            super("State Illegal:" + state);
            this.state = state;
        }

        public State getState()
        {
            return state;
        }
    }

    // 运行独立Looper的线程，receiver的回调在此线程处理
    private static class LooperThread
    {
        /**
         * Starts with no permits; run releases one only after looper is set.
         */
        private Semaphore semaphore;
        private Thread thread;
        private Looper looper;

        public LooperThread()
        {
            semaphore = new Semaphore(0);
            thread = new Thread()
            {
                @Override
                public void run()
                {
                    Looper.prepare();
                    looper = Looper.myLooper();
                    semaphore.release();
                    Looper.loop();
                }
            };
        }

        public void start()
        {
            thread.start();
        }

        public void quit()
        {
            // The null check makes repeat calls harmless.
            if (looper != null)
            {
                looper.quit();
                looper = null;
            }
        }

        public Handler getHandler()
        {
            Looper looper = getLooper();
            // A null looper yields a null handler, which registerReceiver accepts.
            return looper != null ? new Handler(looper) : null;
        }

        public Looper getLooper()
        {
            try
            {
                // Blocks until run has published looper. Releasing right after puts the permit
                // back, so every later call returns at once.
                semaphore.acquire();
            }
            catch (InterruptedException e)
            {
                // If interrupted, the wait ends early and looper may still be null; getHandler
                // then returns null, and the receivers run on the main thread.
                e.printStackTrace();
            }
            semaphore.release();
            return looper;
        }
    }
}
