/*
 * Sets up the offline rating engine once and records success in default shared preferences. On
 * start it checks the saved is_inited flag; if the flag is unset, it waits for connectivity
 * broadcasts. When a detector check reports a connection, it initializes the engine and destroys
 * it again, then unregisters the receiver, saves the flag and stops itself. If a call throws, the
 * flag stays false and the receiver waits for the next connectivity change.
 */
package com.zalvafen.tv189.cwext;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvafen.tv189.speechrating.control.SpeechRatingHelper;
import com.zalvafen.tv189.speechrating.control.SpeechRatingHelper.InitException;
import com.zalvafen.tv189.speechrating.control.SpeechRatingHelper.NoResponseException;
import com.zalvafen.tv189.speechrating.control.SpeechRatingHelper.StateException;
import com.tv189.edu.util.ConnectivityDetector;
import com.tv189.edu.util.ConnectivityDetector.OnFinishListener;

public class OneTimeInitService extends Service implements OnFinishListener {

    private static final String TAG = "OneTimeInitService";
    private static final String KEY_IS_INITED = "is_inited";

    private ConnectivityDetector mDetector;
    /**
     * Only a broadcast where the detector sees a connection starts an active check. The result
     * arrives in onConnected or onNoConnectivity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDetector.hasConnected()) {
                mDetector.startDetect(OneTimeInitService.this);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the flag is already true, nothing is registered. START_NOT_STICKY means the system
        // will not restart the service after killing it.
        boolean isInited = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                KEY_IS_INITED, false);
        Log.i(TAG, "onStartCommand, isInited=" + isInited);

        if (!isInited) {
            mDetector = new ConnectivityDetector(this);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mReceiver, filter);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onConnected() {
        Log.i(TAG, "onConnected start");
        try {
            // The engine is initialized and then destroyed straight away. Only a run that gets
            // past both calls reaches the unregister and the flag write.
            SpeechRatingHelper.getInstance(this).initRating(SpeechRatingHelper.Type.OFFLINE);
            SpeechRatingHelper.getInstance(this).destroyRating();
            unregisterReceiver(mReceiver);

            // 初始化成功的
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(KEY_IS_INITED, true).commit();
            // commit writes the flag before stopSelf, so the next start command skips the setup.
            stopSelf();
            Log.i(TAG, "init success");
        } catch (StateException e1) {
            e1.printStackTrace();
        } catch (InitException e1) {
            e1.printStackTrace();
        } catch (NoResponseException e1) {
            e1.printStackTrace();
        }
        Log.i(TAG, "onConnected end");
    }

    /**
     * A failed check needs no action here, because the receiver stays registered for the next
     * change.
     */
    @Override
    public void onNoConnectivity() {
    }

}
