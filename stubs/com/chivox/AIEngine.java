// Stands in for Chivox's aiengine (com.chivox.AIEngine), whose native rating engine is not in this build:
// no engine can be made (aiengine_new answers 0); a started rating is fed the audio and, once it is stopped, is
// answered through the callback with a JSON message saying that no rating engine is present.
package com.chivox;

import android.content.Context;

public class AIEngine {

    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    private static final int NO_ENGINE = -1;

    private static aiengine_callback rating;
    private static byte[] ratingId;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    public static long aiengine_new(String cfg, Context context) {
        return 0;
    }

    public static synchronized int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback,
            Context context) {
        rating = callback;
        ratingId = id;
        return NO_ENGINE;
    }

    public static int aiengine_feed(long engine, byte[] data, int size) {
        return NO_ENGINE;
    }

    public static int aiengine_stop(long engine) {
        aiengine_callback callback;
        byte[] id;
        synchronized (AIEngine.class) {
            callback = rating;
            id = ratingId;
            rating = null;
        }
        if (callback != null) {
            byte[] message = "{\"error\": \"no speech rating engine\"}".getBytes();
            callback.run(id, AIENGINE_MESSAGE_TYPE_JSON, message, message.length);
        }
        return NO_ENGINE;
    }

    public static int aiengine_delete(long engine) {
        return NO_ENGINE;
    }

    // leaves the buffer empty: only the engine knows its device id
    public static int aiengine_get_device_id(byte[] id, Context context) {
        return NO_ENGINE;
    }
}
