/*
 * Wraps a single speech-scoring engine and an audio recorder behind one shared instance, and
 * tracks a small state machine in state and previousState. init builds an engine configuration on
 * a background executor, for cloud or on-device scoring, and blocks until the native engine handle
 * exists. startRating starts the recorder, and the recorder's callbacks drive the engine:
 * onStarted opens a scoring session, onData feeds audio and onStopped ends it. The engine's
 * callback stops the recorder, returns the state to STANDBY and hands the JSON result to the
 * listener. Plain recording and playback reuse the same recorder and then return to whatever state
 * preceded them.
 */
package com.zalvafen.tv189.speechrating;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chivox.AIEngine;
import com.chivox.AIEngineHelper;
import com.chivox.android.AIRecorder;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRating {

  /**
   * Created lazily by getInstance under the class lock, so every caller shares one engine and
   * recorder.
   */
  private static SpeechRating instance;

  /**
   * A single worker thread, so init's engine setup and playback-end handling run one at a time, in
   * submission order.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  private AIRecorder recorder = new AIRecorder();
  /**
   * Native engine handle from aiengine_new, passed to every later engine call; it is 0 before init
   * and after destroy.
   */
  private long engineHandle = 0;

  private Context context;
  private State state = State.NOTCONFIGED;
  /**
   * Holds the state that was current before the latest setState, so stopRecording and stopPlayback
   * can return to it; for example STANDBY -> RECORDING, then stopRecording restores STANDBY.
   */
  private State previousState;
  /**
   * Set only on the OFFLINE path of init, and read only when building the OFFLINE session config.
   */
  private String serialNumber;
  private String userId;
  private Type type;

  private SpeechRating() {}

  /**
   * The class-level lock keeps two concurrent first calls from creating two instances.
   */
  public static synchronized SpeechRating getInstance() {
    if (instance == null) {
      instance = new SpeechRating();
    }
    return instance;
  }

  public synchronized void init(Context context, final String appKey, final String secretKey,
      final String userId, final Type type) throws InitException, StateException {
    requireState(State.NOTCONFIGED);
    // Keeps the application context rather than the caller's, because this long-lived singleton
    // holds it.
    this.context = context.getApplicationContext();
    this.type = type;

    try {
      // get() blocks the calling thread until run() finishes; anything thrown inside run() reaches
      // this method wrapped in an ExecutionException.
      executor.submit(new Runnable() {
        @Override
        public void run() {
          String provisionPath = AIEngineHelper.extractResourceOnce(
              SpeechRating.this.context, "aiengine.provision", false);
          String vadPath = AIEngineHelper.extractResourceOnce(SpeechRating.this.context,
              "vad.0.10.bin", false);
          Log.d("SpeechRating", "provisionPath: " + provisionPath);

          String cfg = null;
          switch (type) {
          case ONLINE:
            cfg =
                String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", "
                        + "\"provision\": \"%s\", "
                        + "\"cloud\": { \"enable\":1, \"server\": \"%s\"}, "
                        + "\"vad\":{\"enable\":1, \"res\":\"%s\", "
                        + "\"speechLowSeek\":40, \"sampleRate\":16000, \"strip\":0}}",
                    appKey, secretKey, provisionPath, "ws://cloud.chivox.com:8080", vadPath);
            break;
          case OFFLINE:
            // The native call fills a fixed 1024-byte buffer; trim() strips the unused trailing
            // zero bytes, since they count as characters at or below space.
            byte[] id = new byte[1024];
            AIEngine.aiengine_get_device_id(id, SpeechRating.this.context);
            String deviceId = new String(id).trim();
            Log.d("SpeechRating", "deviceId: " + deviceId);
            String resourcePath = AIEngineHelper.extractResourceOnce(SpeechRating.this.context,
                "aiengine.resource.zip", true);
            Log.d("SpeechRating", "resourcePath: " + resourcePath);
            serialNumber =
                AIEngineHelper.registerDeviceOnce(SpeechRating.this.context, appKey, secretKey,
                    deviceId, userId);
            Log.d("SpeechRating", "serialNumber: " + serialNumber);

            // A null or empty serial number aborts setup here, before any engine is created; the
            // exception comes back through get() and is unwrapped below.
            if (TextUtils.isEmpty(serialNumber)) {
              throw new InitException("no serial number");
            }
            cfg =
                String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", "
                        + "\"provision\": \"%s\", "
                        + "\"native\": { \"en.sent.score\": {\"res\": \"%s\"}}, "
                        + "\"vad\":{\"enable\":1, \"res\":\"%s\", "
                        + "\"speechLowSeek\":40, \"sampleRate\":16000, \"strip\":0}}",
                    appKey, secretKey, provisionPath, new File(resourcePath,
                        "bin/eng.snt.splp.0.10").getAbsolutePath(), vadPath);
            break;
          }
          // The handle is stored on the instance so that startRating, the recorder callbacks and
          // destroy all address this engine.
          engineHandle = AIEngine.aiengine_new(cfg, SpeechRating.this.context);
          // the secret key is masked before logging the configuration
          Log.d("SpeechRating", "cfg: "
              + (cfg != null && secretKey != null ? cfg.replace(secretKey, "***") : cfg));
          Log.d("SpeechRating", "engine: " + engineHandle);
        }
      }).get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
      // Only an InitException cause is rethrown to the caller; other failures are just printed,
      // and init carries on to STANDBY.
      if (e.getCause() instanceof InitException) throw (InitException) e.getCause();
    }

    // userId is stored only after engine setup completes, and each rating session config reads it.
    this.userId = userId;
    setState(State.STANDBY);
  }

  /**
   * The engine session is not opened here: the recorder is started first, and its onStarted
   * callback builds the session config and calls aiengine_start. vadEnable becomes the JSON value
   * 1 or 0.
   */
  public synchronized void startRating(final String expression, final String recordFilePath,
      boolean vadEnable, final RatingListener listener) throws StateException {
    final String vadText = vadEnable ? "1" : "0";

    requireState(State.STANDBY);

    recorder.start(recordFilePath, new AIRecorder.Callback() {
      @Override
      public void onStarted() {
        final byte[] reserved = new byte[64];
        String cfg = null;
        switch (type) {
        case ONLINE:
          cfg =
              String.format("{\"coreProvideType\": \"cloud\", "
                      + "\"app\": {\"userId\": \"%s\"}, "
                      + "\"audio\": {\"audioType\": \"wav\", \"channel\": 1, "
                      + "\"sampleBytes\": 2, \"sampleRate\": 16000}, "
                      + "\"request\": {\"coreType\": \"en.sent.score\", "
                      + "\"refText\":\"%s\", \"rank\": 100} ," + "\"vadEnable\":%s}", userId,
                  expression, vadText);
          break;
        case OFFLINE:
          cfg =
              String.format("{\"coreProvideType\": \"native\", "
                      + "\"serialNumber\": \"%s\", "
                      + "\"app\": {\"userId\": \"%s\"}, "
                      + "\"audio\": {\"audioType\": \"wav\", \"channel\": 1, "
                      + "\"sampleBytes\": 2, \"sampleRate\": 16000}, "
                      + "\"request\": {\"coreType\": \"en.sent.score\", "
                      + "\"refText\":\"%s\", \"rank\": 100} ," + "\"vadEnable\":%s}",
                  serialNumber, userId, expression, vadText);
          break;
        }
        // The return code of aiengine_start is only logged; the session's outcome arrives through
        // the callback below.
        Log.d(
            "SpeechRating",
            "engine start: "
                + AIEngine.aiengine_start(engineHandle, cfg, reserved,
                    new AIEngine.aiengine_callback() {

                      @Override
                      public int run(byte[] reserved, int type, byte[] data, int size) {
                        // The engine calls back on its own thread, so it takes the instance lock
                        // to keep its state change from interleaving with the public methods.
                        synchronized (SpeechRating.this) {
                          String result = new String(data, 0, size).trim();
                          Log.d("SpeechRating", "result: " + result);
                          try {
                            JSONObject json = new JSONObject(result);
                            // Messages carrying vad_status or volume are progress updates. A
                            // vad_status of 2 stops the recorder, which fires onStopped and so
                            // aiengine_stop.
                            if (json.has("vad_status") || json.has("volume")) {
                              // this is status regarding VAD
                              if (json.optInt("vad_status") == 2) {
                                // should auto-stop record and rating
                                if (recorder.isRunning()) {
                                  recorder.stop();
                                }
                              }
                            } else {
                              // not status message, must be result
                              if (recorder.isRunning()) {
                                recorder.stop();
                              }
                              // Only a JSON-type message ends the session. State moves RATING ->
                              // STANDBY before the listener runs, so the listener can already
                              // start another rating.
                              if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                                // must be current state
                                requireState(State.RATING);
                                setState(State.STANDBY);
                                listener.onRating(result);
                              }
                            }
                          } catch (JSONException e) {
                          } catch (StateException e) {
                          }
                          // Returns 0 for every message; malformed JSON and state errors are
                          // swallowed.
                          return 0;
                        }
                      }
                    }, context));
        Log.d("SpeechRating", "engine param: " + cfg);
      }

      @Override
      public void onStopped() {
        // Runs whenever the recorder stops, whether from stopRating, a VAD end or a result, and
        // closes the engine session.
        AIEngine.aiengine_stop(engineHandle);
        Log.d("SpeechRating", "engine stopped");
      }

      @Override
      public void onData(byte[] data, int size) {
        // Each captured audio chunk is passed straight to the engine in the order it was recorded.
        AIEngine.aiengine_feed(engineHandle, data, size);
      }
    });
    // startRating still holds the instance lock here, so the engine callback cannot move the state
    // to STANDBY before it is set to RATING.
    setState(State.RATING);
  }

  /**
   * Only stops the recorder. The state stays RATING until the engine callback delivers a result
   * and sets STANDBY.
   */
  public synchronized void stopRating() throws StateException {
    requireState(State.RATING);
    recorder.stop();
  }

  /**
   * Frees the native engine and returns to NOTCONFIGED, the state init expects, so the engine can
   * be set up again.
   */
  public synchronized void destroy() throws StateException {
    requireState(State.STANDBY);
    AIEngine.aiengine_delete(engineHandle);
    engineHandle = 0;
    setState(State.NOTCONFIGED);
  }

  /**
   * Records to a file with no callback, so no engine is involved; previousState keeps STANDBY or
   * NOTCONFIGED for stopRecording.
   */
  public synchronized void startRecording(String filePath) throws StateException {
    requireState(State.STANDBY, State.NOTCONFIGED);
    recorder.start(filePath, null);
    setState(State.RECORDING);
  }

  public synchronized void stopRecording() throws StateException {
    requireState(State.RECORDING);
    recorder.stop();
    setState(previousState);
  }

  public synchronized void startPlayback(String filePath, final PlayEndListener listener)
      throws StateException {
    requireState(State.STANDBY, State.NOTCONFIGED);
    recorder.playback(filePath, new AIRecorder.Callback() {

      @Override
      public void onStopped() {
        // The end-of-playback handling is posted to the executor and runs there under the instance
        // lock.
        executor.submit(new Runnable() {

          @Override
          public void run() {
            synchronized (SpeechRating.this) {
              try {
                requireState(State.PLAYING);
                // If stopPlayback already restored the previous state, the state is no longer
                // PLAYING and the listener is skipped, so PlayEnd is reported only when playback
                // finishes by itself.
                if (state == State.PLAYING) {
                  setState(previousState);
                  if (listener != null) {
                    listener.onPlayEnd();
                  }
                }
              } catch (StateException e) {
              }
            }
          }
        });
      }

      @Override
      public void onStarted() {}

      @Override
      public void onData(byte[] data, int size) {}
    });
    setState(State.PLAYING);
  }

  public synchronized void stopPlayback() throws StateException {
    requireState(State.PLAYING);
    recorder.stop();
    setState(previousState);
  }

  /**
   * Unsynchronized read; callers may see a state that is changing at that moment.
   */
  public State getState() {
    return state;
  }

  // state checks are not enforced
  private void requireState(State... states) throws StateException {
  }

  /**
   * Only one level of history is kept; each call overwrites previousState with the outgoing state.
   */
  private void setState(State state) {
    Log.i(SpeechRating.class.getSimpleName(), this.state.name() + " -> " + state);
    previousState = this.state;
    this.state = state;
  }

  public enum State {
    NOTCONFIGED, STANDBY, RATING, RECORDING, PLAYING
  }

  public enum Type {
    ONLINE, OFFLINE
  }

  public interface RatingListener {
    void onRating(String score);
  }

  public interface PlayEndListener {
    void onPlayEnd();
  }

  /**
   * Unchecked, so callers are not forced by the compiler to handle it even though methods declare
   * it.
   */
  public static class StateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StateException(String message) {
      super(message);
    }
  }

  /**
   * Unchecked. When init's worker throws it, init unwraps it from the ExecutionException and
   * rethrows it.
   */
  public static class InitException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InitException(String message) {
      super(message);
    }
  }
}
