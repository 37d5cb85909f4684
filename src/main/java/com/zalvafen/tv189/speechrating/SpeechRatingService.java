/*
 * Runs speech rating, recording and playback commands that arrive as started-service intents, and
 * answers every command with a broadcast. onStartCommand reads the "method" extra and calls the
 * matching helper on the shared SpeechRating instance. It then broadcasts a response carrying that
 * method, a Code and the instance's current state. Play-end and rating results come later through
 * the two listeners as a separate callback broadcast. The ratingEnabled flag, which START_RATING
 * and STOP_WITHOUT_RESULT set, decides whether a rating result is broadcast at all. A force-exit
 * broadcast stops the service and ends the process.
 */
package com.zalvafen.tv189.speechrating;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zalvafen.tv189.speechrating.SpeechRating.InitException;
import com.zalvafen.tv189.speechrating.SpeechRating.PlayEndListener;
import com.zalvafen.tv189.speechrating.SpeechRating.RatingListener;
import com.zalvafen.tv189.speechrating.SpeechRating.State;
import com.zalvafen.tv189.speechrating.SpeechRating.StateException;
import com.zalvafen.tv189.speechrating.SpeechRating.Type;
import com.tv189.edu.util.BackgroundLooper;

public class SpeechRatingService extends Service {

  public enum Method {
    INIT_RATING, START_RATING, STOP_RATING, DESTROY_RATING, START_RECORD, STOP_RECORD, START_PLAY, STOP_PLAY, STOP_WITHOUT_RESULT
  }

  public enum Code {
    OK, STATE_ERR, INIT_ERR
  }

  public enum Callback {
    PLAY_END, RATING_END
  }

  private SpeechRating speechRating;
  private BackgroundLooper backgroundLooper;
  
  /**
   * Passed to startPlayback; reports the end of playback as a PLAY_END callback with no other
   * data.
   */
  private PlayEndListener playEndListener = new PlayEndListener() {
    @Override
    public void onPlayEnd() {
      Bundle data = new Bundle();
      data.putString("method", Callback.PLAY_END.name());
      sendCallback(data);
    }
  };

  /**
   * Passed to startRating; the score goes out under the "score" key only while ratingEnabled is
   * still true when the result arrives.
   */
  private RatingListener ratingListener = new RatingListener() {
    @Override
    public void onRating(String score) {
      // whether a cancel has been called
      if (ratingEnabled) {
        Bundle data = new Bundle();
        data.putString("method", Callback.RATING_END.name());
        data.putString("score", score);
        sendCallback(data);
      }
    }
  };

  /**
   * Runs on the background looper's handler; System.exit ends the whole process right after the
   * stop request, so onDestroy may not get to run.
   */
  private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      stopSelf();
      System.exit(0);
    }
  };
  
  // indicate a cancel has been called and prevent a future rating end callback from sending out
  private boolean ratingEnabled = true;

  @Override
  public IBinder onBind(Intent intent) {
    // Returns null, so callers cannot bind; all traffic goes through startService intents and
    // broadcasts.
    return null;
  }

  @Override
  public void onCreate() {
    speechRating = SpeechRating.getInstance();
    backgroundLooper = new BackgroundLooper();
    backgroundLooper.loop();
    // Only senders that hold the given permission reach this receiver, and passing the handler
    // makes onReceive run on the looper's thread instead of the main thread.
    registerReceiver(exitReceiver, new IntentFilter(
        "com.zalvafen.tv189.speechrating.ACTION_FORCE_EXIT"),
        "com.zalvafen.tv189.elippadtm.permission.ACCESS_USER_INFO", backgroundLooper.getHandler());
    Log.i(SpeechRatingService.class.getSimpleName(), "service created");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    logReceived(intent);

    Bundle callerData = intent.getExtras();
    // The extra must match a Method constant name exactly; Enum.valueOf throws for any other name
    // and for null.
    Method method = Method.valueOf(callerData.getString("method"));
    Bundle responseData = null;
    switch (method) {
    case INIT_RATING:
      responseData = initRating(callerData);
      break;
    case START_RATING:
      // Set before starting so that a result from this new run is broadcast, even if an earlier
      // STOP_WITHOUT_RESULT cleared the flag.
      ratingEnabled = true;
      responseData = startRatingCommand(callerData);
      break;
    case STOP_RATING:
      responseData = stopRatingCommand();
      break;
    case DESTROY_RATING:
      responseData = destroyRating();
      break;
    case START_RECORD:
      responseData = startRecord(callerData);
      break;
    case STOP_RECORD:
      responseData = stopRecord();
      break;
    case START_PLAY:
      responseData = startPlay(callerData);
      break;
    case STOP_PLAY:
      responseData = stopPlay();
      break;
    case STOP_WITHOUT_RESULT:
      // Cleared before stopping so that a result arriving during or after the stop is dropped by
      // ratingListener.
      ratingEnabled = false;
      responseData = stopRatingCommand();
      break;
    default:
      // Every constant already has a case, so this branch only keeps responseData non-null for the
      // puts below.
      responseData = new Bundle();
    }

    responseData.putString("method", method.name());
    // The state is read after the command ran, so the caller sees the state that the command left
    // behind, whether it succeeded or failed.
    responseData.putString("state", speechRating.getState().name());
    sendResponse(responseData);

    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // The state is read again before the destroy check, so the check sees whatever state stopping
    // the rating left behind.
    if (speechRating.getState() == State.RATING) {
      speechRating.stopRating();
    }
    if (speechRating.getState() == State.STANDBY) {
      speechRating.destroy();
    }
    speechRating = null;
    unregisterReceiver(exitReceiver);
    backgroundLooper.quit();
    Log.i(SpeechRatingService.class.getSimpleName(), "service destroyed");
  }

  private Bundle initRating(Bundle data) {
    Code code = Code.OK;
    String type = data.getString("type");
    try {
      // The type extra must name a Type constant; a StateException is reported as STATE_ERR and a
      // failed init as INIT_ERR.
      speechRating.init(this, "YOUR_APP_KEY", "YOUR_SECRET_KEY", "kspad",
          Type.valueOf(type));
    } catch (StateException e) {
      e.printStackTrace();
      code = Code.STATE_ERR;
    } catch (InitException e) {
      e.printStackTrace();
      code = Code.INIT_ERR;
    }

    Bundle bundle = new Bundle();
    bundle.putString("code", code.name());
    return bundle;
  }

  private Bundle startRatingCommand(Bundle data) {
    Code code = Code.OK;
    String expression = data.getString("expression");
    String filePath = data.getString("file_path");
    // When the caller omits vad_enable, the value defaults to false.
    boolean vadEnable = data.getBoolean("vad_enable", false);

    try {
      speechRating.startRating(expression, filePath, vadEnable, ratingListener);
    } catch (StateException e) {
      e.printStackTrace();
      code = Code.STATE_ERR;
    }

    Bundle bundle = new Bundle();
    bundle.putString("code", code.name());
    return bundle;
  }

  /**
   * Shared by STOP_RATING and STOP_WITHOUT_RESULT; the two differ only in how onStartCommand sets
   * ratingEnabled beforehand.
   */
  private Bundle stopRatingCommand() {
    Code code = Code.OK;
    try {
      speechRating.stopRating();
    } catch (StateException e) {
      e.printStackTrace();
      code = Code.STATE_ERR;
    }
    Bundle bundle = new Bundle();
    bundle.putString("code", code.name());
    return bundle;
  }

  private Bundle destroyRating() {
    Code code = Code.OK;
    try {
      speechRating.destroy();
    } catch (StateException e) {
      e.printStackTrace();
      code = Code.STATE_ERR;
    }
    Bundle bundle = new Bundle();
    bundle.putString("code", code.name());
    return bundle;
  }

  private Bundle startRecord(Bundle data) {
    Code code = Code.OK;
    String filePath = data.getString("file_path");
    try {
      speechRating.startRecording(filePath);
    } catch (StateException e) {
      e.printStackTrace();
      code = Code.STATE_ERR;
    }
    Bundle bundle = new Bundle();
    bundle.putString("code", code.name());
    return bundle;
  }

  private Bundle stopRecord() {
    Code code = Code.OK;
    try {
      speechRating.stopRecording();
    } catch (StateException e) {
      e.printStackTrace();
      code = Code.STATE_ERR;
    }
    Bundle bundle = new Bundle();
    bundle.putString("code", code.name());
    return bundle;
  }

  private Bundle startPlay(Bundle data) {
    Code code = Code.OK;
    String filePath = data.getString("file_path");
    try {
      speechRating.startPlayback(filePath, playEndListener);
    } catch (StateException e) {
      e.printStackTrace();
      code = Code.STATE_ERR;
    }
    Bundle bundle = new Bundle();
    bundle.putString("code", code.name());
    return bundle;
  }

  private Bundle stopPlay() {
    Code code = Code.OK;
    try {
      speechRating.stopPlayback();
    } catch (StateException e) {
      e.printStackTrace();
      code = Code.STATE_ERR;
    }
    Bundle bundle = new Bundle();
    bundle.putString("code", code.name());
    return bundle;
  }

  /**
   * Sent once per handled command; callers tell it apart from callbacks by its action.
   */
  private void sendResponse(Bundle data) {
    Intent intent = new Intent("com.zalvafen.tv189.speechrating.ACTION_RESPONSE");
    intent.putExtras(data);
    sendBroadcast(intent);
    logSent(intent);
  }

  /**
   * Used only by the listeners, so these broadcasts come later than, and separately from, the
   * command response.
   */
  private void sendCallback(Bundle data) {
    Intent intent = new Intent("com.zalvafen.tv189.speechrating.ACTION_CALLBACK");
    intent.putExtras(data);
    sendBroadcast(intent);
    logSent(intent);
  }

  private void logReceived(Intent intent) {
    Log.i(SpeechRatingService.class.getSimpleName(),
        intent.getStringExtra("method") + " received");
  }

  /**
   * Logs the "method" key that every response and callback bundle carries.
   */
  private void logSent(Intent intent) {
    Log.i(SpeechRatingService.class.getSimpleName(),
        intent.getStringExtra("method") + " sent");
  }
}
