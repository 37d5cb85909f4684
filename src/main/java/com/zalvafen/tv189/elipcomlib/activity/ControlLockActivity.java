/*
 * Shows a lock screen that ignores the back key and finishes only when a broadcast with the
 * registered action arrives; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalvafen.tv189.pearson.R;

public class ControlLockActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_lock);
        rec = new LockReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvafen.tv189.elipcomlib.activity.EmptyActitity");
        registerReceiver(rec, filter);

    }

    private LockReceiver rec;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(rec);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back here keeps the user from leaving; other keys take the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class LockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the filter closes the lock screen, whatever its extras.
            finish();
        }

    }
}
