/*
 * Hosts a web page loaded from external storage in a WebView and answers its native requests
 * through a JavaScript interface registered as phoneApi. Each request arrives as a JSON string
 * that Gson turns into a bean. The activity then records or plays audio, picks or captures images,
 * records video, or reads, writes, downloads or uploads files, and replies through JsBridge with
 * the request's success callback name and its passField. Several handlers park successCallback and
 * passField in shared fields because their answer comes later from onActivityResult, uiHandler or
 * a player callback, so a newer request replaces the callback an older one is waiting on.
 * Recording state lives in static fields shared with a background thread that samples volume every
 * 200 ms and posts messages 2 and 3 to uiHandler, and onCreate must run initWebView, which
 * measures the base view, before loadPage uses that height.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.entity.ContentType;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.google.gson.Gson;
import com.zalvafen.tv189.cwext.UrlHolder;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.MediaPlayer.AudioRecorder;
import com.zalvafen.tv189.elipcomlib.MediaPlayer.MediaPlayerActivity;
import com.zalvafen.tv189.elipcomlib.beans.GetFileContentBeans;
import com.zalvafen.tv189.elipcomlib.beans.GetFileIsExistBeans;
import com.zalvafen.tv189.elipcomlib.beans.MediaPlayBean;
import com.zalvafen.tv189.elipcomlib.beans.MediaPlayEndedBean;
import com.zalvafen.tv189.elipcomlib.beans.SaveResultBundleBean;
import com.zalvafen.tv189.elipcomlib.beans.TakePictureBean;
import com.zalvafen.tv189.elipcomlib.beans.UpLoadImgBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.VideoRecordBeans;
import com.zalvafen.tv189.elipcomlib.beans.VoicePlayBean;
import com.zalvafen.tv189.elipcomlib.beans.VoicePlayParamsBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRatingBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRecordBean;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRecordParams;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.misc.TextApi;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.AppUtils;
import com.zalvafen.tv189.elipcomlib.utils.ImageSaver;
import com.zalvafen.tv189.elipcomlib.utils.PhotoPicker;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elippadtm.utils.JsRequestHandler;
import com.zalvafen.tv189.elipteacher.view.EduWebView;
import com.zalvafen.tv189.interfaces.JsBridge;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.request.FileUploadStringRequest;
import com.tv189.edu.util.DateUtil;
import com.tv189.edu.util.Md5Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 公共WebView界面Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class EduNewActivity extends com.zalvafen.tv189.elippadtm.activity.BaseActivity
        implements JsInvokeJavaInterface.JsSetFileContentListener,
        JsInvokeJavaInterface.JsUploadImgListener,
        JsInvokeJavaInterface.MediaPlayListener,
        JsInvokeJavaInterface.VideoRecordListener,
        JsInvokeJavaInterface.VoicePlayListener,
        JsInvokeJavaInterface.VoiceRecordListener,
        JsInvokeJavaInterface.VoiceStopListener {

    public static final String LOG_TAG = EduNewActivity.class.getSimpleName();

    private EduWebView webView;
    /**
     * Container shown behind the page while it loads; it is hidden 400 ms after load progress
     * reaches 100.
     */
    private LinearLayout backgroundLayout;

    /**
     * Object exposed to page script as phoneApi; initWebView binds every listener on it before
     * registering it with the WebView.
     */
    private JsInvokeJavaInterface jsInterface;
    /**
     * Built in onCreate on the shared request queue with a limit of 1, so queued downloads run one
     * at a time; onDestroy clears it with clearAll.
     */
    private FileDownloader downloader;
    /**
     * Controller of the most recent download only; downloadFile replaces it and finish pauses it.
     */
    private FileDownloader.DownloadController downloadController;
    /**
     * Fetches remote text for file-content requests whose needOnline is "1".
     */
    private TextApi fileLoader;

    /**
     * Unconstrained height of baseView, set by measureViewHeight; screenRatio divides it by
     * screenHeight to form the r query value.
     */
    private float measuredHeight;
    private int screenHeight;

    /**
     * Callback name and pass-through value for whichever request is waiting on a deferred result
     * (photo, voice record, voice play, video record). Each such request overwrites both, and
     * onActivityResult, uiHandler and the player completion read whatever values are current.
     */
    private String successCallback;
    private String passField;

    /**
     * Single player shared by playAudioResult and play(String); each new playback releases the
     * previous instance first, and onDestroy releases it too.
     */
    private MediaPlayer mediaPlayer;
    /**
     * pictureHelper opens gallery or camera and receives results for request codes 200 and 201;
     * bitmapSaver writes the bitmap returned under request code 202.
     */
    private PhotoPicker pictureHelper;
    private ImageSaver bitmapSaver;

    /**
     * Recreated by start each time a recording begins while none is running; stopped by message 2,
     * stop(String) or onDestroy.
     */
    private AudioRecorder voiceRecorder;
    private Thread recordThread;
    /**
     * Static, so shared by every instance of this activity and by the recording thread. start sets
     * path and name only when both are non-null, stop(String) always overwrites them, and
     * getRecordFilePath joins them under external storage with an .aac suffix.
     */
    private static String recordFilePath;
    private static String recordFileName;
    /**
     * Zero disables the time limit checked in voiceLevelTask.
     */
    private static int maxRecordSeconds; // 录音时间, 单位秒

    /**
     * Reset to 0 when voiceLevelTask starts and raised by 0.2 after each 200 ms sleep, so five
     * ticks make about one second; message 2 treats anything under one second as too short.
     */
    private static float recordSeconds = 0; // 已经录制时间
    /**
     * Latest amplitude read by the recording thread; message 3 sends it to the page as text, and
     * stopping resets it to 0.0.
     */
    private static double voiceValue = 0.0; // 录音音量
    private static int stateIdle = 0; // 空闲
    private static int stateRecording = 1; // 录音中
    private static int stateStopped = 2; // 录音停止

    /**
     * Static and read by the recording thread without locking; voiceLevelTask loops only while
     * this equals stateRecording, so moving it to stateStopped or stateIdle ends the loop.
     */
    private static int recordState = stateIdle; // 录音状态
    private static int stateReady = 1; // 准备状态

    /**
     * Sent as msg in every voice record reply.
     */
    private static String recordSavedMsg = "录音文件保存成功";
    private static String defaultFlag = "1";

    /**
     * Loaded at the end of onCreate; its user id is posted as uid and fed into buildSign by both
     * upload paths.
     */
    private UserInfoBean userInfo;

    private Gson gson = new Gson();

    /**
     * Set by videoRecord from the request; size is in megabytes and duration in seconds, and a
     * zero size or duration leaves that limit off the system capture intent.
     */
    public int videoSizeLimit = 0;
    public int videoDurationLimit = 0;
    public int videoQuality = 0;

    /**
     * Last image saved for request code 202; its absolute path is what the page receives.
     */
    private File savedImageFile = null;
    /**
     * Request currently played by MediaPlayerActivity; stop(MediaPlayBean) replies to this bean's
     * callbacks, not to the argument it receives.
     */
    private MediaPlayBean mediaPlayBean;

    /**
     * Creates the text loader and downloader before initWebView, since listeners bound there use
     * them, then loads the page, which needs the WebView and measured height that initWebView sets
     * up. The image helpers and userInfo come last; they are read only from the gallery, camera,
     * activity-result and upload handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        Log.i(LOG_TAG, "onCreate");

        fileLoader = new TextApi();
        // 下载条目的数量 =1 控制每次只下载一个文件
        downloader = new FileDownloader(RequestManager.getInstance().getQueue(), 1);

        initWebView();
        loadPage();

        bitmapSaver = new ImageSaver();
        pictureHelper = new PhotoPicker(this);

        userInfo = TMInfoClient.newInstance(this).getUserInfo();
    }

    /**
     * Measures the base view first so loadPage has measuredHeight, configures script, database and
     * file access, tags the user agent, binds every listener on jsInterface, and only then exposes
     * it to the page as phoneApi and installs the WebView clients.
     */
    @SuppressLint("NewApi")
    private void initWebView() {
        measureViewHeight();

        webView = (EduWebView) findViewById(R.id.eduWebView);
        backgroundLayout = (LinearLayout) findViewById(R.id.ll_bg);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // 设置ua
        WebSettings webSettings = webView.getSettings();
        // The app name is appended with no separator, so it follows the last token of the stock
        // user agent directly.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua + getString(R.string.app_name));

        // The interface receives uiHandler; that handler acts on what values 1 (upload), 2 (stop
        // recording) and 3 (volume update).
        jsInterface = new JsInvokeJavaInterface(this, uiHandler);
        // The generic invoke listener is a JsRequestHandler bound to this same WebView.
        jsInterface.setJsInvokeListener(new JsRequestHandler(webView));
        jsInterface.setVoiceRecordListener(this);
        jsInterface.setVoicePlayListener(this);
        jsInterface.setJsUploadImgListener(this);
        jsInterface.setVideoRecordListener(this);
        jsInterface.setMediaPlayListener(this);
        jsInterface.setVoiceStopListener(this);
        jsInterface.setJsSetFileContentListener(this);
        // 回调JSON结果
        jsInterface.setVoliceRatingListener(new JsInvokeJavaInterface.VoliceRatingListener() {
            @Override
            public void voliceRatingResult(String audioJsonStr, final String successCallback, final String passField) {
                // Interface methods called from page script do not run on the UI thread, while
                // WebView calls must, so the result is relayed through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsBridge.callJavascript(webView, successCallback, audioJsonStr, passField);
                    }
                });
            }
        });

        // 播放音频
        jsInterface.setPlayAudioListener(new JsInvokeJavaInterface.PlayAudioListener() {
            // Plays a rating voice file, preferring a local copy; completion sends a
            // VoiceRatingBean of type 2 to the callback captured by this call, not the shared
            // field.
            @Override
            public void playAudioResult(String voiceName, String urlPrefix, final String successCallback,
                    final String passField) {
                // 先本地 没有去服务端
                String mSaveFilePath = VoiceRatingBean.getVoiceDir() + voiceName + "/"
                        + voiceName
                        + VoiceRatingBean.getVoicewav();
                Log.i(LOG_TAG, "mSaveFilePath: " + mSaveFilePath);
                File mSavedFile = new File(mSaveFilePath);

                // The local file pattern is voice dir + name + "/" + name + wav suffix, so name
                // "q7" gives dir + "q7/q7" + suffix. When that file is absent the path is replaced
                // by download URL + urlPrefix + "q7" + suffix, which MediaPlayer streams directly
                // rather than saving.
                if (!mSavedFile.exists()) {
                    // 下载音频
                    String urlFile = UrlHolder.getDownloadUrl() + urlPrefix
                            + voiceName
                            + VoiceRatingBean.getVoicewav();
                    mSaveFilePath = urlFile;
                    Log.i(LOG_TAG, "下载音频文件urlFile=" + urlFile);
                }
                // Releasing the previous player first means a new clip cuts off one still playing.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                try {
                    // prepare is synchronous, so with a remote URL this thread waits for
                    // buffering; any failure is only printed, and the completion listener is still
                    // attached afterwards.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(mSaveFilePath);
                    mediaPlayer.prepare();// 缓冲
                    mediaPlayer.start();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                        VoiceRatingBean voiceRatingBean = new VoiceRatingBean();
                        voiceRatingBean.setType(2);
                        final String states = gson.toJson(voiceRatingBean);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JsBridge.callJavascript(webView, successCallback, states, passField);
                            }
                        });
                    }
                });
            }
        });

        // 拍照/相册
        jsInterface.setTakePictureListener(new JsInvokeJavaInterface.TakePictureListener() {
            // Both entries store the callback and passField in the shared fields before opening
            // the picker, because the chosen image comes back later through onActivityResult.
            @Override
            public void takeGallery(String params) {
                TakePictureBean bean = gson.fromJson(params, TakePictureBean.class);
                successCallback = bean.getSuccessCb();
                passField = bean.getPassField();
                pictureHelper.openGallery();
            }

            @Override
            public void takeCamera(String params) {
                TakePictureBean bean = gson.fromJson(params, TakePictureBean.class);
                successCallback = bean.getSuccessCb();
                passField = bean.getPassField();
                pictureHelper.openCamera();
            }

        });

        // 判断文件是否存在
        bindFileExistListener(jsInterface);

        // 获取文件内容
        bindFileContentListener(jsInterface);

        webView.addJavascriptInterface(jsInterface, "phoneApi");
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setWebListeners();
    }

    /**
     * Replies with code 0 in every case, with info "1" when the trimmed path exists and "2" when
     * it does not; an empty params value is checked as a null path.
     */
    public void bindFileExistListener(JsInvokeJavaInterface jsInterface) {
        /**
         * 判断文件是否存在
         */
        jsInterface.setFileExistListener(new JsInvokeJavaInterface.FileExistListener() {
            @Override
            public void fileIsExist(String params) {
                Log.i(LOG_TAG, "===json===" + params);
                GetFileIsExistBeans bean = gson.fromJson(params, GetFileIsExistBeans.class);
                final String filePath;
                if (!(TextUtils.isEmpty(bean.getParams()))) {
                    filePath = bean.getParams().toString().trim();
                } else {
                    filePath = null;
                }
                final String successCallback = bean.getSuccessCb();
                final String passField = bean.getPassField();
                bean.getErrorCb();
                GetFileContentBeans beans = new GetFileContentBeans();
                beans.code = 0;
                if (FileUtils3.isFileExist(filePath)) {
                    beans.info = "1";
                } else {
                    beans.info = "2";
                }
                final String states = gson.toJson(beans);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsBridge.callJavascript(webView, successCallback, states, passField);
                    }
                });
            }
        });
    }

    /**
     * Local path is the external storage root plus filePath, so "/hw/a.json" reads root +
     * "/hw/a.json". A local hit replies code 0 with the UTF-8 text when flag is 0, or info "1"
     * otherwise; a miss with needOnline "1" fetches from the resource host; any other miss replies
     * code -1. The work runs on a new thread and each reply goes through runOnUiThread.
     */
    public void bindFileContentListener(JsInvokeJavaInterface jsInterface) {
        /**
         * 获取文件内容
         * 
         * flag == 0 时返回文件内容
         */
        jsInterface.setFileContentListener(new JsInvokeJavaInterface.GetFileContentListener() {
            @Override
            public void getFileContent(String params, final int flag) {
                final Gson gson = new Gson();
                GetFileContentBeans bean = gson.fromJson(params, GetFileContentBeans.class);
                final String filePathValue;
                if (!TextUtils.isEmpty(bean.getFilePath())) {
                    filePathValue = bean.getFilePath();
                } else {
                    filePathValue = null;
                }
                final String fileNameValued = filePathValue;
                final String localPath = Environment.getExternalStorageDirectory().getPath() + fileNameValued;
                final String needOnline = bean.getNeedOnline();
                final String successCallback = bean.getSuccessCb();
                final String passField = bean.getPassField();
                final int outputType = bean.getOutputType();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String states;
                        if (FileUtils3.isFileExist(localPath)) {
                            if (flag == 0) {
                                // UTF-8
                                String contentJson = FileUtils3.readFile(localPath, "UTF-8").toString();
                                GetFileContentBeans bean = new GetFileContentBeans();
                                bean.code = 0;
                                bean.info = contentJson;
                                states = gson.toJson(bean);
                            } else {
                                GetFileContentBeans bean = new GetFileContentBeans();
                                bean.code = 0;
                                bean.info = "1";
                                states = gson.toJson(bean);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // outputType 1 sends through callJavascriptWithMode with mode
                                    // 1; any other value uses the plain call.
                                    if (outputType == 1) {
                                        // 1: BINARY
                                        JsBridge.callJavascriptWithMode(webView, successCallback, states, passField, 1);
                                    } else {
                                        // text
                                        JsBridge.callJavascript(webView, successCallback, states, passField);
                                    }
                                }
                            });
                        } else if (needOnline != null && needOnline.equals("1")) {
                            // Remote URL is resource host + "upload/" + filePath with one leading
                            // slash dropped: "/hw/a.json" becomes host + "upload/hw/a.json", and
                            // "hw/a.json" gives the same URL.
                            String fileLoadUrl = ElipRequestUrlBuilder.getInstance().getResHost() + "upload/";
                            if (filePathValue.subSequence(0, 1).equals("/")) {
                                fileLoadUrl += filePathValue.substring(1);
                            } else {
                                fileLoadUrl += filePathValue;

                            }
                            Log.d(LOG_TAG, "##fileLoadUrl=new" + fileLoadUrl);
                            Log.d(LOG_TAG, fileLoadUrl.toString());
                            // The fetched text goes straight to the page: code 0 with the body as
                            // info, or code -1 with the server message as info.
                            fileLoader.loadText(fileLoadUrl, new ResponseCallback<String>() {

                                @Override
                                public void onError(Response response) {
                                    Log.d(LOG_TAG, "onErrorresponse=" + response);
                                    // With a null response the message stays empty, so the page
                                    // gets code -1 and an empty info.
                                    String msg = "";

                                    if (response != null) {
                                        msg += "服务端错误:" + response.getMsg();

                                    }

                                    GetFileContentBeans bean = new GetFileContentBeans();
                                    bean.code = -1;
                                    bean.info = msg;
                                    final String json = gson.toJson(bean);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (outputType == 1) {
                                                JsBridge.callJavascriptWithMode(webView, successCallback, json,
                                                        passField, 1);
                                            } else {
                                                JsBridge.callJavascript(webView, successCallback, json,
                                                        passField);
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String response) {
                                    GetFileContentBeans bean = new GetFileContentBeans();
                                    bean.code = 0;
                                    bean.info = response;
                                    final String json = gson.toJson(bean);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (outputType == 1) {
                                                JsBridge.callJavascriptWithMode(webView, successCallback, json,
                                                        passField, 1);
                                            } else {
                                                JsBridge.callJavascript(webView, successCallback, json,
                                                        passField);
                                            }

                                        }
                                    });
                                }

                            });

                            // Separately from the text fetch, the same URL is saved to localPath
                            // through the downloader on the UI thread, so a later request for this
                            // path can take the local branch.
                            final String fileLoadUrlFinal = fileLoadUrl;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadFile(localPath, fileLoadUrlFinal, outputType, successCallback,
                                            passField);
                                }
                            });

                        } else {
                            // When flag is 0 the failure text goes in msg and info is left unset;
                            // otherwise info "2" mirrors the not-found marker used by the
                            // file-exist check.
                            if (flag == 0) {
                                GetFileContentBeans bean = new GetFileContentBeans();
                                bean.code = -1;
                                bean.msg = "查询本地文件失败";
                                states = gson.toJson(bean);

                            } else {
                                GetFileContentBeans bean = new GetFileContentBeans();
                                bean.code = -1;
                                bean.info = "2";
                                states = gson.toJson(bean);

                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (outputType == 1) {

                                        JsBridge.callJavascriptWithMode(webView, successCallback, states, passField, 1);
                                    } else {
                                        JsBridge.callJavascript(webView, successCallback, states, passField);
                                    }

                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Splits off the last path segment to get the directory: "/sdcard/hw/a.json" splits into
     * "/sdcard/hw/" plus trailing empty pieces that split drops, so dir[0] is the folder, created
     * if absent. If the downloader already holds a controller for this path and URL it is resumed
     * instead of adding a second download; any exception is only printed.
     */
    private void downloadFile(String filePath, String url, int outputType,
            final String successCallback, final String passField) {
        try {
            String[] dir = Pattern.compile("[^/]*$").split(filePath);

            Log.d(LOG_TAG, "mDir==" + dir[0]);
            File mDirFile = new File(dir[0]);
            if (!mDirFile.exists()) {
                mDirFile.mkdirs();

            }
            downloadController = downloader.get(filePath, url);
            if (downloadController == null) {
                downloadController = downloader.add(filePath, url, new DownloadListener(filePath, outputType,
                        successCallback, passField));
            } else {
                downloadController.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the page's text to storage root + filePath + fileName joined with no separator, so
     * filePath "/hw/" with fileName "a.txt" gives root + "/hw/a.txt" while "/hw" would give root +
     * "/hwa.txt". A missing filePath or fileName returns at once with no reply. With needUpload
     * "0" the file is then posted to the upload URL, and the server response or error text goes to
     * the bean's success or error callback.
     */
    @Override
    public void setJsFileContent(String params) {
        SaveResultBundleBean bean = gson.fromJson(params, SaveResultBundleBean.class);
        String contentJson = bean.getText();
        HashMap<String, String> paramsMap = (HashMap<String, String>) bean.getParams();

        if (paramsMap.get("filePath") == null | paramsMap.get("fileName") == null) {
            return;
        }

        String localPath = Environment.getExternalStorageDirectory().getPath() + paramsMap.get("filePath")
                + paramsMap.get("fileName");
        String needUpload = paramsMap.get("needUpload");
        FileUtils3.prepareFile(localPath);
        if (FileUtils3.writeFile(localPath, contentJson)) {

        }
        //如果字段是0,还需要执行写入本地文件并上传到服务器的操作
        if (needUpload != null && needUpload.equals("0")) {

            File file = new File(localPath);//sd卡值为filename里的文件
            // The upload happens only when the file exists on disk after the write.
            if (file != null && file.exists()) {

                String uploadUrl = UrlHolder.getUploadUrl();
                FileUploadStringRequest filerequest = new FileUploadStringRequest(uploadUrl, new Listener() {

                    @Override
                    public void onSuccess(Object response) {

                        uploadSuccess((String) response);
                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onError(NetroidError error) {
                        JsBridge.callJavascript(webView, bean.getErrorCb(), error.toString(),
                                bean.getPassField());
                    }

                    public void uploadSuccess(String response) {
                        JsBridge.callJavascript(webView, bean.getSuccessCb(), response.toString(),
                                bean.getPassField());
                    }

                });
                // Multipart body: the file under part name "file", then uid, filePath, fileName,
                // appId, isTransCode "2", a current time stamp and a signature.
                filerequest.addFile("file", file, ContentType.DEFAULT_BINARY, file.getName());
                filerequest.addPostPara("uid", userInfo.getUserId());
                filerequest.addPostPara("filePath", paramsMap.get("filePath"));
                filerequest.addPostPara("fileName", paramsMap.get("fileName"));
                filerequest.addPostPara("appId", "YOUR_APP_ID");
                filerequest.addPostPara("isTransCode", "2");
                String time = DateUtil.getCurrTimeStamp();
                filerequest.addPostPara("time", time);
                // The same time string goes into both the posted time field and the signature
                // input.
                String sign = buildSign(userInfo.getUserId(), paramsMap.get("filePath"), time);
                filerequest.addPostPara("sign", sign);

                filerequest.setTag(24);
                RequestManager.getInstance().getQueue().add(filerequest);
                Log.d(LOG_TAG, "setFileContent end ！！" + "file=" + file.getName() + "uid=" + userInfo.getUserId()
                        + "filePath=" + paramsMap.get("filePath") + "fileName=" + paramsMap.get("fileName") + "appId="
                        + "YOUR_APP_ID" + "=" + "isTransCode=" + "2" + "time=" + time + "sign=" + sign);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Page start shows dialog 1, the loading dialog from onCreateDialog; reaching 100 percent
     * progress makes the WebView visible and hides the background layout 400 ms later through
     * uiHandler.
     */
    private void setWebListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showDialog(1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(LOG_TAG,
                        "EduNewActivity======width=" + webView.getWidth() + "height = " + webView.getHeight());

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    view.setVisibility(View.VISIBLE);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backgroundLayout.setVisibility(View.GONE);
                        }
                    }, 400);
                }
            }
        });
    }

    private void loadPage() {
        String scale = screenRatio();
        String url = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
        }
        webView.loadUrl("file://" + Environment.getExternalStorageDirectory().getPath() + url + "&" + "r=" + scale);
    }

    /**
     * Divides the measured base view height by the display height and formats it with three
     * decimals: 1680 over 1920 gives 0.875, formatted "0.875".
     */
    private String screenRatio() {
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float ratio = measuredHeight / screenHeight;
        return new DecimalFormat("0.000").format(ratio);
    }

    /**
     * After the base pause runs, the page is notified through JsBridge.pageEnd2.
     */
    @Override
    protected void onPause() {
        Log.i(LOG_TAG, "onPause");
        super.onPause();
        JsBridge.pageEnd2(webView);
    }

    @Override
    protected void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
        webView.onPageResume();
    }

    @Override
    protected void onStop() {
        Log.i(LOG_TAG, "onStop");
        super.onStop();
    }

    /**
     * Clears queued downloads and releases the player before the base teardown, then detaches
     * child views, removes voiceLevelTask callbacks from uiHandler and stops an active recording.
     * Setting recordState to stateStopped before interrupting recordThread makes its loop exit,
     * since the interrupt itself is only caught and printed. Because recordState is static, this
     * also sets the state a later instance starts from.
     */
    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");
        downloader.clearAll();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();

        if (webView != null) {
            webView.removeAllViews();
        }

        if (voiceLevelTask != null) {
            uiHandler.removeCallbacks(voiceLevelTask);
        }
        if (recordState == stateRecording) {
            recordState = stateStopped;
            try {
                voiceRecorder.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (recordThread != null) {
            recordThread.interrupt();
        }

    }

    /**
     * Pauses the latest download once the activity finishes; onDestroy later clears the whole
     * downloader.
     */
    @Override
    public void finish() {
        super.finish();
        if (downloadController != null) {
            downloadController.pause();
        }
    }

    /**
     * Back walks the WebView history first; only when there is no history does the base key
     * handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Codes 200 and 201 hand a successful result to pictureHelper; 202 decodes the byte array
     * extra "result" into a bitmap, saves it and sends its path; 203 sends the media ended reply
     * whatever the result code; 204 sends the recorded video path. Replies for 202 and 204 use the
     * shared successCallback and passField set by the request that opened the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {

            if (resultCode == RESULT_OK) {
                pictureHelper.handleResult(data);

            }
        } else if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                pictureHelper.handleResult(data);
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                // extract byte[] from intent
                byte[] b = data.getByteArrayExtra("result");
                // convert from byte[] to Bitmap
                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                // saveBitmap returns the written File, whose absolute path becomes info.
                savedImageFile = bitmapSaver.saveBitmap(bmp);// 保存文件

                String filePath = savedImageFile.getAbsolutePath();
                TakePictureBean bean = new TakePictureBean();
                bean.info = filePath;
                String info = gson.toJson(bean);
                JsBridge.callJavascript(webView, successCallback, info, passField);
                Log.i(LOG_TAG, "==SuccessCb==" + successCallback + "==filePath==" + info + "==passField==" + passField);
            }
        } else if (requestCode == 203) {
            stop(mediaPlayBean);
        } else if (requestCode == 204) {
            // A successful result sends the path chosen in videoRecord, a cancel sends an empty
            // path, and any other result code leaves filePath at the bean's default.
            VideoRecordBeans videoRecordBeans = new VideoRecordBeans();
            if (resultCode == RESULT_OK) {
                videoRecordBeans.filePath = videoPath;
            } else if (resultCode == RESULT_CANCELED) {
                videoRecordBeans.filePath = "";
            }
            String param = gson.toJson(videoRecordBeans);
            JsBridge.callJavascript(webView, successCallback, param, passField);
            Log.i(LOG_TAG, "======activityresult======" + videoPath);
        }

    }

    /**
     * Id 1 is the loading dialog shown in onPageStarted; other ids fall back to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return id == 1 ? LoadingDialog.show(this, "", "", false) : super.onCreateDialog(id);
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        return;
    }

    /**
     * Created without a looper argument while the activity is built, so it is bound to the main
     * thread; runOnUiThread calls inside it therefore run immediately.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 上传
                    // Message 1 forwards the bundle's file name, path, transcode flag, resource
                    // id, transcode type, user type and service type to AppUtils.uploadFile.
                    Bundle bundle = msg.getData();

                    String fileName = bundle.getString("fileName");
                    String filePath = bundle.getString("filePath");
                    String isTransCode = bundle.getString("isTransCode");
                    String resourceId = bundle.getString("resourceId");
                    String transType = bundle.getString("transType");
                    String userType = bundle.getString("userType");
                    String serviceType = bundle.getString("serviceType");
                    AppUtils.uploadFile(filePath, fileName, isTransCode, resourceId, transType, userType, serviceType,
                            getApplicationContext());

                    break;
                case 2:
                    // 停止录音
                    if (recordState == stateRecording) {
                        recordState = stateStopped;
                        try {
                            voiceRecorder.stop();
                            voiceValue = 0.0;

                            String voicePath = getRecordFilePath();
                            VoiceRecordBean bean = new VoiceRecordBean();
                            bean.msg = recordSavedMsg;
                            bean.voicePath = voicePath;
                            final String states = gson.toJson(bean);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JsBridge.callJavascript(webView, successCallback, states, passField);
                                }
                            });

                            if (voiceLevelTask != null) {
                                uiHandler.removeCallbacks(voiceLevelTask);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The path has already gone to the page by this point; a recording under
                        // one second only resets the state to idle and shows a toast.
                        if (recordSeconds < 1) {
                            recordState = stateIdle;
                            showToast("录音时间太短，请重新录音");
                            return;
                        }
                        Log.i(LOG_TAG, "录音时间：" + (int) recordSeconds);
                        Log.i(LOG_TAG, "文件路径：" + getRecordFilePath());
                    }
                    break;
                case 3:
                    // 开始录音时间返回音量大小
                    final String volume = String.valueOf(voiceValue);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JsBridge.showVolume2(webView, volume);
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Measures baseView, inherited from the base activity, with UNSPECIFIED width and height so
     * its height is what its content asks for, not what the screen allows.
     */
    private void measureViewHeight() {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int expandSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        baseView.measure(width, expandSpec);
        measuredHeight = baseView.getMeasuredHeight();
    }

    /***
     * 开始录音
     */
    @Override
    public void start(final String params) {
        // Reads path, name, time limit and callback from the request. The path is taken only when
        // both filePath and fileName are present; otherwise the recorder gets a null name. If a
        // recording is already running, only the limit and callback fields change. A start failure
        // is printed and the sampling thread is started anyway.
        VoiceRecordBean bean = gson.fromJson(params, VoiceRecordBean.class);

        VoiceRecordParams voiceRecordParams = bean.getParam();

        String voiceRecordFileName = null;
        if (voiceRecordParams.getFilePath() == null | voiceRecordParams.getFileName() == null) {
            voiceRecordFileName = null;
        } else {
            recordFilePath = voiceRecordParams.getFilePath();
            recordFileName = voiceRecordParams.getFileName();
            voiceRecordFileName = recordFilePath + recordFileName;
        }

        maxRecordSeconds = voiceRecordParams.getTime();

        successCallback = bean.getSuccessCb();
        passField = bean.getPassField();

        if (recordState != stateRecording) {
            voiceRecorder = new AudioRecorder(voiceRecordFileName);
            recordState = stateRecording;
            try {
                voiceRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            startRecordThread();
        }
    }

    /**
     * 停止录音
     */
    @Override
    public void stop(String params) {
        // Overwrites the path fields from this request before building the reply, so the reported
        // path comes from the stop parameters: filePath "/rec/" with fileName "v1" reports root +
        // "/rec/v1.aac". When nothing is recording, no reply is sent.
        VoiceRecordParams bean = gson.fromJson(params, VoiceRecordBean.class).getParam();
        recordFilePath = bean.getFilePath();
        recordFileName = bean.getFileName();
        if (recordState == stateRecording) {
            recordState = stateStopped;
            try {
                voiceRecorder.stop();
                voiceValue = 0.0;
            } catch (IOException e) {
                e.printStackTrace();
            }

            String voicePath = getRecordFilePath();
            VoiceRecordBean voiceRecordBean = new VoiceRecordBean();
            voiceRecordBean.msg = recordSavedMsg;
            voiceRecordBean.voicePath = voicePath;
            final String states = gson.toJson(voiceRecordBean);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsBridge.callJavascript(webView, successCallback, states, passField);
                }
            });

            Log.i(LOG_TAG, "文件路径：" + getRecordFilePath());

        }

        if (voiceLevelTask != null) {
            uiHandler.removeCallbacks(voiceLevelTask);
        }

    }

    /**
     * Runs on recordThread. Every 200 ms it adds 0.2 s and posts message 3 with the current
     * amplitude. Once recordSeconds reaches a nonzero maxRecordSeconds it posts message 2 on each
     * pass, without sleeping, until the handler moves recordState off stateRecording. With a limit
     * of 10, message 2 starts after about 50 ticks.
     */
    private Runnable voiceLevelTask = new Runnable() {
        @Override
        public void run() {
            recordSeconds = 0;
            while (recordState == stateRecording) {
                if (recordSeconds >= maxRecordSeconds && maxRecordSeconds != 0) {
                    uiHandler.sendEmptyMessage(2);
                } else {
                    try {
                        Thread.sleep(200);
                        recordSeconds += 0.2;
                        // State is checked again after the sleep because another thread may have
                        // stopped the recorder meanwhile.
                        if (recordState == stateRecording) {
                            voiceValue = voiceRecorder.getAmplitude();
                            Log.i(LOG_TAG, "voiceValue：" + voiceValue);
                            uiHandler.sendEmptyMessage(3);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * A new thread starts for every recording; recordThread keeps only the latest one for
     * onDestroy to interrupt.
     */
    private void startRecordThread() {
        recordThread = new Thread(voiceLevelTask);
        recordThread.start();
    }

    /**
     * Joins recordFilePath and recordFileName under external storage and adds ".aac", so "/rec/"
     * plus "v1" gives root/rec/v1.aac.
     */
    private String getRecordFilePath() {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), recordFilePath + recordFileName
                + ".aac");
        return file.getAbsolutePath();
    }

    /***
     * 播放声音
     */
    @Override
    public void play(String params) {

        // Plays the path given by the page; a missing file is only logged and the player is still
        // given the path. Callback and passField go into the shared fields, so completion replies
        // with a VoicePlayBean of type 2 to whatever callback is stored at that moment.
        VoicePlayBean bean = gson.fromJson(params, VoicePlayBean.class);
        VoicePlayParamsBean paramsBean = bean.getParams();
        successCallback = bean.getSuccessCb();

        passField = bean.getPassField();

        String mSaveFilePath = paramsBean.getPath();
        File mSavedFile = new File(mSaveFilePath);
        if (!mSavedFile.exists()) {
            Log.i(LOG_TAG, "音频文件不存在");
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mSaveFilePath);
            mediaPlayer.prepare();// 缓冲
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
                VoicePlayBean voiceRatingBean = new VoicePlayBean();
                voiceRatingBean.type = 2;
                final String states = gson.toJson(voiceRatingBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsBridge.callJavascript(webView, successCallback, states, passField);
                    }
                });
            }
        });

    }

    /***
     * 停止
     */
    @Override
    public void stop(VoicePlayParamsBean params) {
        // Releases the player without any reply to the page.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    // 上传
    @Override
    public void UpLoadImg(UpLoadImgBean bean) {
        // Posts the file at the bean's url together with the bean's name, path, resource,
        // transcode and user fields, the app version code, uid, a time stamp and the buildSign
        // signature. The request is tagged 14 and queued on the shared queue. Server response or
        // error text goes to the bean's own callbacks, not the shared fields.
        File file = new File(bean.getUrl());// sd卡值为filename的文件

        if (file != null) {

            FileUploadStringRequest filerequest1 = new FileUploadStringRequest(UrlHolder.getUploadUrl(),
                    new Listener() {

                        @Override
                        public void onSuccess(Object response) {
                            uploadSuccess((String) response);
                        }

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onError(NetroidError error) {
                            JsBridge.callJavascript(webView, bean.getErrorCb(), error.toString(), bean.getPassField());
                        }

                        public void uploadSuccess(String response) {
                            JsBridge.callJavascript(webView, bean.getSuccessCb(), response.toString(),
                                    bean.getPassField());
                        }

                    });
            String prefix = file.getName();
            filerequest1.addFile("file", file, ContentType.DEFAULT_BINARY, prefix);
            filerequest1.addPostPara("fileName", bean.getFileName());
            filerequest1.addPostPara("filePath", bean.getFilePath());
            filerequest1.addPostPara("uid", userInfo.getUserId());
            filerequest1.addPostPara("appId", "YOUR_APP_ID");
            filerequest1.addPostPara("resourceId", bean.getResourceId());
            filerequest1.addPostPara("isTransCode", bean.getIsTransCode());
            filerequest1.addPostPara("transType", bean.getTransType());
            filerequest1.addPostPara("userType", bean.getUserType());
            filerequest1.addPostPara("serviceType", bean.getServiceType());

            int versionCode = 0;
            versionCode = AppUtils.getVersionCode(getApplicationContext());

            filerequest1.addPostPara("version", String.valueOf(versionCode));
            String time = DateUtil.getCurrTimeStamp();
            filerequest1.addPostPara("time", time);
            String sign = buildSign(userInfo.getUserId(), bean.getFilePath(), time);
            filerequest1.addPostPara("sign", sign);

            filerequest1.setTag(14);
            RequestManager.getInstance().getQueue().add(filerequest1);

        }
    }

    /**
     * Joins filePath, time and uid in that fixed order, each followed by "&", and hashes the
     * result with Md5Helper: "/hw/", "T1", "u1" become "filePath=/hw/&time=T1&uid=u1&" before
     * hashing. Field order and the trailing "&" are part of the input and change the hash.
     */
    private String buildSign(String userId, String filepath, String time) {
        StringBuffer sb = new StringBuffer();
        sb.append("filePath").append("=").append(filepath).append("&");
        sb.append("time").append("=").append(time).append("&");
        sb.append("uid").append("=").append(userId).append("&");
        String result = Md5Helper.encode(sb.toString());
        return result;
    }

    /**
     * Full output path of the current video request, read by onActivityResult for request code
     * 204.
     */
    private String videoPath;

    /**
     * 录制视频
     * */
    @Override
    public void videoRecord(String params) {

        // Builds the output path as storage root + filePath and stores the limits. When the first
        // cpuinfo value equals one specific ARMv7 string, recording goes to VideoRecordActivity
        // with the path and the duration as a string. On any other device the system capture
        // intent gets quality, a size limit converted from megabytes to bytes (5 gives 5242880), a
        // duration in seconds and the output file URI. Both routes return under request code 204.
        VideoRecordBeans videoRecordBeans = gson.fromJson(params, VideoRecordBeans.class);
        successCallback = videoRecordBeans.getSuccessCb();
        passField = videoRecordBeans.getPassField();

        String videoRecordPath = Environment.getExternalStorageDirectory().getPath()
                + videoRecordBeans.getFilePath();

        videoPath = videoRecordPath;
        videoSizeLimit = videoRecordBeans.getVideoSize();
        videoDurationLimit = videoRecordBeans.getVideoDuration();
        videoQuality = videoRecordBeans.getVideoQualty();

        if (getCpuArchitecture().toString().trim().equalsIgnoreCase("ARMv7 Processor rev 3 (v7l)")) {
            Intent intent = new Intent();
            // 指定视频路径
            intent.putExtra("videoPath", videoPath);
            // 单位是秒
            intent.putExtra("videoDuration", String.valueOf(videoDurationLimit));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(this, VideoRecordActivity.class);
            startActivityForResult(intent, 204);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
            if (videoSizeLimit != 0) {
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,
                        1024 * 1024 * videoSizeLimit);
            }
            if (videoDurationLimit != 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDurationLimit);
            }
            // The output file is prepared before its URI is handed to the capture app.
            FileUtils3.prepareFile(videoPath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoPath)));
            startActivityForResult(intent, 204);
        }

    }

    /**
     * Reads the first line of /proc/cpuinfo and returns the text after its first colon and
     * following whitespace, so "Processor\t: ARMv7 ..." yields "ARMv7 ..."; a read failure returns
     * null.
     */
    public static String getCpuArchitecture() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 播放音视频
     * @param params
     */
    @Override
    public void play(MediaPlayBean params) {
        // Keeps the request for the stop reply, then launches MediaPlayerActivity with the bean as
        // a Parcelable in a nested Bundle; key "MediaPlayBean" names both the Bundle extra and the
        // entry inside it. The return comes as request code 203, which sends the ended reply.
        mediaPlayBean = params;
        Intent intent = new Intent(EduNewActivity.this, MediaPlayerActivity.class);
        Bundle mPlayerBundle = new Bundle();
        mPlayerBundle.putParcelable("MediaPlayBean", params);
        intent.putExtra("MediaPlayBean", mPlayerBundle);
        startActivityForResult(intent, 203);
    }

    /**
     * Ignores its argument and replies to the stored mediaPlayBean's callbacks with an "ended"
     * state and two "0" fields, relayed through runOnUiThread.
     */
    @Override
    public void stop(MediaPlayBean params) {
        MediaPlayEndedBean endeds = new MediaPlayEndedBean("ended", "0", "0");
        final String state = gson.toJson(endeds);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsBridge.callJavascript(webView, mediaPlayBean.getSuccessCb(), state, mediaPlayBean.getPassField());

            }
        });
    }

    /**
     * Releases the shared voice player with no reply.
     */
    @Override
    public void VoiceStop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Download listener carrying the target path, output type, callback and passField of one
     * file-content request; success passes through to onFileReady, and errors are logged after the
     * base handler runs.
     */
    public class DownloadListener extends Listener<Void> {
        private String filePath;
        String successCallback;
        int outputType;
        String passField;

        @Override
        public void onSuccess(Void response) {
            onFileReady(response);
        }

        public DownloadListener(String filePath, int outputType, String successCallback, String passField) {
            this.filePath = filePath;
            this.successCallback = successCallback;
            this.outputType = outputType;
            this.passField = passField;
        }

        public void onFileReady(Void response) {
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            Log.d(LOG_TAG, "网络下载失败");
        }
    }
}
