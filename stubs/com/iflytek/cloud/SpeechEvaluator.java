// Stands in for iFlytek MSC's SpeechEvaluator (com.iflytek.cloud). No rating engine is present in this build: an
// evaluation records the speech to "ise_audio_path" (16 kHz mono WAV, with the Chivox recorder stand-in) until it is
// stopped, and then ends, on the main thread, in EvaluatorListener.onError saying that there is no engine.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chivox.android.AIRecorder;

import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {

    public static final int ERROR_NO_ENGINE = -1;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final AIRecorder recorder = new AIRecorder();

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator();
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void startEvaluating(String text, String params, final EvaluatorListener listener) {
        recorder.start(parameters.get("ise_audio_path"), new AIRecorder.Callback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onStopped() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new SpeechError(ERROR_NO_ENGINE, "no speech rating engine"));
                    }
                });
            }

            @Override
            public void onData(byte[] data, int size) {
            }
        });
    }

    public void stopEvaluating() {
        recorder.stop();
    }
}
