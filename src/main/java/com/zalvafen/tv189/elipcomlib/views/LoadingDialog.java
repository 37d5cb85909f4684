/*
 * Builds a modal loading dialog from a fixed style and layout. It shows the given message, or
 * hides the message view when there is none. The most recently built dialog is kept in a static
 * field, which cancel and dismiss reset.
 */
package com.zalvafen.tv189.elipcomlib.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalvafen.tv189.pearson.R;

public class LoadingDialog extends Dialog {
    /**
     * Holds the dialog built by the latest show call; each call overwrites it, and cancel or
     * dismiss on any instance sets it back to null.
     */
    private static LoadingDialog dialogInstance = null;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The title argument is never read, and cancelable controls both back-key cancel and
     * touch-outside cancel. This method only builds and configures the dialog; displaying it is
     * left to the caller through Dialog.show().
     */
    public static LoadingDialog show(Context context, String title,
                                     String message, boolean cancelable) {
        dialogInstance = new LoadingDialog(context, R.style.CustomProgressDialog);
        dialogInstance.setContentView(R.layout.dialog_book_loading);
        dialogInstance.setCancelable(cancelable);
        dialogInstance.setCanceledOnTouchOutside(cancelable);
        dialogInstance.getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView tvMessage = (TextView) dialogInstance.findViewById(R.id.tv_message);
        // A null or empty message sets the text view to GONE, so it takes no space instead of
        // leaving a blank line.
        if (null != message && !"".equals(message)) {
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        return dialogInstance;
    }

    /**
     * Same as the four-argument form with cancelable false, so the dialog can be neither backed
     * out of nor tapped away.
     */
    public static LoadingDialog show(Context context, String title,
                                     String message) {
        return show(context, title, message, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != dialogInstance) {
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        dialogInstance = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        dialogInstance = null;
    }
}
