/*
 * Runs a background service that takes JSON commands wrapped in Bundles, hands each one to a
 * handler chosen by its numeric code, and sends back the handler's result in the same JSON shape.
 * The commands cover speech rating, audio recording, playback, result reporting, toasts, the
 * upload directory and user info. Events that happen later, such as a final rating result, the end
 * of playback or an error, go out separately through FormatedCallback or callback. The startTime
 * field is shared between the rating-start and result-report commands and decides whether a report
 * is accepted. A broadcast receiver and a connectivity detector keep a network flag current for
 * the life of the service.
 */
package com.zalvafen.tv189.cwext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRatingBean;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.manager.AudioPlayer;
import com.zalvafen.tv189.manager.IFlyRatingManager;
import com.zalvafen.tv189.pearson.R;
import com.zalvafen.tv189.speechrating.control.SpeechRatingHelper;
import com.zalvafen.tv189.speechrating.control.SpeechRatingHelper.NoResponseException;
import com.zalvafen.tv189.speechrating.control.SpeechRatingHelper.State;
import com.zalvafen.tv189.speechrating.control.SpeechRatingHelper.StateException;
import com.tv189.edu.util.ConnectivityDetector;
import com.tv189.edu.util.ConnectivityDetector.OnFinishListener;
import com.tv189.edu.util.EasyService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnFinishListener for its own ConnectivityDetector, so the detector's outcome comes
 * back through onConnected and onNoConnectivity.
 */
public class ExtensionService extends EasyService implements OnFinishListener {
    private static final String TAG = "ExtensionService";
    // request actions
    public static final String ACTION_REQUEST = "com.zalvafen.tv189.cwext.REQUEST";// 请求
    public static final String ACTION_RESPONSE = "com.zalvafen.tv189.cwext.RESPONSE";// 响应
    public static final String ACTION_CALLBACK = "com.zalvafen.tv189.cwext.CALLBACK";// 回调

    // commands
    public static final int CMD_INIT = 0x01;
    public static final int CMD_DESTORY = 0x02;
    public static final int CMD_RATING_START = 0x03;
    public static final int CMD_RATING_STOP = 0x04;
    public static final int CMD_RATING_NOTIFY = 0x05;
    public static final int CMD_RECORD_START = 0x06;
    public static final int CMD_RECORD_STOP = 0x07;
    public static final int CMD_PLAY_START = 0x08;
    public static final int CMD_PLAY_STOP = 0x09;
    public static final int CMD_PLAY_NOTIFY = 0x0a;
    public static final int CMD_RESULT_RECORD = 0x0b;
    public static final int CMD_TOAST = 0x0c;
    public static final int CMD_ERROR_NOTIFY = 0x0d;
    public static final int CMD_GET_UPOAD_DIR = 0x0e;
    public static final int CMD_GET_USER_INFO = 0x0f;
    public static final int CMD_RATING_STOP_WITHOUT_RESULT = 0x10;
    public static final int CMD_MEDIA_PLAYER_END = 0x11;

    // extras
    public static final String EXTRA_JSON = "json";
    public static final String EXTRA_EXIT = "exit";

    // json keys
    public static final String KEY_CONTENT = "content";
    public static final String KEY_FILE = "file";
    public static final String KEY_FILE_NAME = "fileName";
    public static final String KEY_AUTO_STOP = "auto_stop";
    public static final String KEY_RATING = "rating";
    public static final String KEY_RECORD = "record";
    public static final String KEY_UPLOAD_AUDIOS = "uploadAudios";
    public static final String KEY_UPLOAD_FILES = "uploadFiles";
    /**
     * Set by startRating to the request's file value with every '/' replaced by '_', or to null
     * when the request has no file.
     */
    private String savefileName;

    // error msgs
    public static final String MSG_INIT_ERROR = "rating init error";
    public static final String MSG_NOT_INIT = "rating not inited";
    public static final String MSG_STATE_ABNORMAL = "state abnormal";
    public static final String MSG_NO_RESPONSE = "no response error";

    // 停止评测和引擎
    public static void stopEngineAndRating(Context context) {
        stopEngineActivity(context);
        stopRatingService(context);
    }

    // 停止引擎
    public static void stopEngineActivity(Context context) {
        Intent intent = new Intent(ACTION_CALLBACK);
        intent.putExtra(EXTRA_EXIT, true);
        context.sendBroadcast(intent);
    }

    // 停止评测
    public static void stopRatingService(Context context) {
        SpeechRatingHelper helper = SpeechRatingHelper.getInstance(context);
        helper.forceExit();
    }

    /**
     * Filled lazily by getUploadDirPath and reused after that.
     */
    private String UPLOAD_DIR_PATH = null;
    private Gson mGson = new Gson();
    private JsonParser mParser = new JsonParser();
    private SpeechRatingHelper mHelper;
    private AudioPlayer mRecord;
    private MediaPlayer mediaPlayer;
    /**
     * Passed unchanged to the rating manager in startRating, and no code in this class assigns it.
     */
    private String mSaveFilePath = "";

    @Override
    protected String initActionResponse() {
        return ACTION_RESPONSE;
    }

    @Override
    protected String initActionCallback() {
        return ACTION_CALLBACK;
    }
    
    /**
     * A startTime of zero means no CMD_RATING_START has arrived since the service was created. No
     * code resets it to zero, so after the first rating the timing check on CMD_RESULT_RECORD
     * always applies.
     */
    private int startTime = 0;
    private int recordTime = 0;
    private int endTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Resolving the upload directory here caches it before the first command needs it.
        getUploadDirPath();// 初始化上传目录
        mHelper = SpeechRatingHelper.getInstance(this);
        mRecord = AudioPlayer.getInstance();
        mDetector = new ConnectivityDetector(this);
        // Starts with no network. Registering the receiver just below can change the flag, and
        // onDestroy unregisters it again.
        setHasNet(false);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    private boolean mHasNet;
    ConnectivityDetector mDetector;
    /**
     * On each connectivity change, a live link starts a detection pass whose result comes back
     * through onConnected or onNoConnectivity, while a lost link clears the flag at once.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDetector.hasConnected()) {
                mDetector.startDetect(ExtensionService.this);
            } else {
                setHasNet(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        // 释放音乐
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The player is released before the base class tears down, and the receiver registered in
        // onCreate is removed last.
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Wire format shared by requests, responses and callbacks, for example
     * {"code":14,"para":{...}}. Gson drops null fields by default, so a null para is serialized as
     * just {"code":3}.
     */
    private static class CmdBean {
        public int code;
        public JsonElement para;
    }

    @Override
    protected Bundle recvCmd(Bundle homework) {
        // extract cmd bean
        String json = homework.getString(EXTRA_JSON);
        Log.i(TAG, "recvCmd: " + json);

        // response a cmd bean
        Bundle response = new Bundle();
        try {
            CmdBean cmdBean = mGson.fromJson(json, CmdBean.class);
            cmdBean.para = recvFormatedCmd(cmdBean.code, cmdBean.para);
            String rsp = mGson.toJson(cmdBean);
            response.putString(EXTRA_JSON, rsp);

            Log.i(TAG, "rspsCmd: " + rsp);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e.getClass().getSimpleName() + " : " + e.getMessage());
        }
        return response;
    }

    /**
     * 获取上传文件路径
     * 
     * @return
     */
    private String getUploadDirPath() {
        // An empty string counts as unset too, so an empty result from UploadDirCleanService is
        // fetched again on the next call.
        if (TextUtils.isEmpty(UPLOAD_DIR_PATH)) {
            UPLOAD_DIR_PATH = UploadDirCleanService.getUploadDirPath();
        }
        return UPLOAD_DIR_PATH;
    }

    /**
     * 根据command。详细调度
     * 
     * @param code
     * @param para
     * @return
     * @throws InterruptedException
     */
    private JsonObject recvFormatedCmd(int code, JsonElement para) throws InterruptedException {
        // Handlers that have nothing to reply with return null, and so does any unknown code.
        JsonObject paraRsp = null;
        switch (code) {
            case CMD_INIT:
                paraRsp = init(para);
                break;

            case CMD_DESTORY:
                paraRsp = destory(para);
                break;

            case CMD_RATING_START:
                // The timestamp is taken before rating starts so that CMD_RESULT_RECORD can
                // measure the time since then.
                startTime = (int) System.currentTimeMillis();
                Log.i(TAG, "==startTime==" + startTime);
                paraRsp = startRating(para);
                break;

            case CMD_RATING_STOP:
                paraRsp = stopRating(para);
                break;

            case CMD_RATING_STOP_WITHOUT_RESULT:
                paraRsp = stopRatingWithoutResult(para);
                break;

            case CMD_RECORD_START:
                paraRsp = startRecord(para);
                break;

            case CMD_RECORD_STOP:
                paraRsp = stopRecord(para);
                break;

            case CMD_PLAY_START:
                paraRsp = startPlay(para);// 播放评测的声音
                break;

            case CMD_PLAY_STOP:
                paraRsp = stopPlay(para);// 停止播放
                break;

            case CMD_RESULT_RECORD:
                recordTime = (int) System.currentTimeMillis();
                Log.i(TAG, "==recordTime==" + recordTime);
                // 未开始过评测时直接上报
                if (startTime == 0){
                    paraRsp = reportRecord(para);
                }else if (recordTime - startTime <= 1500){
                    // 距评测开始不超过1.5秒时视为录音错误
                    Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
                }else {
                    paraRsp = reportRecord(para);
                }
                break;

            case CMD_TOAST:
                paraRsp = toast(para);
                break;

            case CMD_GET_UPOAD_DIR:
                paraRsp = getUploadDir(para);
                break;

            case CMD_GET_USER_INFO:
                paraRsp = getUserInfo(para);
                break;

            default:
                break;
        }
        return paraRsp;
    }

    /**
     * 回调
     * 
     * @param code
     *            命令码
     * @param para
     *            JsonObject
     */
    private void FormatedCallback(int code, JsonObject para) {
        // Builds a CmdBean for an event the service starts itself and sends it through the base
        // class callback, not as a reply to a command.
        CmdBean cmdBean = new CmdBean();
        cmdBean.code = code;
        cmdBean.para = para;

        Bundle callback = new Bundle();
        callback.putString(EXTRA_JSON, mGson.toJson(cmdBean));
        callback(callback);
    }

    /**
     * 回调err 信息
     * 
     * @param content
     *            消息内容
     */
    private void handleError(String content) {
        // send callback
        JsonObject para = new JsonObject();
        para.add(KEY_CONTENT, new JsonPrimitive(content));
        FormatedCallback(CMD_ERROR_NOTIFY, para);// 错误信息

        // foreground toast
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 切换到待机状态
     * 
     * @param state
     * @return
     * @throws StateException
     * @throws NoResponseException
     */
    private boolean changeToStandby(State state) throws StateException, NoResponseException {
        // Returns true once the helper is stopped or was already in STANDBY, and false for any
        // state not listed. NOTCONFIGED is thrown again as a StateException, so callers must
        // handle it. startRecord retries only when this returns true.
        switch (state) {
            case NOTCONFIGED:
                throw new StateException(state);// throw出去

            case RATING:
                mHelper.stopRating();
                break;

            case RECORDING:
                mHelper.stopRecord();
                break;

            case PLAYING:
                mHelper.stopPlay();
                break;

            case STANDBY:
                return true;

            default:
                return false;
        }
        return true;
    }

    /**
     * 初始化
     * 
     * @param para
     * @return
     */
    private JsonObject init(JsonElement para) {
        // do nothing
        return null;
    }

    /**
     * 释放资源
     * 
     * @param para
     * @return
     */
    private JsonObject destory(JsonElement para) {
        // do nothing
        return null;
    }

    /**
     * 开始评测，返回结果
     * 
     * @param para
     * @return
     */
    private JsonObject startRating(JsonElement para) {
        // The para must be an object with a content string. The file key is optional: if it is
        // absent, get returns null, the getAsString call throws, the exception is swallowed and
        // fileName stays null. For example, "unit1/lesson2" becomes "unit1_lesson2". The result
        // arrives later through the listener, so this method returns null straight away.
        Log.i(TAG, "startRating");
        JsonObject paraObj = para.getAsJsonObject();
        String content = paraObj.get(KEY_CONTENT).getAsString();
        String fileName = null;
        try {
            fileName = paraObj.get(KEY_FILE).getAsString();
        } catch (Exception e) {

        }
        savefileName = fileName == null ? null : fileName.replaceAll("/", "_");
        IFlyRatingManager.getInstance(this).startRating(this, savefileName, content, mSaveFilePath,
                new EvaluatorListener() {
                    @Override
                    public void onVolumeChanged(int arg0, byte[] arg1) {

                    }

                    @Override
                    public void onResult(EvaluatorResult arg0, boolean arg1) {
                        // Only the final result (second argument true) is forwarded, wrapped as
                        // {"result":"<raw result string>"} under CMD_RATING_NOTIFY.
                        if (arg1) {
                            Log.i(TAG, arg0.getResultString());
                            String resultString = arg0.getResultString();

                            // 最终的json
                            JsonObject jsonResultsR = new JsonObject();

                            jsonResultsR.addProperty("result", resultString);

                            ExtensionService.this.FormatedCallback(CMD_RATING_NOTIFY, jsonResultsR);
                        }
                    }

                    @Override
                    public void onError(SpeechError arg0) {
                        // The error reaches the client and the screen as "description(code)".
                        Log.i(TAG, "讯飞" + arg0.getErrorDescription() + "(" + arg0.getErrorCode()
                                + ")");
                        ExtensionService.this.handleError(arg0.getErrorDescription() + "("
                                + arg0.getErrorCode() + ")");
                    }

                    @Override
                    public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

                    }

                    @Override
                    public void onEndOfSpeech() {

                    }

                    @Override
                    public void onBeginOfSpeech() {

                    }
                });

        return null;
    }

    /**
     * 停止评测
     * 
     * @param para
     * @return
     * @throws InterruptedException
     */
    private JsonObject stopRating(JsonElement para) throws InterruptedException {
        Log.i(TAG, "stopRating");
        // Stops the rating through the manager. Any result still to come arrives through the
        // listener registered in startRating.
        IFlyRatingManager.getInstance(this).stopRating(null);// 停止评测
        return null;
    }

    /**
     * 不返回结果的停止评测，当前不做任何处理
     * 
     * @param para
     * @return
     * @throws InterruptedException
     */
    private JsonObject stopRatingWithoutResult(JsonElement para) throws InterruptedException {
        return null;
    }

    /**
     * 开始录音
     * 
     * @param para
     * @return
     */
    private JsonObject startRecord(JsonElement para) {
        // The file key is required. If the helper is busy, a StateException makes it go back to
        // standby and the recording is tried once more. The reply always carries the file value,
        // whether or not recording started.
        JsonObject paraObj = para.getAsJsonObject();
        String file = paraObj.get(KEY_FILE).getAsString();// 得到文件路径

        try {
            mHelper.startRecord(getAudioPath(file));
        } catch (StateException e) {
            try {
                if (changeToStandby(e.getState())) {
                    mHelper.startRecord(getAudioPath(file));
                }
            } catch (StateException e1) {
                e1.printStackTrace();
                handleError(MSG_STATE_ABNORMAL);
            } catch (NoResponseException e1) {
                e1.printStackTrace();
                handleError(MSG_NO_RESPONSE);
            }
        } catch (NoResponseException e) {
            e.printStackTrace();
            handleError(MSG_NO_RESPONSE);
        }

        JsonObject obj = new JsonObject();
        obj.add(KEY_FILE, new JsonPrimitive(formatAudioPath(file)));// 返回录音文件
        return obj;
    }

    /**
     * 停止保存录音
     * 
     * @param para
     * @return
     */
    private JsonObject stopRecord(JsonElement para) {
        // If stopping fails because of the helper's state, it is brought back to standby instead,
        // and failures are reported through handleError.
        try {
            mHelper.stopRecord();
        } catch (StateException e) {
            try {
                changeToStandby(e.getState());
            } catch (StateException e1) {
                e1.printStackTrace();
                handleError(MSG_STATE_ABNORMAL);
            } catch (NoResponseException e1) {
                e1.printStackTrace();
                handleError(MSG_NO_RESPONSE);
            }
        } catch (NoResponseException e) {
            e.printStackTrace();
            handleError(MSG_NO_RESPONSE);
        }
        return null;
    }

    /**
     * Returns the root of external storage when the card is mounted.
     */
    public String getSDPath() {
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        String sdPathString = sdDir.toString();
        return sdPathString;
    }

    /**
     * 播放评测的录音
     * 
     * @param para
     * @return
     */
    private JsonObject startPlay(JsonElement para) {
        // Builds the local path as voice dir + name + "/" + name + wav suffix, where name is the
        // file value with '/' turned into '_'. For example, "a/b" gives voiceDir + "a_b/a_b" +
        // suffix. If that file is missing, the same relative layout is used under the download URL
        // instead.
        JsonObject paraObj = para.getAsJsonObject();
        String fileName = null;
        try {
            fileName = paraObj.get(KEY_FILE).getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String filePath = VoiceRatingBean.getVoiceDir() + fileName.replaceAll("/", "_") + "/"
                + fileName.replaceAll("/", "_") + VoiceRatingBean.getVoicewav();
        Log.i(TAG, "mSaveFilePath: " + filePath);
        File f = new File(filePath);
        if (!f.exists()) {// 本地文件不存在，读取网络资源
            filePath = UrlHolder.getDownloadUrl() + "/" + fileName.replaceAll("/", "_") + "/"
                    + fileName.replaceAll("/", "_") + VoiceRatingBean.getVoicewav();
            Log.i(TAG, "urlFile======" + filePath);
        }

        // Any earlier player is released before a new one is made, so only one plays at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        boolean started = false;
        try {
            mediaPlayer.reset();// 重置为初始状态
            mediaPlayer.setDataSource(filePath);
            // prepare() is synchronous, so for a network source it blocks this thread while the
            // media buffers.
            mediaPlayer.prepare();// 缓冲
            mediaPlayer.start();// 开始
            started = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If any setup step threw, the new player is released and the client gets no
        // end-of-playback callback.
        if (!started) {
            mediaPlayer.release();
            return null;
        }

        // When playback finishes, the player releases itself and sends CMD_MEDIA_PLAYER_END with a
        // null para, which is serialized as just the code.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                arg0.reset();
                arg0.release();
                CmdBean cmdBean = new CmdBean();
                cmdBean.code = CMD_MEDIA_PLAYER_END;
                Bundle callback = new Bundle();
                callback.putString(EXTRA_JSON, mGson.toJson(cmdBean));
                callback(callback);
            }
        });
        return null;
    }

    /**
     * 停止播放录音
     * 
     * @param para
     * @return
     */
    private JsonObject stopPlay(JsonElement para) {
        // Releases the current player if there is one. No completion callback follows.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        return null;
    }

    /**
     * 生成结果文件
     * 
     * @param para
     * @return
     * @throws InterruptedException
     */
    private JsonObject reportRecord(JsonElement para) throws InterruptedException {
        // Collects uploadAudios entries first, then uploadFiles. A missing or malformed key is
        // skipped without notice.
        JsonObject paraObj = para.getAsJsonObject();

        // upload files
        List<String> upList = new ArrayList<String>();

        // audios
        try {
            JsonArray audios = paraObj.get(KEY_UPLOAD_AUDIOS).getAsJsonArray();
            for (JsonElement file : audios) {
                upList.add(formatAudioPath(file.getAsString()));
            }
        } catch (Exception e) {
        }

        // files
        try {
            JsonArray files = paraObj.get(KEY_UPLOAD_FILES).getAsJsonArray();
            for (JsonElement file : files) {
                upList.add(formatfilePath(file.getAsString()));
            }
        } catch (Exception e) {
        }

        String[] upFiles = upList.toArray(new String[] {});
        // With no upload entries, the record JSON goes to ResultReportService, with the upload
        // directory as its base.
        if (upFiles == null || upFiles.length == 0) {
            String record = paraObj.get(KEY_RECORD).toString();
            Intent intent = new Intent(this, ResultReportService.class);
            intent.putExtra("record", record);
            intent.putExtra("upload_files", upFiles);
            intent.putExtra("base_dir", getUploadDirPath());
            startService(intent);
        } else {
            // Otherwise only the first entry is used. Its wav file must exist locally, and
            // upload_files is then the single relative "name/name". If that wav is missing, no
            // report service is started. A missing record key throws, and recvCmd reports the
            // exception.
            String name = upFiles[0].replaceAll("/", "_");
            String wavPath = VoiceRatingBean.getVoiceDir() + name + "/" + name
                    + VoiceRatingBean.getVoicewav();
            Log.i(TAG, "fileNamePath: " + wavPath);
            if (wavPath != null && FileUtils3.isFileExist(wavPath)) {
                String record = paraObj.get(KEY_RECORD).toString();
                String[] wavFiles = new String[] {
                    name + "/" + name
                };
                Intent intent = new Intent(this, ResultReportService.class);
                intent.putExtra("record", record);
                intent.putExtra("upload_files", wavFiles);
                intent.putExtra("base_dir", wavPath);
                startService(intent);
            }
        }

        return null;
    }

    /**
     * 提示
     * 
     * @param para
     * @return
     * @throws InterruptedException
     */
    private JsonObject toast(JsonElement para) throws InterruptedException {
        // The para must be an object with a content string, and that string is shown as the toast.
        JsonObject paraObj = para.getAsJsonObject();// 获取提示内容
        String toast = paraObj.get(KEY_CONTENT).getAsString();// 可以用于toast的内容
        ToastUtils.showToast(this, toast);
        return null;
    }

    /**
     * 获取上传目录
     * 
     * @param para
     * @return
     */
    private JsonObject getUploadDir(JsonElement para) {
        // Replies with {"dir":"<upload directory>"}.
        JsonObject obj = new JsonObject();
        obj.add("dir", new JsonPrimitive(getUploadDirPath()));
        return obj;
    }

    private JsonObject getUserInfo(JsonElement para) {
        // Replies with uid, name and headUrl. headUrl is added with addProperty, so a null URL is
        // stored as JSON null.
        UserInfoBean userInfo = TMInfoClient.newInstance(this).getUserInfo();
        JsonObject obj = new JsonObject();
        obj.add("uid", new JsonPrimitive(userInfo.getUserId()));
        obj.add("name", new JsonPrimitive(userInfo.getNickName()));
        obj.addProperty("headUrl", userInfo.getHeadUrl());
        return obj;
    }

    /**
     * 返回录音路径
     * 
     * @param relPath
     * @return
     */
    private String formatAudioPath(String relPath) {
        // Returns the path unchanged, and null for null.
        if (relPath == null) {
            return null;
        }
        if (!relPath.contains(".")) {// dst填有后缀
        }
        return relPath;
    }

    /**
     * Returns the path unchanged.
     */
    private String formatfilePath(String path) {
        return path;
    }

    /**
     * 获取录音路径
     * 
     * @param relPath
     *            录音路径(备注,评测问题后的录音路径)
     * @return
     */
    private String getAudioPath(String relPath) {
        // The relative path is appended directly to the upload directory. For example, "/x/up/" +
        // "a/b.wav" gives "/x/up/a/b.wav". When the file does not exist yet, its parent
        // directories are created so the recorder can write there.
        if (relPath == null) {
            return null;
        }

        File audio = new File(getUploadDirPath() + formatAudioPath(relPath));
        if (audio.exists()) {

        } else {
            File pdir = audio.getParentFile();
            pdir.mkdirs();
        }
        return audio.getAbsolutePath();
    }

    @Override
    public void onConnected() {
        // Called by the detector when it finds the network reachable.
        setHasNet(true);
    }

    @Override
    public void onNoConnectivity() {
        // Called by the detector when it finds no connectivity.
        setHasNet(false);
    }

    /**
     * Stores the network flag and logs every change.
     */
    private void setHasNet(boolean hasNet) {
        mHasNet = hasNet;
        Log.i(TAG, "hasNet=" + mHasNet);
    }

}
