// Stands in for the vendor LibVLC build's VLCInstance (org.videolan.libvlc): hands out the one player.
package org.videolan.libvlc;

import android.content.Context;

public class VLCInstance {

    private static LibVLC instance;

    public static synchronized LibVLC getLibVlcInstance(Context context) throws LibVlcException {
        if (instance == null) {
            // Only constructs the player. The context is ignored and LibVlcException is never
            // thrown, unlike LibVLC, which initializes the instance with the context and throws
            // when that fails.
            instance = new LibVLC();
        }
        return instance;
    }
}
