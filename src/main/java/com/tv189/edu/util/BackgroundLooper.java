/*
 * Runs an Android message loop on its own thread, started by loop(); getLooper and getHandler
 * block on a semaphore until that thread has prepared its Looper, and quit stops the loop.
 */
package com.tv189.edu.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

/**
 * Is a looper can run in any thread.
 *
 */
public class BackgroundLooper {

    private Semaphore semaphore = new Semaphore(0);
    private Looper looper;

    private Thread thread = new Thread() {

        @Override
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            semaphore.release();
            Looper.loop();
        }
    };

    public void loop() {
        thread.start();
    }

    public void quit() {
        if (looper != null) {
            looper.quit();
            looper = null;
        }
    }

    public Handler getHandler() {
        Looper looper = getLooper();
        if (looper != null) {
            return new Handler(looper);
        }
        return null;
    }

    public Looper getLooper() {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Putting the permit back lets every later call return at once; before loop() is called,
        // this blocks until it is.
        semaphore.release();
        return looper;
    }
}
