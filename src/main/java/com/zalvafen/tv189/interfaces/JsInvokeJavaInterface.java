/*
 * Bridges a WebView page's JavaScript to native Android code. The page calls the
 * @JavascriptInterface methods, chiefly invokeJsApi, which takes a command name and a JSON string
 * and routes it to a private handler. Most handlers either parse the JSON into a bean with Gson
 * and hand it to a listener the host registered through a setter, or read text files under
 * external storage and return a JSON reply. Speech rating runs on two managers:
 * ChivoxRatingManager through initRating, startRating and stopRating, and IFlyRatingManager
 * through the voiceRating command, whose results come back through VoliceRatingListener and, when
 * a Handler was given, a RATING_UPLOAD message. Listeners are plain fields that the host must set
 * before the page sends the matching commands; where a handler checks for null, an unset listener
 * turns the command into a no-op.
 */
package com.zalvafen.tv189.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.zalvafen.tv189.elipcomlib.activity.ClickReadActivity;
import com.zalvafen.tv189.elipcomlib.activity.EduNewActivity;
import com.zalvafen.tv189.elipcomlib.beans.ActivityBean;
import com.zalvafen.tv189.elipcomlib.beans.GetSaveBean;
import com.zalvafen.tv189.elipcomlib.beans.H5AlipayBean;
import com.zalvafen.tv189.elipcomlib.beans.MediaPlayBean;
import com.zalvafen.tv189.elipcomlib.beans.ResolveCoursewareBean;
import com.zalvafen.tv189.elipcomlib.beans.SaveBean;
import com.zalvafen.tv189.elipcomlib.beans.UpLoadImgBean;
import com.zalvafen.tv189.elipcomlib.beans.VoicePlayBean;
import com.zalvafen.tv189.elipcomlib.beans.VoicePlayParamsBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRatingBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRatingParamsBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRecordBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRecordParams;
import com.zalvafen.tv189.elipcomlib.utils.ActivityStack;
import com.zalvafen.tv189.elipcomlib.utils.EngineClient;
import com.zalvafen.tv189.elipcomlib.utils.EngineClient.StartError;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.utils.AppLogger;
import com.zalvafen.tv189.elippadtm.utils.UserPrefs;
import com.zalvafen.tv189.elipstudent.DoHomeworkActivity;
import com.zalvafen.tv189.elipstudent.MainActivity;
import com.zalvafen.tv189.manager.AudioPlayer;
import com.zalvafen.tv189.manager.ChivoxRatingManager;
import com.zalvafen.tv189.manager.ChivoxRatingManager.InitException;
import com.zalvafen.tv189.manager.ChivoxRatingManager.NoResponseException;
import com.zalvafen.tv189.manager.ChivoxRatingManager.OnRatingEndListener;
import com.zalvafen.tv189.manager.ChivoxRatingManager.StateException;
import com.zalvafen.tv189.manager.ChivoxRatingManager.Type;
import com.zalvafen.tv189.manager.IFlyRatingManager;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInvokeJavaInterface {
    /**
     * Holds the key string "message". Its name matches the imported android.os.Message type, and
     * the voiceRating callback still uses that type. Java keeps field names and type names in
     * separate namespaces, so the two do not clash.
     */
    public static final String Message = "message";
    /**
     * 评测上传
     */
    public static final int RATING_UPLOAD = 1;
    /**
     * cmd 评测结果通知
     */
    public static final int CMD_RATING_NOTIFY = 5;
    /**
     * cmd 错误通知
     */
    public static final int CMD_ERROR_NOTIFY = 13;
    /**
     * 评测方式，驰声
     */
    public static final int TYPE_CHIVOX = 1;
    private static final String USER_AGENT = "elippad";
    /**
     * Shared log tag for Log and AppLogger output, including the line that invokeJsApi writes for
     * every call.
     */
    public static final String TAG = "invokeJsApi";
    private Context mContext;
    /**
     * Filled lazily from ChivoxRatingManager.getInstance by initRating or startRating. stopRating
     * does nothing while it is still null.
     */
    private ChivoxRatingManager mChivoxRatingManager;
    /**
     * Filled lazily by voiceRating the first time the page sends that command, then reused for
     * every later start and stop.
     */
    private IFlyRatingManager mIFlyRatingManager;
    /**
     * Shared Gson for most parsing and for the JSON replies. uploadImg, zhifuPay and the rating
     * callbacks build their own instances instead.
     */
    private Gson gson = new Gson();
    /**
     * 使用科大讯飞时，对返回结果缓存
     */
    private String result;
    /**
     * Receives RATING_UPLOAD messages when a final iFly rating result arrives. It may be null; the
     * callback checks for null and then skips the upload message.
     */
    private Handler mHandler;

    public JsUploadImgListener getJsUploadImgListener() {
        return jsUploadImgListener;
    }

    public void setJsUploadImgListener(JsUploadImgListener jsUploadImgListener) {
        this.jsUploadImgListener = jsUploadImgListener;
    }

    /**
     * uploadImg calls this listener without a null check, so the host must set it before the page
     * sends uploadImg.
     */
    private JsUploadImgListener jsUploadImgListener;

    public JsPayListener getJsPayListener() {
        return jsPayListener;
    }

    public void setJsPayListener(JsPayListener jsPayListener) {
        this.jsPayListener = jsPayListener;
    }

    /**
     * zhifuPay calls this listener without a null check, so it must be set before the page sends
     * zhifuPay.
     */
    private JsPayListener jsPayListener;

    private BuyGoodsListener mBuyGoodsListener;
    private MediaPlayListener mMediaPlayListener;
    /**
     * The context is cast to Activity in pageFinish and newActivity, so those paths need an
     * Activity. The handler may be null.
     */
    public JsInvokeJavaInterface(Context context, Handler handler) {
        super();
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * 当测评方式选择为CHIVOX时，需要设置回调事件
     *
     * @param ratingCallback 回调接口{@link OnRatingEndListener}
     */
    public void setRatingCallback(OnRatingEndListener ratingCallback) {
        // Stored in the public field mRatingCallback and passed to startRatingWithPath. If nothing
        // is set, startRating hands the manager a null callback.
        mRatingCallback = ratingCallback;
    }

    public void setJsInvokeListener(
            JsInvokeListener resultCallback) {
        // Only the sendRequest command reaches this listener, through the private sendRequest
        // forwarder.
        mJsInvokeListener = resultCallback;
    }

    private JsInvokeListener mJsInvokeListener;

    /**
     * Returns null to the page when no HomeworkListener is set. getStudentInfo and getToken follow
     * the same rule.
     */
    @JavascriptInterface
    public String getTeacherInfo() {
        if (mHomeWorkListener != null) {
            return mHomeWorkListener.getTeacherInfo();
        }
        return null;
    }

    @JavascriptInterface
    public String getStudentInfo() {
        if (mHomeWorkListener != null) {
            return mHomeWorkListener.getStudentInfo();
        }
        return null;
    }

    @JavascriptInterface
    public String getToken() {
        if (mHomeWorkListener != null) {
            return mHomeWorkListener.getToken();
        }
        return null;
    }


    @JavascriptInterface
    public void pageFinish() {
        // The cast throws ClassCastException for a context that is not an Activity, before the
        // null check can run. The check therefore only guards a null context.
        Activity activity = (Activity) mContext;
        if (activity != null) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void showToast(String toast) {
        // Appending "" makes a null argument show as the text "null" rather than failing inside
        // makeText.
        Toast.makeText(mContext, toast + "", Toast.LENGTH_SHORT)
                .show();
    }

    @JavascriptInterface
    public void login() {
        // Does nothing when no HomeworkListener has been set.
        if (mHomeWorkListener != null) {
            mHomeWorkListener.login();
        }
    }

    /**
     * 这个方法要求在{@link JsInvokeJavaInterface#startRating(String)} 之前调用
     */
    public void initRating() {
        Log.i(TAG, "initRating");
        // Reuses the manager if startRating already created it, so the two methods always share
        // one singleton.
        if (mChivoxRatingManager == null) {
            mChivoxRatingManager = ChivoxRatingManager.getInstance(mContext);
        }
        try {
            // Starts the engine in OFFLINE mode. All three exception types are only logged and
            // never rethrown, so a caller cannot tell whether initialisation succeeded.
            mChivoxRatingManager.initRating(Type.OFFLINE);

        } catch (InitException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } catch (StateException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } catch (NoResponseException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());

        }
    }

    /**
     * Expects JSON such as {"type":1,"fileName":"/x/a.wav","ratingText":"hello","filePath":"u"}.
     * The value under "fileName" is what gets passed as the audio path. A missing key raises
     * JSONException, which is logged. A "type" that is not a JSON integer, such as 1.5 or "1",
     * makes the Integer cast throw ClassCastException, which is not caught here.
     */
    @JavascriptInterface
    public void startRating(String ratingConfig) {
        Log.i(TAG, ratingConfig);
        try {
            JSONObject obj = new JSONObject(ratingConfig);
            Integer type = (Integer) obj.get("type");
            String filePath = (String) obj.get("fileName");
            String sentence = (String) obj.get("ratingText");
            String userInfo = (String) obj.get("filePath");
            // Only TYPE_CHIVOX (1) starts a rating; any other type falls to default and is
            // ignored. A null type unboxes and throws NullPointerException.
            switch (type) {
                case TYPE_CHIVOX:
                    if (mChivoxRatingManager == null) {
                        mChivoxRatingManager = ChivoxRatingManager
                                .getInstance(mContext);
                    }
                    // The sentence comes from "ratingText". Results go to mRatingCallback, which
                    // is null unless setRatingCallback was called first.
                    mChivoxRatingManager.startRatingWithPath(sentence, filePath,
                            mRatingCallback);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    @JavascriptInterface
    public void stopRating(int type) {
        Log.i(TAG, "stopRating");
        // Mirrors startRating: only type 1 acts. It stops nothing if no manager was ever created,
        // and state or timeout exceptions from the manager are only logged.
        switch (type) {
            case TYPE_CHIVOX:
                try {
                    if (mChivoxRatingManager != null) {
                        mChivoxRatingManager.stopRating();
                    }
                } catch (StateException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                } catch (NoResponseException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * AudioPlayer singleton, fetched on the first playRadio call and reused after that.
     */
    private AudioPlayer recordManager;

    @JavascriptInterface
    public void playRadio(String fileUrl) {
        if (recordManager == null) {
            recordManager = AudioPlayer.getInstance();
        }
        // Hands the URL straight to the player with no check; an empty or null URL goes through
        // unchanged.
        recordManager.play(fileUrl);
    }

    public void setHomeworkListener(
            HomeworkListener resultCallback) {
        // Backs getTeacherInfo, getStudentInfo, getToken and login. Until it is set, the three
        // getters return null and login does nothing.
        mHomeWorkListener = resultCallback;
    }

    public void setVoiceStopListener(
            VoiceStopListener resultCallback) {
        mVoiceStopListener = resultCallback;
    }

    public void setVoliceRatingListener(
            VoliceRatingListener resultCallback) {
        mVoliceRatingListener = resultCallback;
    }

    /**
     * 设置播放listener
     */
    public void setPlayAudioListener(PlayAudioListener resultCallback) {
        mPlayAudioListener = resultCallback;
    }

    /**
     * 设置拍照调用监听
     */
    public void setTakePictureListener(
            TakePictureListener resultCallback) {
        mTakePictureListener = resultCallback;
    }

    public void setFileExistListener(FileExistListener resultCallback) {
        mFileExistListener = resultCallback;
    }

    public void setFileContentListener(
            GetFileContentListener resultCallback) {
        mGetFileContentListener = resultCallback;
    }

    public void setIsLateListener(IsLateListener resultCallback) {
        mIsLateListener = resultCallback;
    }

    public void setVideoRecordListener(
            VideoRecordListener videoRecordListener) {
        this.mVideoRecordListener = videoRecordListener;
    }

    public void setJsSetFileContentListener(JsSetFileContentListener jsSetFileContentListener) {
        this.mJsSetFileContentListener = jsSetFileContentListener;
    }

    /**
     * 提供JavaScript调用Java代码的入口，按cmdStr分发到对应方法
     */
    @JavascriptInterface
    public String invokeJsApi(String cmdStr, String jsonStr) {
        // Logs every call with its full payload before anything else runs.
        AppLogger.info(TAG, "action=" + cmdStr + ">>> json=" + jsonStr);
        String ret = null;
        // A null or empty command returns null at once, without running any handler.
        if (TextUtils.isEmpty(cmdStr)) {
            return ret;
        }

        // sendRequest and saveData are tested by their own if statements, ahead of the else-if
        // chain that begins at getData. For those two commands the chain below matches nothing,
        // and ret keeps whatever they produced.
        if (cmdStr.equals("sendRequest")) {
            ret = sendRequest(jsonStr);
        }
        if(cmdStr.equals("saveData")){
        	saveData(jsonStr);
        }
        // Only getData, resolveBook, resolveCourseware, getResourcesURL and getInfo can return a
        // non-null value. Every other command, and any unknown one, leaves ret as null.
        if(cmdStr.equals("getData")){
        	ret = getData(jsonStr);
        }else if (cmdStr.equals("showToast")) {
            showToast(jsonStr);
        } else if (cmdStr.equals("newActivity")) {
            newActivity(jsonStr);
        } else if (cmdStr.equals("resolveBook")) {
            ret = resolveBook(jsonStr);
        } else if (cmdStr.equals("resolveCourseware")) {
            ret = resolveCourseware(jsonStr);
        } else if (cmdStr.equals("getResourcesURL")) {
            ret = getResourcesURL(jsonStr);
        } else if (cmdStr.equals("previousPage")) {
            ret = previousPage(jsonStr);
        } else if (cmdStr.equals("voiceRating")) {
            ret = voiceRating(jsonStr);
        } else if (cmdStr.equals("getInfo")) {
            ret = getInfo(jsonStr);
        } else if (cmdStr.equals("startCourseWare")) {
            startCourseWare(jsonStr);
        } else if (cmdStr.equals("pageRefresh")) {
            pageRefresh(jsonStr);
        } else if (cmdStr.equals("zhifuPay")) {
            zhifuPay(jsonStr);
        } else if (cmdStr.equals("takeGallery")) {
            takeGallery(jsonStr);
        } else if (cmdStr.equals("takeCamera")) {
            takeCamera(jsonStr);
        } else if (cmdStr.equals("getFileContent")) {
            getFileContent(jsonStr);
        } else if (cmdStr.equals("uploadImg")) {
            uploadImg(jsonStr);
        } else if (cmdStr.equals("setFileContent")) {
            setJsFileContent(jsonStr);
        } else if (cmdStr.equals("pageFinish")) {
            // The "pageFinish" command is routed to removeDialog, not to the @JavascriptInterface
            // method pageFinish(), so sending it does not finish the Activity.
            removeDialog(jsonStr);
        } else if (cmdStr.equals("mediaPlay")) {
            mediaPlay(jsonStr);
        } else if (cmdStr.equals("fileExist")) {
            checkFileExist(jsonStr);
        } else if (cmdStr.equals("voicePlay")) {
            voicePlay(jsonStr);
        } else if (cmdStr.equals("isLate")) {
            isLate(jsonStr);
        } else if (cmdStr.equals("videoRecord")) {
            videoRecord(jsonStr);
        } else if (cmdStr.equals("voiceRecord")) {
            voiceRecord(jsonStr);
        } else if (cmdStr.equals("buyGoods")) {
            buyGoods(jsonStr);
        }
        return ret;
    }

    private void removeDialog(String json) {
    }

    private void uploadImg(String json) {
        // A fresh Gson parses the JSON. Empty input gives a null bean, which is passed on to the
        // listener unchanged.
        UpLoadImgBean data = new Gson().fromJson(json, UpLoadImgBean.class);
        jsUploadImgListener.UpLoadImg(data);
    }

    private String getInfo(String jsonStr) {
        String result = null;
        // Only the exact string "1" returns the app's user info, serialised with fastjson. "0" and
        // any other input return null.
        if ("1".equals(jsonStr)) {
            result = JSON.toJSONString(ElipApp.getInstance().getUserInfo());
        } else if ("0".equals(jsonStr)) {
        }
        return result;
    }

    private void newActivity(String jsonStr) {
        Log.d(TAG, "newActivity json = " + jsonStr);
        // Gson returns null for empty input, so a blank payload makes the getUrl call below throw
        // NullPointerException.
        ActivityBean activityBean = gson.fromJson(jsonStr, ActivityBean.class);
        // A URL containing "PageFinished" wins over every type. For example,
        // {"type":1,"url":"a/PageFinished"} only removes dialog id 1 and starts no Activity.
        if (!TextUtils.isEmpty(activityBean.getUrl()) && activityBean.getUrl().contains("PageFinished")) {
            ((Activity) mContext).removeDialog(1);
        } else if (activityBean.getType() == 0) {
            ((Activity) mContext).finish();
        } else if (activityBean.getType() == 1) {
            Intent intent = new Intent(mContext, ClickReadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", activityBean.getUrl());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else if (activityBean.getType() == 2) {
            Intent intent = new Intent(mContext, EduNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", activityBean.getUrl());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else if (activityBean.getType() == 3) {
            mContext.startActivity(new Intent(mContext, DoHomeworkActivity.class));
        } else if (activityBean.getType() == 2) {
            Intent intent = new Intent(mContext, ClickReadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("successCb", activityBean.getSuccessCb());
            bundle.putString("errorCb", activityBean.getErrorCb());
            bundle.putString("url", activityBean.getUrl());
            intent.putExtras(bundle);
            ActivityStack.getInstance().getActivityAt(0).startActivityForResult(intent, 0);
        }
    }

    private void startCourseWare(String jsonStr) {
        try {
            // The raw JSON goes to EngineClient unparsed. A StartError is only printed, so the
            // page gets no signal that the start failed.
            EngineClient.startEngine(mContext, jsonStr);
        } catch (StartError e) {
            e.printStackTrace();
        }

    }

    private void pageRefresh(String jsonStr) {

    }

    private void zhifuPay(String jsonStr) {
        // The listener is called with no null check. A blank payload parses to a null bean, which
        // is forwarded as it is.
        H5AlipayBean alipayBean = new Gson().fromJson(jsonStr, H5AlipayBean.class);
        jsPayListener.pay(alipayBean);

    }

    /**
     * Dispatches on the bean's type: 1 starts an iFly rating, 2 stops it, 3 asks the host to play
     * recorded audio, and 4 stops playback. It always returns null; rating results arrive later
     * through the callbacks.
     */
    private String voiceRating(String jsonStr) {
        VoiceRatingBean voiceRatingBean = gson.fromJson(jsonStr, VoiceRatingBean.class);
        VoiceRatingParamsBean voiceRatingParamsBean = voiceRatingBean.getParams();
        if (mIFlyRatingManager == null) {
            mIFlyRatingManager = IFlyRatingManager.getInstance(mContext);
        }
        // Parsing happens before this switch, so a null bean or null params throws
        // NullPointerException.
        switch (voiceRatingBean.getType()) {
            case 1:
                String fileName = voiceRatingParamsBean.getFileName();
                String sentence = voiceRatingParamsBean.getSentence();
                mIFlyRatingManager.startRating(mContext, fileName, sentence, " ",
                        new EvaluatorListener() {
                            @Override
                            public void onResult(EvaluatorResult result,
                                                 boolean isLast) {
                                // Partial results are ignored; only the final one, with isLast
                                // true, is cached, reported and uploaded.
                                if (isLast) {
                                    // Overwrites the shared result field. Each finished rating
                                    // replaces the previous one, and the same value feeds both the
                                    // JS reply and the upload message.
                                    JsInvokeJavaInterface.this.result = result.getResultString();

                                    //封装评测结果
                                    Gson gson1 = new Gson();
                                    // Wraps the engine's raw result with code 5, which Gson writes
                                    // as {"code":5,"result":"<engine text>"} for the page.
                                    CmdBean cmdBean = new CmdBean();
                                    cmdBean.code = CMD_RATING_NOTIFY;
                                    cmdBean.result = JsInvokeJavaInterface.this.result;
                                    String jsonResult = gson1.toJson(cmdBean);
                                    // The success callback name travels as callbackAnswerId and
                                    // passField is passed through untouched, so the listener can
                                    // direct the reply to the right JS handler.
                                    String s = voiceRatingBean.getSuccessCb();
                                    String passField = voiceRatingBean.getPassField();
                                    voliceRatingResult(jsonResult, s, passField);
                                    if (mHandler != null) {
                                    Message message = mHandler
                                            .obtainMessage(RATING_UPLOAD);
                                    message.obj = JsInvokeJavaInterface.this.result;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("filePath", voiceRatingParamsBean.getFilePath());
                                    bundle.putString("fileName", voiceRatingParamsBean.getFileName());
                                    bundle.putString("resourceId", voiceRatingParamsBean.getResourceId());
                                    bundle.putString("isTransCode", voiceRatingParamsBean.getIsTransCode());
                                    bundle.putString("transType", voiceRatingParamsBean.getTransType());
                                    bundle.putString("userType", voiceRatingParamsBean.getUserType());
                                    bundle.putString("serviceType", voiceRatingParamsBean.getServiceType());
                                    message.setData(bundle);
                                    mHandler.sendMessage(message);
                                    }
                                }
                            }

                            @Override
                            public void onVolumeChanged(int volume, byte[] data) {
                            }

                            @Override
                            public void onEvent(int eventType, int arg1, int arg2,
                                                Bundle obj) {
                            }

                            @Override
                            public void onEndOfSpeech() {
                            }

                            @Override
                            public void onError(SpeechError err) {
                                // Shows the error as a toast and reports it to the page with code
                                // 13. For example, description "no audio" with code 7 becomes the
                                // result text "no audio(7)".
                                String errDescription = err.getErrorDescription();
                                int errorCode = err.getErrorCode();
                                ToastUtils.showToast(mContext, errDescription + "(" + errorCode + ")");

                                //封装错误结果
                                CmdBean cmdBean = new CmdBean();
                                cmdBean.code = CMD_ERROR_NOTIFY;
                                cmdBean.result = errDescription + "(" + errorCode + ")";
                                Gson gson1 = new Gson();
                                String jsonResult = gson1.toJson(cmdBean);
                                // Errors also go out through the success callback name; the page
                                // tells them apart from results by the code field, 13 rather than
                                // 5.
                                voliceRatingResult(jsonResult, voiceRatingBean.getSuccessCb(), voiceRatingBean.getPassField());

                            }

                            @Override
                            public void onBeginOfSpeech() {
                            }
                        });
                break;
            case 2:
                // Stops with a null argument; what the manager does with it is up to
                // IFlyRatingManager.
                mIFlyRatingManager.stopRating(null);
                break;
            case 3:
                String filepath = voiceRatingParamsBean.getFilePath();
                String fileName1 = voiceRatingParamsBean.getFileName();
                // passField fills the fourth argument. playAudioResult names that argument
                // errorCb, while PlayAudioListener names it passField.
                playAudioResult(fileName1, filepath, voiceRatingBean.getSuccessCb(), voiceRatingBean.getPassField());
                break;
            case 4:
                // There is no break after this case, so it runs on into default, which only
                // breaks.
                voiceStop();
            default:
                break;
        }
        return null;
    }

    private String previousPage(String jsonStr) {
        // Only the exact string "1" acts. A student MainActivity gets setSkipRefresh(true) and a
        // teacher MainActivity gets setTreasureShown(true). Any other input, or any other context
        // type, does nothing, and the method always returns null.
        if ("1".equals(jsonStr)) {
            if (mContext instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) mContext;
                mainActivity.setSkipRefresh(true);
            } else if (mContext instanceof com.zalvafen.tv189.elipteacher.MainActivity) {
                com.zalvafen.tv189.elipteacher.MainActivity mainActivity = (com.zalvafen.tv189.elipteacher.MainActivity) mContext;
                mainActivity.setTreasureShown(true);
            }
        } else if ("0".equals(jsonStr)) {
        }
        return null;
    }

    private String getResourcesURL(String jsonStr) {
        // The argument is ignored and the storage mount state is not checked. With a storage root
        // of /sdcard, this returns "/sdcard/.TYSXBOOK/".
        String extPath = Environment.getExternalStorageDirectory().getPath();
        String basePath = extPath + "/.TYSXBOOK/";
        return basePath;
    }

    /**
     * Reads the courseware text at <root>/.TYSXBOOK/<bookId>/<groupNode>/<groupId>.txt. For
     * example, bookId 12, groupNode 3 and groupId 7 read .../.TYSXBOOK/12/3/7.txt. The reply is
     * always a serialised ResponseInfo: code 0 with the file text as info, or code 1 with a
     * message for a missing file, unmounted storage or any exception.
     */
    private String resolveCourseware(String jsonStr) {
        String result = null;
        // Parsing sits outside the try. A null bean only fails inside the try, at getBookId, where
        // it is caught and reported as code 1.
        ResolveCoursewareBean resolveCoursewareBean = gson.fromJson(jsonStr, ResolveCoursewareBean.class);
        ResponseInfo<String> reponseInfo = new ResponseInfo<String>();
        try {
            String sdState = Environment.getExternalStorageState();
            if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                String extPath = Environment.getExternalStorageDirectory().getPath();
                String basePath = extPath + "/.TYSXBOOK/";
                File file = new File(basePath + resolveCoursewareBean.getBookId() + "/" + resolveCoursewareBean.getGroupNode() + "/" + resolveCoursewareBean.getGroupId() + ".txt");
                if (file.exists()) {
                    reponseInfo.setCode(0);
                    reponseInfo.setMsg("成功");
                    String info = readTextFromSDcard(file);
                    reponseInfo.setInfo(info);
                    result = gson.toJson(reponseInfo);
                } else {
                    reponseInfo.setCode(1);
                    reponseInfo.setMsg("文件不存在");
                    result = gson.toJson(reponseInfo);
                }
            } else {
                reponseInfo.setCode(1);
                reponseInfo.setMsg("SD卡不存在");
                result = gson.toJson(reponseInfo);
            }
        } catch (Exception e) {
            // Catches everything, including a read error from readTextFromSDcard, and turns it
            // into a code-1 reply, so the page never sees an exception.
            e.printStackTrace();
            reponseInfo.setCode(1);
            reponseInfo.setMsg("失败");
            result = gson.toJson(reponseInfo);
        }
        return result;
    }

    /**
     * The payload itself is the book id, used for both the folder and the file name. For example,
     * "B01" reads .../.TYSXBOOK/B01/B01.txt. Replies follow the same code 0 and code 1 scheme as
     * resolveCourseware.
     */
    private String resolveBook(String jsonStr) {
        String result = null;
        ResponseInfo<String> reponseInfo = new ResponseInfo<String>();
        try {
            String sdState = Environment.getExternalStorageState();
            if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                String extPath = Environment.getExternalStorageDirectory().getPath();
                String basePath = extPath + "/.TYSXBOOK/";
                File file = new File(basePath + jsonStr + "/" + jsonStr + ".txt");
                if (file.exists()) {
                    reponseInfo.setCode(0);
                    reponseInfo.setMsg("成功");
                    String info = readTextFromSDcard(file);
                    reponseInfo.setInfo(info);
                    result = gson.toJson(reponseInfo);
                } else {
                    reponseInfo.setCode(1);
                    reponseInfo.setMsg("文件不存在");
                    result = gson.toJson(reponseInfo);
                }
            } else {
                reponseInfo.setCode(1);
                reponseInfo.setMsg("SD卡不存在");
                result = gson.toJson(reponseInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reponseInfo.setCode(1);
            reponseInfo.setMsg("失败");
            result = gson.toJson(reponseInfo);
        }
        return result;
    }

    private String voliceRatingResult(String jsonStr, String callbackAnswerId, String passField) {
        // Shared by the iFly result and error callbacks. With no listener set, the rating reply is
        // dropped.
        if (mVoliceRatingListener != null) {
            mVoliceRatingListener.voliceRatingResult(jsonStr, callbackAnswerId, passField);
        }
        return null;
    }

    private String playAudioResult(String fileName, String filePath, String successCb, String errorCb) {
        if (mPlayAudioListener != null) {
            // Forwards all four strings in order. Nothing is played when no PlayAudioListener is
            // set.
            mPlayAudioListener.playAudioResult(fileName, filePath, successCb, errorCb);
        }
        return null;
    }

    private String voiceStop() {
        if (mVoiceStopListener != null) {
            mVoiceStopListener.VoiceStop();
        }

        return null;
    }

    private String sendRequest(String jsonStr) {
        // Forwards the raw JSON. The page gets null back from invokeJsApi whether or not a
        // listener is set.
        if (mJsInvokeListener != null) {
            mJsInvokeListener.sendRequest(jsonStr);
        }
        return null;
    }

    private String isLate(String jsonStr) {
        if (mIsLateListener != null) {
            mIsLateListener.isLateResult(jsonStr);
        }
        return null;
    }

    private String videoRecord(String jsonStr) {
        if (mVideoRecordListener != null) {
            mVideoRecordListener.videoRecord(jsonStr);
        }
        return null;
    }

    /**
     * Forwards to the file-exist listener but always returns false, whatever the listener does.
     */
    private boolean fileIsExit(String jsonStr) {
        if (mFileExistListener != null) {
            mFileExistListener.fileIsExist(jsonStr);
        }
        return false;
    }

    private String takeGallery(String jsonStr) {
        if (mTakePictureListener != null) {
            mTakePictureListener.takeGallery(jsonStr);
        }
        return null;
    }

    private String takeCamera(String jsonStr) {
        if (mTakePictureListener != null) {
            mTakePictureListener.takeCamera(jsonStr);
        }
        return null;
    }

    private String getFileContent(String jsonStr) {
        if (mGetFileContentListener != null) {
            // Always passes type 0 to the listener for this command.
            mGetFileContentListener.getFileContent(jsonStr, 0);
            Log.d(TAG, "getFileContent json = " + jsonStr);
        }
        return null;
    }

    private String checkFileExist(String jsonStr) {
        // Forwards the raw JSON to the same listener that fileIsExit uses.
        if (mFileExistListener != null) {
            mFileExistListener.fileIsExist(jsonStr);
            Log.d(TAG, "checkFileExist json = " + jsonStr);
        }
        return null;
    }
    
    private void saveData(String jsonStr){
		// Stores the parsed bean through UserPrefs; getData reads it back later with a GetSaveBean
		// key.
		SaveBean saveBean = gson.fromJson(jsonStr, SaveBean.class);
		UserPrefs.getInstance(mContext).saveData(saveBean);
	}
    
    private void setJsFileContent(String jsonStr){
    	// Forwards the raw JSON. The page's setFileContent command ends here, and nothing is
    	// written when no listener is set.
    	if(mJsSetFileContentListener != null){
    		mJsSetFileContentListener.setJsFileContent(jsonStr);
    	}
    }

    public void setMediaPlayListener(MediaPlayListener mediaPlayListener) {
        mMediaPlayListener = mediaPlayListener;
    }

    private void mediaPlay(String json) {
        MediaPlayBean mediaPlayBean = gson.fromJson(json, MediaPlayBean.class);
        // The "|" must be escaped because split takes a regex. Fields arrive as
        // path|action|type|duration|resolution. For example, "a.mp4|play||30" sets path a.mp4,
        // action play and duration 30, and keeps the parsed type. Empty pieces keep the bean's
        // values, and pieces past the fifth are ignored.
        String[] strings = mediaPlayBean.getParams().split("\\|");
        for (int i = 0; i < strings.length; i++) {
            switch (i) {
                case 0:
                    if (!TextUtils.isEmpty(strings[i])) {
                        mediaPlayBean.setPath(strings[i]);
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(strings[i])) {
                        mediaPlayBean.setAction(strings[i]);
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(strings[i])) {
                        mediaPlayBean.setType(strings[i]);
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(strings[i])) {
                        mediaPlayBean.setDuration(strings[i]);
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(strings[i])) {
                        mediaPlayBean.setResolution(strings[i]);
                    }
                    break;
            }
        }
        if (mMediaPlayListener != null) {
            // The action match is case-sensitive and lowercase, unlike voicePlay's "Play" and
            // "Stop". "process" and any other action do nothing.
            if ("play".equals(mediaPlayBean.getAction())) {
                mMediaPlayListener.play(mediaPlayBean);
            } else if ("stop".equals(mediaPlayBean.getAction())) {
                mMediaPlayListener.stop(mediaPlayBean);
            } else if ("process".equals(mediaPlayBean.getAction())) {
            }
        }
    }

    /**
     * Implemented by the host to play or stop media described by the bean that mediaPlay fills
     * from the "|" parameters.
     */
    public interface MediaPlayListener {
        void play(MediaPlayBean mediaPlayBean);

        void stop(MediaPlayBean mediaPlayBean);
    }

    /**
     * Implemented by the host to open the gallery or the camera; both receive the page's raw JSON.
     */
    public interface TakePictureListener {
        void takeGallery(String json);

        void takeCamera(String json);
    }

    /**
     * H5调用Client接口
     */
    public interface HomeworkListener {

        /**
         * 获取教师信息
         */
        public String getTeacherInfo();

        /**
         * 获取学生信息
         */
        public String getStudentInfo();

        /**
         * 获取用户token
         */
        public String getToken();

        /**
         * 登陆
         */
        public void login();

    }


    /**
     * Receives the raw JSON of the sendRequest command.
     */
    public interface JsInvokeListener {
        public void sendRequest(String jsonStr);
    }

    /**
     * Receives the parsed bean from the uploadImg command.
     */
    public interface JsUploadImgListener{
        public void UpLoadImg(UpLoadImgBean data);
    }

    /**
     * Receives the parsed bean from the zhifuPay command.
     */
    public interface JsPayListener{
        public void pay(H5AlipayBean data);
    }

    /**
     * 评测结果回调
     */
    public OnRatingEndListener mRatingCallback;

    public HomeworkListener mHomeWorkListener;

    /**
     * H5调用Client 音频播放接口
     */
    public interface PlayAudioListener {
        /**
         * Called for voiceRating type 3 with the file name, the file path, the success callback
         * name and the pass field.
         */
        public void playAudioResult(String fileName, String filePath, String successCb, String passField);
    }

    /**
     * 允许Client 拍照接口给H5使用
     */
    public TakePictureListener mTakePictureListener;
    /**
     * These listener fields are public, so a host can assign them directly as well as through the
     * setters; the handlers read them on each call.
     */
    public FileExistListener mFileExistListener;
    public GetFileContentListener mGetFileContentListener;
    public IsLateListener mIsLateListener;
    public VideoRecordListener mVideoRecordListener;
    public PlayAudioListener mPlayAudioListener;
    public VoiceStopListener mVoiceStopListener;
    /**
     * H5调用Client语音评测接口
     */
    public VoliceRatingListener mVoliceRatingListener;
    /**
     * Private, so it can only be set through setVoiceRecordListener.
     */
    private VoiceRecordListener mVoiceRecordListener;
    private VoicePlayListener mVoiceaPlayListener;

    public JsSetFileContentListener mJsSetFileContentListener;

    /**
     * Receives the raw JSON of the isLate command.
     */
    public interface IsLateListener {
        public void isLateResult(String jsonStr);
    }

    public interface JsSetFileContentListener{

    	/**
    	 * Receives the raw JSON of the setFileContent command.
    	 */
    	public void setJsFileContent(String jsStr);
    }

    public interface VideoRecordListener {
        /**
         * Receives the raw JSON of the videoRecord command.
         */
        public void videoRecord(String jsonStr);
    }

    public interface FileExistListener {
        /**
         * Receives the JSON of both fileExist and, through fileIsExit, any other path that calls
         * it.
         */
        public void fileIsExist(String jsonStr);
    }

    public interface GetFileContentListener {
        /**
         * The type argument is always 0 when this comes from the getFileContent command.
         */
        public void getFileContent(String jsonStr, int type);
    }

    /**
     * 语音评测接口
     */
    public interface VoliceRatingListener {
        /**
         * Receives {"code":5|13,"result":...} JSON together with the callback name and pass field
         * to reply through.
         */
        public void voliceRatingResult(String jsonStr, String callbackAnswerId, String passField);
    }

    /**
     * 音频停止接口
     */
    public interface VoiceStopListener {
        /**
         * Called for voiceRating type 4 with no arguments.
         */
        public void VoiceStop();
    }

    /**
     * 购买商品
     */
    private void buyGoods(String json) {
        // Forwards the raw JSON; nothing happens when no BuyGoodsListener is set.
        if (mBuyGoodsListener != null) {
            mBuyGoodsListener.buyGoods(json);
        }
    }

    public void setBuyGoodsListener(BuyGoodsListener buyGoodsListener) {
        mBuyGoodsListener = buyGoodsListener;
    }

    public interface BuyGoodsListener {
        void buyGoods(String json);
    }

    public void setVoicePlayListener(VoicePlayListener voicePlayListener) {
        mVoiceaPlayListener = voicePlayListener;
    }

    /**
     * 语音播放
     */
    private void voicePlay(String json) {
        // Parsing happens before the listener check, so malformed JSON throws even when no
        // listener is set.
        VoicePlayBean voicePlayBean = gson.fromJson(json, VoicePlayBean.class);
        VoicePlayParamsBean voicePlayParamsBean = voicePlayBean.getParams();
        if (mVoiceaPlayListener != null) {
            // Actions are capitalised and case-sensitive. "Play" passes the whole raw JSON, while
            // "Stop" passes only the parsed params. Any other action is ignored.
            if ("Play".equals(voicePlayParamsBean.getAction())) {
                mVoiceaPlayListener.play(json);
            } else if ("Stop".equals(voicePlayParamsBean.getAction())) {
                mVoiceaPlayListener.stop(voicePlayParamsBean);
            }
        }
    }

    /**
     * H5调用Client语音播放接口
     */
    public interface VoicePlayListener {
        /**
         * play gets the full request JSON, and stop gets only the parsed params bean.
         */
        void play(String json);

        void stop(VoicePlayParamsBean voicePlayParamsBean);
    }

    public void setVoiceRecordListener(VoiceRecordListener voiceRecordListener) {
        mVoiceRecordListener = voiceRecordListener;
    }

    private void voiceRecord(String json) {
        // Reads the action from the bean's getParam, which is singular, unlike the other beans'
        // getParams.
        VoiceRecordParams voiceRecordParams = gson.fromJson(json,
                VoiceRecordBean.class).getParam();
        if (mVoiceRecordListener != null) {
            // "Start" and "Stop" are matched case-sensitively, and both hand the listener the full
            // raw JSON rather than the parsed params.
            if ("Start".equals(voiceRecordParams.getAction())) {
                mVoiceRecordListener.start(json);
            } else if ("Stop".equals(voiceRecordParams.getAction())) {
                mVoiceRecordListener.stop(json);
            }
        }
    }

    /**
     * H5调用Client语音录制接口
     */
    public interface VoiceRecordListener {
        /**
         * Both callbacks receive the unmodified request JSON, so the host parses any details
         * itself.
         */
        void start(String json);

        void stop(String json);
    }

    /**
     * Reply envelope that Gson serialises into {"code":...,"result":...}. code is
     * CMD_RATING_NOTIFY (5) for results or CMD_ERROR_NOTIFY (13) for errors.
     */
    private static class CmdBean {

        public int code;

        public String result;

    }
    
    private String getData(String jsonStr){
    	// Returns whatever JSON UserPrefs holds for the key described by the bean, the counterpart
    	// of saveData.
    	GetSaveBean getSaveBean = gson.fromJson(jsonStr, GetSaveBean.class);
		return UserPrefs.getInstance(mContext).getSaveDataJson(getSaveBean);
    }

    // 读取SD卡中的文本文件
    private String readTextFromSDcard(File file) throws Exception {
        // Reads line by line and appends "\n" after each line, the last one included, so "\r\n"
        // endings come back as "\n". It decodes with the platform default charset. Any read
        // exception propagates to the caller's catch-all.
        FileInputStream inputStream = new FileInputStream(file);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufReader = new BufferedReader(inputStreamReader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }
}
