package com.zalvafen.tv189.elippadtm;

import com.duowan.mobile.netroid.RequestQueue;
import com.tv189.edu.netroid.Netroid;

import java.lang.reflect.Field;

/**
 * ElipApp as a new process starts it. Robolectric makes a new Application for every test but keeps the
 * classes' static state, so the app-wide Netroid queue that ElipApp.onCreate sets up once per process is let go
 * first.
 */
public class TestElipApp extends ElipApp {

    @Override
    public void onCreate() {
        try {
            Field queue = Netroid.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            RequestQueue old = (RequestQueue) queue.get(null);
            if (old != null) {
                old.stop();
                queue.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
