package com.zalvafen.tv189.elippadtm.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * Service that shows a single ThemedDialog as a system alert window. The dialog's lifecycle and
 * key events are routed back through service methods that subclasses override.
 */
public class DialogService extends Service {
    private int theme = android.R.style.Theme_DeviceDefault;
    private ThemedDialog dialog;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start creates the dialog. The "theme" extra is read only then, falling
        // back to the theme field.
        if (null == dialog) {
            int themekey = intent.getIntExtra("theme", theme);
            dialog = new ThemedDialog(this, themekey);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // The system does not restart this service after killing it.
        return START_NOT_STICKY;
    }
    
    public void showDialog() {
    	if (dialog != null) {
    		dialog.show();
    	}
    }

    public final ThemedDialog getDialog() {
        return dialog;
    }

    public void finish() {
        stopSelf();
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void stopDialog(final ThemedDialog themeddialog) {
        themeddialog.superOnStop();
    }

    public void startDialog(final ThemedDialog themeddialog) {
        themeddialog.superOnStart();
    }

    public void initDialog(final ThemedDialog themeddialog, final Bundle savedInstanceState) {
        themeddialog.superOnCreate(savedInstanceState);
    }

    public boolean dispatchDialogKey(final ThemedDialog themeddialog, KeyEvent event) {
        // Back finishes the service on key up; key down is consumed too. Other keys get the
        // dialog's own handling.
        boolean dispatched = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    finish();
                }
                break;
            default:
                dispatched = themeddialog.superDispatchKeyEvent(event);
        }

        return dispatched;
    }

    /**
     * Each lifecycle hook calls a service method, and that method must call the matching superOn
     * method for Dialog's own behaviour to run.
     */
    protected class ThemedDialog extends Dialog {

        public ThemedDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            initDialog(this, savedInstanceState);
        }

        private void superOnCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        };

        @Override
        protected void onStart() {
            startDialog(this);
        }

        private void superOnStart() {
            super.onStart();
        };

        @Override
        protected void onStop() {
            // Stopping the dialog also stops the service.
            finish();
            stopDialog(this);
        }

        private void superOnStop() {
            super.onStop();
        };

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return dispatchDialogKey(this, event);
        }

        private boolean superDispatchKeyEvent(KeyEvent event) {
            return super.dispatchKeyEvent(event);
        }
    }

}
