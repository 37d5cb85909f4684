// Stands in for LibVLC's EventHandler (org.videolan.libvlc): sends each player event, as a message whose data holds
// "event" (and "data" for buffering), to every registered Handler.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    /**
     * These codes are package-private here, unlike LibVLC's public constants.
     */
    static final int MediaPlayerBuffering = 259;
    static final int MediaPlayerPlaying = 260;
    static final int MediaPlayerPaused = 261;
    static final int MediaPlayerStopped = 262;
    static final int MediaPlayerEndReached = 265;
    static final int MediaPlayerEncounteredError = 266;
    static final int MediaPlayerTimeChanged = 267;

    private static final EventHandler instance = new EventHandler();

    private final List<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    synchronized void callback(int event, Bundle data) {
        data.putInt("event", event);
        for (Handler handler : handlers) {
            Message msg = handler.obtainMessage();
            msg.setData(new Bundle(data));
            handler.sendMessage(msg);
        }
    }
}
