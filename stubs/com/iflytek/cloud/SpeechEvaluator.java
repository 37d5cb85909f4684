// Stands in for iFlytek MSC's SpeechEvaluator (com.iflytek.cloud). No rating engine is present in this build:
// every evaluation ends, on the main thread, in EvaluatorListener.onError saying so.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechEvaluator {

    public static final int ERROR_NO_ENGINE = -1;

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator();
    }

    // the parameters are only for the engine, which is absent
    public void setParameter(String key, String value) {
    }

    public void startEvaluating(String text, String params, final EvaluatorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ERROR_NO_ENGINE, "no speech rating engine"));
            }
        });
    }

    // nothing is ever being evaluated
    public void stopEvaluating() {
    }
}
