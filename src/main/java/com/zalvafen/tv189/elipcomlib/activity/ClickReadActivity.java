/*
 * Hosts an HTML5 click-reading and homework page in an EduWebView and answers the page's native
 * requests. Pages load from a ".readbook" folder on external storage, and a JsInvokeJavaInterface
 * is exposed to scripts as "phoneApi". That interface hands each request to one of this activity's
 * listener methods, and the result goes back through JsBridge to the success or error callback
 * named in the request, together with its passField. Photos, video, audio recording and playback,
 * file reads, writes and uploads, payment and goods activation all follow this path. Results from
 * launched activities come back in onActivityResult, keyed by request code. Recording state is
 * static and is polled by a background thread that posts messages to the shared handler.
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
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zalvafen.tv189.elipcomlib.beans.BuyGoodsBeans;
import com.zalvafen.tv189.elipcomlib.beans.GetFileContentBeans;
import com.zalvafen.tv189.elipcomlib.beans.GetFileIsExistBeans;
import com.zalvafen.tv189.elipcomlib.beans.H5AlipayBean;
import com.zalvafen.tv189.elipcomlib.beans.IsLateBean;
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
import com.zalvafen.tv189.elipcomlib.config.AppConfig;
import com.zalvafen.tv189.elipcomlib.pay.PayThread;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.StatusCallback;
import com.zalvafen.tv189.elipcomlib.e.resource.ResourceApi;
import com.zalvafen.tv189.elipcomlib.request.misc.TextApi;
import com.zalvafen.tv189.elipcomlib.utils.AppUtils;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.ImageSaver;
import com.zalvafen.tv189.elipcomlib.utils.NetworkUtils;
import com.zalvafen.tv189.elipcomlib.utils.PhotoPicker;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elipcomlib.views.VideoFullscreenChromeClient;
import com.zalvafen.tv189.elippadtm.utils.JsRequestHandler;
import com.zalvafen.tv189.elipteacher.view.EduWebView;
import com.zalvafen.tv189.interfaces.JsBridge;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.request.FileUploadStringRequest;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.ilip.entity.GoodResource;
import com.tv189.edu.util.ConvertUtils;
import com.tv189.edu.util.DateUtil;
import com.tv189.edu.util.Md5Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Html5 框架 可点读提交作业界面
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class ClickReadActivity extends BaseActivity implements
		JsInvokeJavaInterface.JsUploadImgListener,
		JsInvokeJavaInterface.MediaPlayListener,
		JsInvokeJavaInterface.VoicePlayListener,
		JsInvokeJavaInterface.IsLateListener,
		JsInvokeJavaInterface.VideoRecordListener,
		JsInvokeJavaInterface.VoiceRecordListener,
		JsInvokeJavaInterface.JsPayListener,
		JsInvokeJavaInterface.BuyGoodsListener,
		JsInvokeJavaInterface.VoiceStopListener,
		JsInvokeJavaInterface.JsSetFileContentListener {

	// Log tag shared by every log call in this activity, including the anonymous listeners and the
	// handler.
	public static final String TAG = ClickReadActivity.class.getSimpleName();

	private EduWebView webView;
	// Weak handle to the same web view; loadGoodsPage checks it before loading so that a late
	// network reply does nothing once it has been cleared.
	private WeakReference<EduWebView> webViewRef;
	private LinearLayout loadingLayout;
	private File photoFile = null;
	private ImageSaver imageSaver;
	private PhotoPicker photoPicker;

	private Gson gson = new Gson();

	// Callback name and passField of the most recent photo, voice or video request. Each new
	// request of those kinds overwrites them, so a result always goes to whichever request came
	// last.
	private String successCallback, passField;
	// Limits from the latest video request. Size is multiplied into bytes as megabytes, and
	// duration is passed on as is; zero means no limit is set on the capture intent.
	public int videoSize = 0;
	public int videoDuration = 0;
	public int videoQuality = 0;
	private MediaPlayer mediaPlayer;
	private UserInfoBean userInfo;
	private FragmentManager fragmentManager;
	private MediaPlayBean mediaPlayBean;
	private String pageType;
	private String bookId;

	// Cached result of getOnlineType. It keeps its old value when the network is mobile but not
	// 4G.
	private String onlineType = "";
	private boolean networkConnected = false;
	private boolean mobileNetwork = false;
	private boolean network4G = false;
	private boolean wifiNetwork = false;

	// Recording state is static, so it is shared by every instance of this activity and by the
	// timer thread that reads it.
	private AudioRecorder audioRecorder; // 录音对象
	private Thread recordThread;
	// Seconds recorded so far. recordRunnable adds 0.2 after each 200 ms sleep.
	private static float recordTime = 0;
	private static double volume = 0.0;
	// The three values recordState moves between: idle, recording and stopped.
	private static int stateIdle = 0;
	private static int stateRecording = 1;
	private static int stateStopped = 2;
	private static int recordState = 0;
	// Recording limit in seconds, taken from the start request; 0 means the timer never stops the
	// recording by itself.
	private static int maxRecordTime;
	private static String recordFilePath;
	private static String recordFileName;
	private static int defaultVideoQuality = 1;
	private static String transCodeFlag = "1";
	private static String recordSavedMsg = "录音文件保存成功";
	// Runs one download at a time on the shared request queue. downloadController is the handle to
	// the most recent download, which finish() pauses.
	private FileDownloader fileDownloader;
	private FileDownloader.DownloadController downloadController;
	private JsInvokeJavaInterface jsInterface;
	private TextApi textApi;
	private String videoPath;
	private String uploadFilePath;
	// For system camera capture, tempVideoFile is the raw "000.mp4" output and videoFile is the
	// transcoded target; onActivityResult uses videoFile being null to tell the in-app recorder
	// path apart.
	private File tempVideoFile;
	private File videoFile;
	private ConvertUtils convertUtils;
	// JSON prepared in onActivityResult and sent only after transcoding finishes (handler case 4)
	// or straight away when no transcoding is needed.
	private String videoResultJson;
	private ResourceApi resourceApi;
	private List<Book> goodsBooks;

	// Network flags and the user info are read once here, before initWebView and loadPage, because
	// getOnlineType and the upload methods depend on them. The activity assumes it was started
	// with extras, since bundle.getString is called without a null check.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_homework);
		networkConnected = NetworkUtils.isNetworkConnected(this);
		mobileNetwork = NetworkUtils.isMobileNetwork(this);
		network4G = NetworkUtils.is4GNetwork(this);
		wifiNetwork = NetworkUtils.isWifiNetwork(this);
		Log.i(TAG, "onCreate");
		textApi = new TextApi();
		resourceApi = new ResourceApi();
		userInfo = TMInfoClient.newInstance(this).getUserInfo();
		fileDownloader = new FileDownloader(RequestManager.getInstance().getQueue(), 1);
		Bundle bundle = getIntent().getExtras();
		bookId = bundle.getString("bookId");
		pageType = bundle.getString("type");
		initWebView();
		loadPage();
		imageSaver = new ImageSaver();
		photoPicker = new PhotoPicker(this);
		fragmentManager = getSupportFragmentManager();
		webViewRef = new WeakReference<EduWebView>(webView);
	}

	// Builds the "ol" URL parameter from the flags captured in onCreate. Connected on mobile 4G
	// gives "4", connected on WiFi gives "w", and no connection gives "0". Connected on mobile
	// without 4G leaves onlineType unchanged, which is "" on the first call.
	private String getOnlineType() {
		if (networkConnected) {
			if (mobileNetwork) {
				if (network4G) {
					onlineType = "4".trim();
				}
			} else {
				if (wifiNetwork) {
					onlineType = "w";
				}
			}
		} else {
			onlineType = "0".trim();
		}
		return onlineType;
	}

	// Turns on JavaScript and database storage and turns off file-URL cross access. It then
	// appends the app name to the user agent, wires every listener into one JsInvokeJavaInterface,
	// registers it as "phoneApi" and sets the WebView clients.
	private void initWebView() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.homework_rl);
		webView = (EduWebView) findViewById(R.id.eduWebView);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_bg);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		WebSettings settings = webView.getSettings();
		settings.setUserAgentString(settings.getUserAgentString()
				+ getString(R.string.app_name));

		// The interface receives this activity's handler, so messages it posts are handled by the
		// switch in the handler field (for example case 1 for uploads).
		jsInterface = new JsInvokeJavaInterface(this, handler);
		jsInterface.setJsInvokeListener(new JsRequestHandler(webView));
		jsInterface.setJsPayListener(this);
		jsInterface.setJsUploadImgListener(this);
		jsInterface.setMediaPlayListener(this);
		jsInterface.setVoicePlayListener(this);
		jsInterface.setIsLateListener(this);
		jsInterface.setVideoRecordListener(this);
		jsInterface.setVoiceRecordListener(this);
		jsInterface.setVoiceStopListener(this);
		jsInterface.setBuyGoodsListener(this);
		jsInterface.setJsSetFileContentListener(this);
		// Voice rating results are passed to the page on the UI thread, with the url as the
		// payload.
		jsInterface.setVoliceRatingListener(new JsInvokeJavaInterface.VoliceRatingListener() {

			@Override
			public void voliceRatingResult(final String url,
					final String successCb, final String passField) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsBridge.callJavascript(webView, successCb, url, passField);
						Log.i(TAG, "==result==" + url);
					}
				});

			}
		});

		jsInterface.setPlayAudioListener(new JsInvokeJavaInterface.PlayAudioListener() {

			// Plays a rated voice clip. It first looks for the local file at voiceDir + voiceUrl +
			// "/" + voiceUrl + the wav suffix. If that file is missing, it streams from the
			// download URL + voiceUrl1 + voiceUrl + the wav suffix. When playback completes, a
			// bean of type 2 goes to the page.
			@Override
			public void playAudioResult(String voiceUrl, String voiceUrl1,
					final String successCb, final String passField) {
				String urlFile = VoiceRatingBean.getVoiceDir() + voiceUrl + "/"
						+ voiceUrl + VoiceRatingBean.getVoicewav();
				Log.i(TAG, "mSaveFilePath: " + urlFile);

				File file = new File(urlFile);
				if (!file.exists()) {
					urlFile = UrlHolder.getDownloadUrl() + voiceUrl1
							+ voiceUrl + VoiceRatingBean.getVoicewav();
					Log.i(TAG, "下载音频文件urlFile=" + urlFile);
				}

				// Any earlier player is released before a new one is created, so only one clip
				// plays at a time.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(urlFile);
					// prepare() is synchronous, so a remote source blocks this call until it is
					// buffered. Failures are only printed, and the completion listener is still
					// attached.
					mediaPlayer.prepare();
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
					public void onCompletion(MediaPlayer player) {
						player.reset();
						player.release();

						VoiceRatingBean bean = new VoiceRatingBean();

						final String successCallbackName = successCb;
						final String passFieldValue = passField;
						bean.setType(2);
						final String json = gson.toJson(bean);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								JsBridge.callJavascript(webView,
										successCallbackName, json,
										passFieldValue);
							}
						});
					}
				});
			}
		});
		// Both picker paths save the callback first; the picture comes back later through
		// onActivityResult, where codes 200 and 201 are handed to photoPicker.
		jsInterface.setTakePictureListener(new JsInvokeJavaInterface.TakePictureListener() {
			@Override
			public void takeGallery(String json) {
				TakePictureBean bean = gson.fromJson(json, TakePictureBean.class);
				successCallback = bean.getSuccessCb();
				passField = bean.getPassField();
				photoPicker.openGallery();
			}

			@Override
			public void takeCamera(String json) {
				TakePictureBean bean = gson.fromJson(json, TakePictureBean.class);
				successCallback = bean.getSuccessCb();
				passField = bean.getPassField();
				photoPicker.openCamera();
			}
		});
		initFileExistListener(jsInterface);
		initFileContentListener(jsInterface);
		// Scripts on the page reach every listener above under the global name "phoneApi".
		webView.addJavascriptInterface(jsInterface, "phoneApi");
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// This chrome client is replaced by the subclass that initWebViewClient sets right after.
		webView.setWebChromeClient(new VideoFullscreenChromeClient(this, webView, view));

		initWebViewClient();
	}

	// Answers an existence query for the path given in the request params. The path is checked as
	// given, with no storage root prepended. code is always 0; info is "1" when the file exists
	// and "2" when it does not, or when the params are empty and filePath stays null.
	public void initFileExistListener(final JsInvokeJavaInterface jsInvoke) {

		jsInvoke.setFileExistListener(new JsInvokeJavaInterface.FileExistListener() {

			@Override
			public void fileIsExist(String json) {
				Log.i(TAG, "===json===" + json);
				GetFileIsExistBeans getFileExistBeans = gson.fromJson(json,
						GetFileIsExistBeans.class);

				String filePath = null;
				if (!TextUtils.isEmpty(getFileExistBeans.getParams())) {
					filePath = getFileExistBeans.getParams().toString().trim();
				}
				final String successCallback = getFileExistBeans
						.getSuccessCb();
				final String passField = getFileExistBeans.getPassField();
				final String errorCallback = getFileExistBeans.getErrorCb();
				GetFileContentBeans getFileIsExistInfoBeans = new GetFileContentBeans();
				getFileIsExistInfoBeans.code = 0;
				if (FileUtils3.fileExists(filePath)) {
					getFileIsExistInfoBeans.info = "1";
				} else {
					getFileIsExistInfoBeans.info = "2";
				}
				final String callbackJson = gson
						.toJson(getFileIsExistInfoBeans);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsBridge.callJavascript(webView, successCallback,
								callbackJson, passField);
					}
				});
			}
		});

	}

	// Reads a file, or checks that it exists, under the external storage root. The work runs on a
	// new thread and the reply is posted back on the UI thread. type 0 asks for the content, and
	// any other type asks only for existence. outputType 1 sends the reply with
	// callJavascriptWithMode mode 1, and other values use the plain callJavascript.
	public void initFileContentListener(final JsInvokeJavaInterface jsInvoke) {

		jsInvoke.setFileContentListener(new JsInvokeJavaInterface.GetFileContentListener() {

			@Override
			public void getFileContent(String json, final int type) {
				Log.i(TAG, "===json===" + json);
				Log.i(TAG, "===type===" + type);
				GetFileContentBeans getFileContentBeans = gson.fromJson(json,
						GetFileContentBeans.class);
				String filePathParams = null;
				if (!TextUtils.isEmpty(getFileContentBeans.getFilePath())) {
					filePathParams = getFileContentBeans.getFilePath();
				}
				final String fileParams = filePathParams;
				// The request path is appended directly to the storage root, so it must start with
				// "/". If the request has no path, the literal "null" is appended.
				final String filePath = Environment
						.getExternalStorageDirectory().getPath() + filePathParams;

				Log.i(TAG, "===filePath===" + filePath);
				// needOnline defaults to "0"; only "1" lets a missing file be fetched from the
				// server.
				String needOnlineTag = "0";
				if (getFileContentBeans.getNeedOnline() != null) {
					needOnlineTag = getFileContentBeans.getNeedOnline();
				}
				final String needOnlineTags = needOnlineTag;
				final String success = getFileContentBeans.getSuccessCb();
				final String passField = getFileContentBeans.getPassField();
				// 开始时间
				String timestart = DateUtils.getInstance()
						.getCurrentDateTime();
				final int outputType = getFileContentBeans.getOutputType();
				Log.i(TAG, "===start===" + timestart);
				// The file work runs off the UI thread; each branch below builds callbackJson and
				// then posts the JavaScript call back with runOnUiThread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (FileUtils3.fileExists(filePath)) {
							final String callbackJson;
							if (type == 0) {
								StringBuilder str = FileUtils3.readFile(filePath,
										"UTF-8");
								GetFileContentBeans getFileContentInfoBeans = new GetFileContentBeans();
								getFileContentInfoBeans.code = 0;
								getFileContentInfoBeans.info = str.toString();
								callbackJson = gson.toJson(getFileContentInfoBeans);
							} else {
								GetFileContentBeans getFileIsExistInfoBeans = new GetFileContentBeans();
								getFileIsExistInfoBeans.code = 0;
								getFileIsExistInfoBeans.info = "1";
								callbackJson = gson.toJson(getFileIsExistInfoBeans);
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (outputType == 1) {
										JsBridge.callJavascriptWithMode(webView,
												success, callbackJson,
												passField, 1);
									} else {
										JsBridge.callJavascript(webView, success,
												callbackJson, passField);
									}
									Log.i(TAG, "===callbackFinish===");
								}
							});
						} else {
							// With needOnline "1", a missing file is fetched from the resource
							// host's "upload/" folder. Example: filePath "/a/b.json" gives resHost
							// + "upload/a/b.json", after the leading slash is stripped so it is
							// not doubled.
							if ((needOnlineTags != null)
									& needOnlineTags.equals("1")) {
								// 云盘形式
								Log.d(TAG,
										"===================fileParams============="
												+ fileParams.toString());

								String mFilePath = ElipRequestUrlBuilder
										.getInstance().getResHost() + "upload/";
								String fileLoadUrl;
								if (fileParams
										.subSequence(0, 1).equals("/")) {
									fileLoadUrl = mFilePath
											+ fileParams.substring(1);
								} else {
									fileLoadUrl = mFilePath
											+ fileParams;
								}

								// The loaded text goes to the success callback. A server error is
								// also sent to the success callback, not an error callback, with
								// code -1 and a message prefixed "服务端错误:" ("server error").
								textApi.loadText(fileLoadUrl,
										new ResponseCallback<String>() {

											@Override
											public void onError(
													com.tv189.edu.netroid.ilip.request.Response response) {
												Log.d(TAG, "onErrorresponse="
														+ response);

												String msg = "";

												if (response != null) {
													msg = "服务端错误:"
															+ response.getMsg();
												}

												GetFileContentBeans getFileContentInfoBeans = new GetFileContentBeans();
												getFileContentInfoBeans.code = -1;
												getFileContentInfoBeans.info = msg;
												final String callbackJson = gson
														.toJson(getFileContentInfoBeans);

												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (outputType == 1) {
															JsBridge.callJavascriptWithMode(
																	webView, success,
																	callbackJson,
																	passField,
																	1);
														} else {
															JsBridge.callJavascript(
																	webView, success,
																	callbackJson,
																	passField);
														}
													}
												});

											}

											@Override
											public void onSuccess(String info) {

												Gson gson = new Gson();

												GetFileContentBeans getFileContentInfoBeans = new GetFileContentBeans();
												getFileContentInfoBeans.code = 0;
												getFileContentInfoBeans.info = info;

												final String callbackJson = gson
														.toJson(getFileContentInfoBeans);

												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (outputType == 1) {
															JsBridge.callJavascriptWithMode(
																	webView, success,
																	callbackJson,
																	passField,
																	1);
														} else {
															JsBridge.callJavascript(
																	webView, success,
																	callbackJson,
																	passField);
														}
													}
												});
											}
										});

								Log.d(TAG, "##fileLoadUrl" + fileLoadUrl);

								final String loadUrl = fileLoadUrl;
								// Besides loadText, the same URL is downloaded to the local path,
								// so a later request for this file finds it on disk.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										downloadFile(filePath, loadUrl,
												outputType, success, passField);
									}
								});

							} else {
								// Offline miss: code -1 in both cases. A content request gets the
								// message "查询本地文件失败" (querying the local file failed), while an
								// existence request also gets info "2" and "文件不存在" (file does not
								// exist).
								final String callbackJson;
								if (type == 0) {
									GetFileContentBeans getFileContentInfoBeans = new GetFileContentBeans();
									getFileContentInfoBeans.code = -1;
									getFileContentInfoBeans.msg = "查询本地文件失败";
									callbackJson = gson
											.toJson(getFileContentInfoBeans);
								} else {
									GetFileContentBeans getFileIsExistInfoBeans = new GetFileContentBeans();
									getFileIsExistInfoBeans.code = -1;
									getFileIsExistInfoBeans.msg = "文件不存在";
									getFileIsExistInfoBeans.info = "2";
									callbackJson = gson
											.toJson(getFileIsExistInfoBeans);
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (outputType == 1) {
											JsBridge.callJavascriptWithMode(webView,
													success, callbackJson,
													passField, 1);
										} else {
											JsBridge.callJavascript(webView, success,
													callbackJson, passField);
										}
									}
								});
							}
						}

					}
				}).start();

				// Logged right after the worker thread starts, so the start and end times measure
				// only the dispatch, not the file work.
				String timeend = DateUtils.getInstance().getCurrentDateTime();

				Log.i(TAG, "===end===" + timeend);

			}
		});
	}

	// Carries the target path, output mode, callback and passField with a download. A download
	// error is only logged.
	public class FileDownloadListener extends Listener<Void> {
		private String filePath;
		String successCallback;
		String passField;
		int outputType;

		public FileDownloadListener(String mfilePath, int mOutputType,
				String mSuccessCallback, String mPassField) {
			filePath = mfilePath;
			successCallback = mSuccessCallback;
			outputType = mOutputType;
			passField = mPassField;
		}

		@Override
		public void onSuccess(Void response) {
			handleResult(response);
		}

		public void handleResult(Void response) {

		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			Log.d(TAG, "网络下载失败");
		}

	}

	// Splitting on the regex "[^/]*$" cuts off the trailing file name and keeps the directory with
	// its slash. For example, "/sdcard/a/b.txt" gives mSave[0] = "/sdcard/a/", which is created if
	// it is missing. An existing download for the same path and URL is resumed instead of being
	// added again.
	private void downloadFile(String fullfilePath, String url, int outputType,
			String successCallback, String passField) {
		try {
			String[] mSave = Pattern.compile("[^/]*$").split(fullfilePath);
			Log.d(TAG, "mDir==" + mSave[0] + "name==" + fullfilePath.substring(mSave[0].length()));
			String mfilePath = mSave[0];
			File dir = new File(mfilePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			downloadController = fileDownloader.get(fullfilePath, url);
			if (downloadController == null) {
				downloadController = fileDownloader.add(fullfilePath, url, new FileDownloadListener(
						fullfilePath, outputType, successCallback, passField));
			} else {
				downloadController.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Writes the request's text to the storage root + filePath + fileName. filePath and fileName
	// are joined with no separator, so filePath should end with "/", for example "/notes/" +
	// "a.json". Nothing happens unless both keys are present. The file is uploaded only when
	// needUpload is exactly "0".
	@Override
	public void setJsFileContent(String json) {
		SaveResultBundleBean	bundle = gson.fromJson(json,
				SaveResultBundleBean.class);
		String text = bundle.getText();
		
		String	filePath = null;
		String 	fileName = null;
		
		
		// The params are cast to HashMap, so the bean must deserialise them as one, or this cast
		// throws.
		HashMap<String,String> map = (HashMap<String, String>) bundle.getParams();
		if((map.get("filePath")!=null) && map.get("fileName")!=null)
		{
			filePath = map.get("filePath");
			fileName =map.get("fileName");
			
			
			String   saveFilePath = Environment.getExternalStorageDirectory().getPath()+filePath+fileName;
			String   needUpload = map.get("needUpload");	
		
			FileUtils3.createFile(saveFilePath);
			if(FileUtils3.writeFile(saveFilePath, text))
			{
				
			}
			// 开始上传
			if((needUpload != null) && needUpload.equals("0"))
			{
				File ufile = new File(saveFilePath);
				if(!ufile.exists())
				{
					return;
				}
				if(ufile!=null)
				{
					String mPath = UrlHolder.getUploadUrl();
					FileUploadStringRequest request = new FileUploadStringRequest(
								mPath,
								new Listener<String>()
								{
									@Override
									public void onSuccess(String response) {
										handleResponse(response);
									}

									public void handleResponse(String response)
									{
										JsBridge.callJavascript(webView, bundle.getSuccessCb(), response.toString(), bundle.getPassField());
										
									}
									@Override
									public void onPreExecute() {
										
									}

									@Override
									public void onError(NetroidError error) {
										
										JsBridge.callJavascript(webView, bundle.getErrorCb(), error.toString(), bundle.getPassField());
									}
									
								});
					
					
					// The multipart upload sends the file, user id, path, name, isTransCode "2"
					// and a timestamp. It is signed by signParams over the same filePath and time,
					// and tagged 24 on the shared queue.
					request.addFile("file", ufile, ContentType.DEFAULT_BINARY, ufile.getName());
					
					request.addPostPara("uid", userInfo.getUserId());
					request.addPostPara("filePath", map.get("filePath"));
					request.addPostPara("fileName", map.get("fileName"));
					request.addPostPara("appId", "YOUR_APP_ID");
					request.addPostPara("isTransCode", "2");
					String time =DateUtil.getCurrTimeStamp();
					request.addPostPara("time", time);
					request.addPostPara(
							"sign",
							signParams(userInfo.getUserId(),
									map.get("filePath"),
									time));
					request.setTag(24);
					RequestManager.getInstance().getQueue().add(request);
					
				}
				
			}
			Log.d(TAG, "setFileContent end ！！");
		}
	}

	// Shows loading dialog 1 while a page loads and removes it when loading finishes; it is
	// skipped when the activity is finishing or destroyed, so no dialog is shown for a dead
	// window.
	private void initWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!isFinishing() && !isDestroyed()) {
					showDialog(1);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeDialog(1);
			}

		});

		// When progress reaches 100 the web view is shown, and the loading layout is hidden 400 ms
		// later, so the page has a moment to paint before the cover disappears.
		webView.setWebChromeClient(new VideoFullscreenChromeClient(this, webView,
				(RelativeLayout) findViewById(R.id.homework_rl)) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress >= 100) {
					view.setVisibility(View.VISIBLE);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);
						}
					}, 400);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		// Each pause is reported to the page through JsBridge.pageEnd2.
		JsBridge.pageEnd2(webView);
	}

	// Extras read by loadPage; unitIds is later written into page URLs with Arrays.toString.
	private String startUrl;
	private String extraBookId;
	private String unitId;

	private int[] unitIds;
	// Main-thread dispatcher. what 1 uploads a file described by the message's data bundle through
	// AppUtils.uploadFile. what 2 stops recording when the time limit is hit, what 3 pushes the
	// current volume to the page, and what 4 polls video transcoding.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();

				String fileName = data.getString("fileName");
				String filePath = data.getString("filePath");
				String isTransCode = data.getString("isTransCode");
				String resourceId = data.getString("resourceId");
				String transType = data.getString("transType");
				String userType = data.getString("userType");
				String serviceType = data.getString("serviceType");
				AppUtils.uploadFile(filePath, fileName, isTransCode, resourceId,
						transType, userType, serviceType,
						getApplicationContext());
				break;
			// Sent by recordRunnable when maxRecordTime is reached. It stops the recorder and
			// reports the saved .aac path to the page. A recording shorter than one second then
			// resets the state to idle and shows a "too short" toast, after the success callback
			// has already been sent.
			case 2:
				if (recordState == stateRecording) {
					recordState = stateStopped;

					try {
						audioRecorder.stop();
						volume = 0;
						String voicePath = getVoiceFilePath();
						VoiceRecordBean bean = new VoiceRecordBean();
						bean.msg = recordSavedMsg;
						bean.voicePath = voicePath;
						final String json = gson.toJson(bean);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								JsBridge.callJavascript(webView, successCallback, json, passField);
							}
						});

						if (recordRunnable != null) {
							handler.removeCallbacks(recordRunnable);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (recordTime < 1) {
						recordState = stateIdle;
						showToast("录音时间太短，请重新录音");
						return;
					} else {
						Log.i(TAG, "录音时间：" + (int) recordTime);
						Log.i(TAG, "文件路径：" + getVoiceFilePath());

					}
				}
				break;
			// Sent about every 200 ms while recording; the amplitude read by the timer thread is
			// shown on the page through showVolume2.
			case 3:
				final String curB = String.valueOf(volume);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsBridge.showVolume2(webView, curB);
					}
				});
				break;

			// Re-posts itself every 1000 ms until convertUtils reports progress 100. It then sends
			// the stored result JSON, deletes the raw temp video and uploads the converted file as
			// a student homework answer. A failure flag of 1 only shows a toast, and polling goes
			// on.
			case 4:
				if (convertUtils.getIsSucceed() == 1) {
					showToast("转码失败，请重新拍摄……");
				}
				if (convertUtils.getprogress() < 100) {
					handler.sendEmptyMessageDelayed(4, 1000);

				} else {
					JsBridge.callJavascript(webView, successCallback, videoResultJson, passField);

					FileUtils3.deleteFile(tempVideoFile.getPath());
					UpLoadImgBean bean = new UpLoadImgBean();
					bean.setUrl(videoFile.getPath());

					bean.setFileName(videoFile.getName());
					bean.setFilePath(uploadFilePath);
					bean.setIsTransCode(transCodeFlag);
					bean.setTransType("1");
					bean.setServiceType("work_answer_student");
					bean.setUserType(userInfo.getUserType());
					UpLoadImg(bean);

				}

				break;
			default:
				break;
			}
		}
	};

	// Timer loop run on recordThread. It ends only when recordState leaves stateRecording, which
	// stop(String) or handler case 2 does.
	private Runnable recordRunnable = new Runnable() {

		@SuppressLint("HandlerLeak")
		Handler volumeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (recordState == stateRecording) {
						recordState = stateStopped;

						try {
							audioRecorder.stop();
							volume = 0;
							VoiceRecordBean bean = new VoiceRecordBean();
							bean.msg = recordSavedMsg;
							 String json = gson.toJson(bean);
							JsBridge.callJavascript(webView, successCallback, json, passField);

						} catch (IOException e) {
							e.printStackTrace();
						}

						if (recordTime < 1) {
							recordState = stateIdle;
							showToast("录音时间太短，请重新录音");

							return;
						} else {
							Log.i(TAG, "录音时间：" + (int) recordTime);
							Log.i(TAG, "文件路径：" + getVoiceFilePath());
						}
					}
					break;
				case 1:
					final String curB = String.valueOf(volume);
					JsBridge.showVolume2(webView, curB);
					break;
				default:
					break;
				}
			}
		};

		// recordTime is reset for each recording. Every 200 ms the amplitude is read and message 3
		// is posted. When maxRecordTime is non-zero and has been reached, message 2 is posted to
		// stop the recording.
		@Override
		public void run() {
			recordTime = 0;
			while (recordState == stateRecording) {
				if (recordTime >= maxRecordTime && maxRecordTime != 0) {
					handler.sendEmptyMessage(2);
					continue;
				}

				try {
					Thread.sleep(200);
					recordTime += 0.2;
					if (recordState == stateRecording) {
						volume = audioRecorder.getAmplitude();
						handler.sendEmptyMessage(3);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	private void loadPage() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			startUrl = bundle.getString("url");
			extraBookId = bundle.getString("bookId");
			unitId = bundle.getString("unitId");
			unitIds = bundle.getIntArray("unitIds");
		}
		File indexFile = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/.readbook/index.html");
		if (indexFile.exists()) {
			if (startUrl != null) {
				if (startUrl.startsWith("http://")) {
					webView.loadUrl(startUrl);
				} else {
					webView.loadUrl("file://"
							+ Environment.getExternalStorageDirectory()
									.getPath() + "/.readbook" + startUrl);
				}
			} else if (bookId != null) {
				if (pageType != null && pageType.equals("5")) {
					webView.loadUrl("file://"
							+ Environment.getExternalStorageDirectory()
									.getPath() + "/.readbook/workbook.html?id="
							+ bookId + "&uc=2");
				} else {

					// extraBookId and bookId are both read from the "bookId" extra, so they hold
					// the same value here.
					if (extraBookId != null && unitId != null) {
						loadGoodsPage(extraBookId);
					} else {
						webView.loadUrl("file://"
								+ Environment.getExternalStorageDirectory()
										.getPath() + "/.readbook/alipay.html");
					}
				}

			}
		}

	}

	// Picks the isFree flag for index.html. Auth "G0001" with a goods list gives isFree=1 when the
	// first book's status is "S004" and 0 otherwise. Any other auth value, or a missing list,
	// gives isFree=1. A null response or auth, or a request error, falls back to
	// AppUtils.isMacAuthorized. Every URL also carries id, unitId, unitList (for example "[3,
	// 4]"), channel, uc=2 and ol from getOnlineType.
	private void loadGoodsPage(final String goodsId) {
		resourceApi.getGoodResource(null, goodsId, userInfo.getUserId(), null,
				new ResponseCallback<com.tv189.edu.update.ilip.entity.Response<GoodResource>>() {

					@Override
					public void onSuccess(com.tv189.edu.update.ilip.entity.Response<GoodResource> response) {
						if (webViewRef.get() != null) {
							if (response != null
									&& response.info.getAuth() != null) {
								if (response.info.getAuth().equals("G0001")
										&& response.info.getGoodsResourcesList() != null) {
									// 关联预览页, 如果有包含goods(正常的)，验证有没有授权成功

									goodsBooks = response.info
											.getGoodsResourcesList();
									if (goodsBooks.get(0).getStatus() != null
											&& goodsBooks.get(0).getStatus()
													.equals("S004")) {
										webView.loadUrl("file://"
												+ Environment
														.getExternalStorageDirectory()
														.getPath()
												+ "/.readbook/index.html?isFree=1&id="
												+ goodsId
												+ "&unitId="
												+ unitId
												+ "&unitList="
												+ Arrays.toString(unitIds)
												+ "&channel="
												+ AppConfig.channelCode
												+ "&uc="
												+ "2"
														+ "&ol=" + getOnlineType());
									} else {
										webViewRef.get()
												.loadUrl(
														"file://"
																+ Environment
																		.getExternalStorageDirectory()
																		.getPath()
																+ "/.readbook/index.html?isFree=0&id="
																+ goodsId
																+ "&unitId="
																+ unitId
																+ "&unitList="
																+ Arrays.toString(unitIds)
																+ "&channel="
																+ AppConfig.channelCode
																+ "&uc="
																+ "2" + "&ol=" + getOnlineType());
									}
								} else {
									// 不包含商品
									webViewRef.get()
											.loadUrl(
													"file://"
															+ Environment
																	.getExternalStorageDirectory()
																	.getPath()
															+ "/.readbook/index.html?isFree=1&id="
															+ goodsId
															+ "&unitId="
															+ unitId
															+ "&unitList="
															+ Arrays.toString(unitIds)
															+ "&channel="
															+ AppConfig.channelCode
															+ "&uc=" + "2" + "&ol=" + getOnlineType());
								}
							} else {
								// response回来的信息为空，默认走本地授权
								if (AppUtils.isMacAuthorized(goodsId,
										getApplicationContext())) {
									// 授权成功
									webViewRef.get()
											.loadUrl(
													"file://"
															+ Environment
																	.getExternalStorageDirectory()
																	.getPath()
															+ "/.readbook/index.html?isFree=1&id="
															+ goodsId
															+ "&unitId="
															+ unitId
															+ "&unitList="
															+ Arrays.toString(unitIds)
															+ "&channel="
															+ AppConfig.channelCode
															+ "&uc=" + "2" + "&ol=" + getOnlineType());
								} else {
									webViewRef.get()
											.loadUrl(
													"file://"
															+ Environment
																	.getExternalStorageDirectory()
																	.getPath()
															+ "/.readbook/index.html?isFree=0&id="
															+ goodsId
															+ "&unitId="
															+ unitId
															+ "&unitList="
															+ Arrays.toString(unitIds)
															+ "&channel="
															+ AppConfig.channelCode
															+ "&uc=" + "2" + "&ol=" + getOnlineType());
								}
							}

						}
					}

					// On a request error the page still loads; the same local authorisation check
					// decides isFree.
					@Override
					public void onError(
							com.tv189.edu.netroid.ilip.request.Response response) {
						if (webViewRef.get() != null) {
							// response返回错误的时候，默认走本地授权
							if (AppUtils.isMacAuthorized(goodsId,
									getApplicationContext())) {
								// 授权成功
								webViewRef.get()
										.loadUrl(
												"file://"
														+ Environment
																.getExternalStorageDirectory()
																.getPath()
														+ "/.readbook/index.html?isFree=1&id="
														+ goodsId + "&unitId="
														+ unitId + "&unitList="
														+ Arrays.toString(unitIds)
														+ "&channel="
														+ AppConfig.channelCode
														+ "&uc=" + "2" + "&ol=" + getOnlineType());
							} else {
								webViewRef.get()
										.loadUrl(
												"file://"
														+ Environment
																.getExternalStorageDirectory()
																.getPath()
														+ "/.readbook/index.html?isFree=0&id="
														+ goodsId + "&unitId="
														+ unitId + "&unitList="
														+ Arrays.toString(unitIds)
														+ "&channel="
														+ AppConfig.channelCode
														+ "&uc=" + "2" + "&ol=" + getOnlineType());
							}

						}
					}
				});
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	// Downloads and the player are released before super.onDestroy, and web view children are
	// removed after it.
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		fileDownloader.clearAll();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
		}
		if (recordRunnable != null) {
			handler.removeCallbacks(recordRunnable);
		}
	}

	// Pauses rather than cancels the current download, so a matching later downloadFile call can
	// resume it.
	@Override
	public void finish() {
		super.finish();
		if (downloadController != null) {
			downloadController.pause();
		}
	}

	// Key code 4 is the back key: it steps back in web history while any is left, and only then
	// falls through to the default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		if ((keyCode == 4) && (webView != null) && (webView.canGoBack())) {
			webView.goBack();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	// Result codes -1 and 0 are the platform's OK and cancelled. 202 returns picture bytes under
	// "result", which are decoded, saved through imageSaver, and sent back as the file path. 203
	// is the end of MediaPlayerActivity, and 204 is video recording.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			if (resultCode == -1) {
				photoPicker.handleResult(data);
			}
		} else if (requestCode == 201) {
			if (resultCode == -1) {
				photoPicker.handleResult(data);
			}
		} else if (requestCode == 202) {
			if (resultCode == -1) {
				byte[] bis = data.getByteArrayExtra("result");
				Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0,
						bis.length);
				photoFile = imageSaver.saveBitmap(bitmap);
				String filePath = photoFile.getAbsolutePath();
				TakePictureBean bean = new TakePictureBean();
				bean.info = filePath;
				final String json = gson.toJson(bean);
				JsBridge.callJavascript(webView, successCallback, json, passField);
				Log.i(TAG, "==SuccessCb==" + successCallback + "==filePath==" + json
						+ "==passField==" + passField);
			}
		} else if (requestCode == 203) {
			stop(mediaPlayBean);
		} else if (requestCode == 204) {
			// 视频录制结果
			VideoRecordBeans videoRecordBeans = new VideoRecordBeans();
			if (resultCode == -1) {
				videoRecordBeans.filePath = videoPath;
			} else if (resultCode == 0) {
				videoRecordBeans.filePath = "";
			}
			convertUtils = new ConvertUtils();
			// videoFile is null when the in-app recorder was used, so the recorded file at
			// videoPath is reported and uploaded at once. Otherwise a non-empty temp capture is
			// transcoded into videoFile, and handler case 4 reports and uploads once it is done.
			if ((videoFile == null) || (videoFile.getPath() == null)) {
				videoResultJson = gson.toJson(videoRecordBeans);

				JsBridge.callJavascript(webView, successCallback, videoResultJson, passField);
				UpLoadImgBean bean = new UpLoadImgBean();
				bean.setUrl(videoPath);
				bean.setFileName(new File(videoPath).getName());
				bean.setFilePath(uploadFilePath);
				bean.setIsTransCode(transCodeFlag);
				bean.setTransType("1");
				bean.setServiceType("work_answer_student");
				bean.setUserType(userInfo.getUserType());
				UpLoadImg(bean);

			} else if (tempVideoFile.length() > 0L) {

				FileUtils3.createFile(videoFile.getPath());
				if ((videoFile != null) && (!videoFile.exists())) {
					videoFile.getAbsoluteFile().delete();
				}
				convertUtils.convert(tempVideoFile.getPath(), videoFile.getPath());
				videoResultJson = gson.toJson(videoRecordBeans);
				handler.sendEmptyMessage(4);
			}
			Log.i(TAG, "======activityresult======" + videoPath);
		} else if (requestCode == 205) {
			// After goods activation succeeds, the book reopens with isFree=0. History is cleared
			// a second later, once the new load is under way, so back cannot return to the page
			// shown before activation.
			if (resultCode == -1) {
				webView.loadUrl("file://"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/.readbook/index.html?isFree=0&id=" + extraBookId + "&unitId="
						+ unitId + "&unitList=" + Arrays.toString(unitIds) + "&channel="
						+ AppConfig.channelCode + "&uc=" + "2" + "&ol=" + getOnlineType());
				// 延迟清除页面历史记录
				webView.postDelayed(new Runnable() {

					@Override
					public void run() {
						webView.clearHistory();
					}
				}, 1000);

			}
		}
	}

	// Dialog id 1 is the loading dialog shown and removed by the WebViewClient.
	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 1 ? LoadingDialog.show(this, "", "", true) : super
				.onCreateDialog(id);
	}

	// The start, failure and completion of payment each send the numeric status, as a string, to
	// the same success callback on the UI thread; a cancel sends nothing.
	@Override
	public void pay(final H5AlipayBean bean) {
		PayThread thread = new PayThread();

		thread.startPay(this, bean.getInfo(),
				new StatusCallback<Response>() {

					@Override
					public void onStart(final int status) {
						webView.post(new Runnable() {

							@Override
							public void run() {
								JsBridge.callJavascript(webView,
										bean.getSuccessCb(), status + "",
										bean.getPassField());
							}
						});

					}

					@Override
					public void onFailure(final int status,
							Response response) {
						webView.post(new Runnable() {

							@Override
							public void run() {
								JsBridge.callJavascript(webView,
										bean.getSuccessCb(), status + "",
										bean.getPassField());
							}
						});

					}

					@Override
					public void onCancel(int status) {
					}

					@Override
					public void onComplete(final int status,
							Response response) {
						webView.post(new Runnable() {

							@Override
							public void run() {

								JsBridge.callJavascript(webView,
										bean.getSuccessCb(), status + "",
										bean.getPassField());

							}
						});

					}
				});
	}

	// Uploads the bean's file as multipart along with its name, path, user id, version code and
	// transcoding settings. It is signed over filePath and time and tagged 14. When the bean has
	// no success or error callback, a toast reports the result instead.
	@Override
	public void UpLoadImg(UpLoadImgBean bean) {
		File file = new File(bean.getUrl());
		if (file != null) {
			String path = UrlHolder.getUploadUrl();
			FileUploadStringRequest request = new FileUploadStringRequest(path,
					new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							handleResponse(response);
						}

						@Override
						public void onPreExecute() {
						}

						@Override
						public void onError(NetroidError error) {
							if (bean.getErrorCb() != null) {
								// 回调上传失败
								JsBridge.callJavascript(webView,
										bean.getErrorCb(), error.toString(),
										bean.getPassField());
							} else {
								showToast("上传失败");
							}
						}

						public void handleResponse(String response) {

							if (bean.getSuccessCb() != null) {
								// 回调上传成功
								JsBridge.callJavascript(webView,
										bean.getSuccessCb(), response.toString(),
										bean.getPassField());

							} else {
								showToast("上传成功");
							}
						}
					});
			String fileName = file.getName();
			request.addFile("file", file, ContentType.DEFAULT_BINARY, fileName);
			request.addPostPara("fileName", bean.getFileName());
			request.addPostPara("filePath", bean.getFilePath());
			request.addPostPara("uid", userInfo.getUserId());
			request.addPostPara("appId", "YOUR_APP_ID");
			if (bean.getResourceId() != null) {
				request.addPostPara("resourceId", bean.getResourceId());
			}
			request.addPostPara("version",
					String.valueOf(AppUtils.getVersionCode(getApplicationContext())));
			request.addPostPara("isTransCode", bean.getIsTransCode());
			request.addPostPara("transType", bean.getTransType());
			request.addPostPara("userType", bean.getUserType());
			request.addPostPara("serviceType", bean.getServiceType());
			String time = DateUtil.getCurrTimeStamp();
			request.addPostPara("time", time);
			request.addPostPara(
					"sign",
					signParams(userInfo.getUserId(), bean.getFilePath(), time));
			request.setTag(14);
			RequestManager.getInstance().getQueue().add(request);
		}
	}

	// Builds "filePath=<path>&time=<time>&uid=<uid>&" in that fixed order, trailing "&" included,
	// and returns its MD5 through Md5Helper. For example, path "/a/", time "123" and uid "u1" hash
	// "filePath=/a/&time=123&uid=u1&". Any change to the order or separators changes the sign.
	private String signParams(String uid, String filePath, String time) {
		StringBuffer params = new StringBuffer();
		params.append("filePath").append("=").append(filePath).append("&")
				.append("time").append("=").append(time).append("&")
				.append("uid").append("=").append(uid).append("&");
		return Md5Helper.encode(params.toString());
	}

	// Refuses to open the player while a transcode is part done (progress 1 to 99). Otherwise the
	// bean is passed to MediaPlayerActivity under request 203, whose return calls stop.
	@Override
	public void play(MediaPlayBean mediaPlayBean) {
		this.mediaPlayBean = mediaPlayBean;
		if ((convertUtils != null) && (convertUtils.getprogress() > 0) && (convertUtils.getprogress() < 100)) {
			showToast("正在转码中…… 请稍候");
		} else {
			Intent intent = new Intent(this, MediaPlayerActivity.class);
			Bundle b = new Bundle();
			b.putParcelable("MediaPlayBean", this.mediaPlayBean);
			intent.putExtra("MediaPlayBean", b);
			startActivityForResult(intent, 203);
		}
	}

	// Sends an "ended" bean to the callback of the stored mediaPlayBean field, not the parameter,
	// so it answers the request that opened the player.
	@Override
	public void stop(final MediaPlayBean mediaPlayBean) {

		MediaPlayEndedBean mediaPlayEndedBean = new MediaPlayEndedBean("ended",
				"0", "0");
		final String json = gson.toJson(mediaPlayEndedBean);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JsBridge.callJavascript(webView, ClickReadActivity.this.mediaPlayBean.getSuccessCb(), json,
						ClickReadActivity.this.mediaPlayBean.getPassField());
			}
		});
	}

	private void showToast(String arg) {
		Toast.makeText(this, arg, Toast.LENGTH_SHORT).show();
	}

	// Voice playback: a missing file is only logged, and setDataSource then fails inside the try.
	// On completion the player is released and a bean of type 2 goes to the shared callback.
	@Override
	public void play(String json) {
		VoicePlayBean bean = gson.fromJson(json, VoicePlayBean.class);
		VoicePlayParamsBean bean1 = bean.getParams();
		successCallback = bean.getSuccessCb();
		passField = bean.getPassField();
		String path = bean1.getPath();
		File file = new File(path);
		if (!file.exists()) {
			Log.i(TAG, "音频文件不存在");
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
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

				VoicePlayBean bean = new VoicePlayBean();
				bean.type = 2;
				final String json = gson.toJson(bean);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JsBridge.callJavascript(webView, successCallback, json, passField);
					}
				});

			}
		});
	}

	@Override
	public void stop(VoicePlayParamsBean bean) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

	}

	@Override
	public void isLateResult(String json) {
		IsLateBean bean = gson.fromJson(json, IsLateBean.class);
		bean.getParams();

	}

	// Saves the callback and limits, then chooses a recorder. The upload folder is the path up to
	// and including its last "/": "/hw/1/v.mp4" gives "/hw/1/", and a path with no slash gives "".
	// On the listed CPU model the in-app VideoRecordActivity writes straight to videoPath. Any
	// other model uses the system capture intent, which writes to "000.mp4" beside the target for
	// later transcoding.
	@Override
	public void videoRecord(String json) {

		VideoRecordBeans bean = gson.fromJson(json, VideoRecordBeans.class);
		successCallback = bean.getSuccessCb();
		passField = bean.getPassField();

		String path = bean.getFilePath();
		videoPath = Environment.getExternalStorageDirectory().getPath() + path;
		uploadFilePath = path.substring(0, path.lastIndexOf('/') + 1);

		videoSize = bean.getVideoSize();
		videoDuration = bean.getVideoDuration();
		videoQuality = bean.getVideoQualty();

		if (getCpuModel().toString().trim()
				.equalsIgnoreCase("ARMv7 Processor rev 3 (v7l)")) {
			Intent intent = new Intent();
			intent.putExtra("videoPath", videoPath);
			intent.putExtra("videoDuration", String.valueOf(videoDuration));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(this, VideoRecordActivity.class);
			startActivityForResult(intent, 204);

		} else {
			Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
			intent.putExtra("android.intent.extra.videoQuality", defaultVideoQuality);
			if (videoSize != 0) {
				intent.putExtra("android.intent.extra.sizeLimit", videoSize * 1024
						* 1024);
			}
			if (videoDuration != 0) {
				intent.putExtra("android.intent.extra.durationLimit", videoDuration);
			}

			videoFile = new File(videoPath);
			String path1 = videoFile.getParentFile().getPath();
			String newPath = path1 + "/000.mp4";

			FileUtils3.createFile(newPath);
			tempVideoFile = new File(newPath);
			intent.putExtra("output", Uri.fromFile(tempVideoFile));
			startActivityForResult(intent, 204);
		}
	}

	// Reads the first line of /proc/cpuinfo and returns the text after the first colon and its
	// whitespace; for example, "Processor\t: X" gives "X". It returns null when the file cannot be
	// opened or read.
	public static String getCpuModel() {
		String cpuInfo = null;
		FileReader fr;
		try {
			fr = new FileReader("/proc/cpuinfo");
			BufferedReader localBufferedReader = new BufferedReader(fr);
			cpuInfo = localBufferedReader.readLine().split(":\\s+", 2)[1];
			return cpuInfo;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Starts recording only when none is running. voicePath stays null unless both file path and
	// name are given. The start request's callback receives the result when the recording stops.
	@Override
	public void start(String json) {

		VoiceRecordBean bean = gson.fromJson(json, VoiceRecordBean.class);

		VoiceRecordParams params = bean.getParam();
		String voicePath = null;

		if (params.getFilePath() != null && params.getFileName() != null) {
			recordFilePath = params.getFilePath();
			recordFileName = params.getFileName();
			voicePath = recordFilePath + recordFileName;
		}

		maxRecordTime = params.getTime();
		successCallback = bean.getSuccessCb();
		passField = bean.getPassField();
		if (recordState != stateRecording) {
			audioRecorder = new AudioRecorder(voicePath);
			recordState = stateRecording;
			try {
				audioRecorder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			startRecordTimer();
		}
	}

	// The stop request replaces the stored path and name before the .aac path is built. The path
	// is reported only when a recording was running; in any other state the request does nothing
	// more.
	@Override
	public void stop(String json) {
		VoiceRecordBean bean = gson.fromJson(json, VoiceRecordBean.class);
		VoiceRecordParams params = bean.getParam();

		recordFilePath = params.getFilePath();
		recordFileName = params.getFileName();

		if (recordState == stateRecording) {
			recordState = stateStopped;
			try {
				audioRecorder.stop();
				volume = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
			String voicePath = getVoiceFilePath();
			bean = new VoiceRecordBean();
			bean.msg = recordSavedMsg;
			bean.voicePath = voicePath;
			final String json1 = gson.toJson(bean);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JsBridge.callJavascript(webView, successCallback, json1, passField);
				}
			});

			Log.i(TAG, "文件路径：" + getVoiceFilePath());

			if (recordRunnable != null) {
				handler.removeCallbacks(recordRunnable);
			}
		}
	}

	private void startRecordTimer() {
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	// Joins the external storage root, the path, the name and ".aac"; for example "/rec/" and "a"
	// give "<storage>/rec/a.aac".
	private String getVoiceFilePath() {
		File file = new File(Environment.getExternalStorageDirectory(), recordFilePath + recordFileName
				+ ".aac");
		return file.getAbsolutePath();
	}

	@Override
	public void VoiceStop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	// Opens the activation dialog with the resource id under request 205, but only when params and
	// resourceId are both present; the reload happens in onActivityResult.
	@Override
	public void buyGoods(String json) {
		BuyGoodsBeans beans = gson.fromJson(json, BuyGoodsBeans.class);
		com.zalvafen.tv189.elipcomlib.beans.BuyGoodsBeans.BuyGoodsParams params = beans
				.getParams();
		if (params != null) {
			if (params.getResourceId() != null) {
				Intent it = new Intent(this,
						DialogClickReadCardActivationActivity.class);
				it.putExtra(
						DialogClickReadCardActivationActivity.resourceIdKey,
						params.getResourceId());
				startActivityForResult(it, 205);
			}

		}
	}
	
	
}
