/*
 * Shows a text toast using the context given at construction; duration is a Toast length constant.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示消息
 */
public class MessageToast {
    private final Context context;

    public MessageToast(Context context) {
        this.context = context;
    }

    public void show(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
