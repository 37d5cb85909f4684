package com.zalvafen.tv189;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast as the pad (target SDK 19) makes it: with the view that shows its text, so the app's getView() and
 * setView() calls find one (Robolectric's text toasts have none).
 */
@Implements(Toast.class)
public class PadToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
