package com.zalvafen.tv189.elippadtm.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.AppInfoEntity;
import com.zalvafen.tv189.elippadtm.mod.AppUpgradeMod;
import com.zalvafen.tv189.elippadtm.mod.account.UpgradeRequests;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog service that checks for app upgrades, then uninstalls and installs the returned apps one
 * at a time. Each step is driven by messages to uiHandler.
 */
public class CourseUpgradingDialogService extends UpgradingDialogService{
	private static CourseUpgradingDialogService instance = null;
	
	private static Handler mainHandler = new Handler();
    /**
     * One task object is shared by every call. While no service instance is registered (onCreate
     * sets it), it reposts itself every 500 ms until one is. The tag and label from
     * scheduleUpgradeCheck go with the request.
     */
    private static ConfigurableTaggedTask pollTask = new ConfigurableTaggedTask() {
        @Override
        public void run() {
            final CourseUpgradingDialogService appsService = CourseUpgradingDialogService.getInstance();
            if (appsService == null) {
            	// Removing before posting keeps at most one pending retry of this task.
            	mainHandler.removeCallbacks(pollTask);
                mainHandler.postDelayed(pollTask, 500);
            } else {
            	UpgradeRequests updapter = new UpgradeRequests();
            	updapter.checkAppsUpgrade(getTag(), getLabel(), new HttpRequest.OnResponseListener() {
            		
            		@Override
        			public void responseSuccess(Object response) {
            			analyzeResponse((ResponseInfo<ArrayList<AppInfoEntity>>) response);
            		}
            		
            		public void analyzeResponse(ResponseInfo<ArrayList<AppInfoEntity>> responseInfo) {
            	        // A missing response or missing info closes the dialog with the data error
            	        // message, if the service still exists.
            	        if (responseInfo == null || responseInfo.getInfo() == null) {
            	            Log.d("AppsUpgradingDialogService", ElipApp.getInstance()
            	                    .getString(R.string.rspsDataErr));
            	            if (getInstance() != null) {
            	                getInstance().showErrorAndFinish(R.string.rspsDataErr);
            	            }
            	            return;
            	        }
            	        // The service may have been destroyed while the request was in flight.
            	        if (getInstance() == null) {
            	            return;
            	        }
            	        AppUpgradeMod moder = new AppUpgradeMod();
            	        ArrayList<AppInfoEntity>[] updateArray = moder
            	                .analyzeApps(CourseUpgradingDialogService.getInstance(), responseInfo.getInfo());
            	        // analyzeApps must return exactly three lists, which queueApps takes in
            	        // order. Anything else closes the dialog with nothing done.
            	        if (updateArray==null||updateArray.length!=3) {
            	            getInstance().finish();
            	            return;
            	        }
            	        
            	        getInstance().queueApps(updateArray[0], updateArray[1], updateArray[2]);
            	        getInstance().showDialog();
            	        getInstance().startTasks();
            	    }

					@Override
					public void responseError(Response error) {
						Log.d("AppsUpgradingDialogService", ElipApp.getInstance()
	                            .getString(R.string.rspsTransErr));
	                    if (getInstance() != null) {
	                        getInstance().showErrorAndFinish(R.string.rspsTransErr);
	                    }
					}
				});
            }
            
        }
    };

	private FileDownloader.DownloadController downloadController;
	private String downloadUrl;
	private String downloadDir;
	private String localFilePath;
	private AppUpgradeMod appManager;
	private FileDownloader downloader;
	private boolean forceUpgrade;
	private boolean autoFinish = false;

	private int currentWhat = -1;

	UpgradeHandler uiHandler = new UpgradeHandler();

	public static CourseUpgradingDialogService getInstance() {
		if (null == instance) {
			synchronized (CourseUpgradingDialogService.class) {

			}
		}
		return instance;
	}

	/**
	 * The task is shared, so these values replace any tag and label from an earlier call that has
	 * not run yet.
	 */
	public static void scheduleUpgradeCheck(String tag, String label) {
		pollTask.setTag(tag);
		pollTask.setLabel(label);
		mainHandler.post(pollTask);
	}

	public void onCreate() {
		super.onCreate();
		// Registered here so pollTask and its response callbacks can reach the running service.
		instance = this;
		appManager = new AppUpgradeMod();

		downloader = new FileDownloader(RequestManager.getInstance().getQueue(), 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		downloader.clearAll();
		instance = null;
	}

	public int onStartCommand(Intent intent, int i, int j) {
		// Both extras default to true. Without them the back key is blocked, and a finished
		// download closes the service.
		forceUpgrade = intent.getBooleanExtra("is_force", true);
		autoFinish = intent.getBooleanExtra("DOWNLOAD_AUTO_FINISH", true);
		return super.onStartCommand(intent, i, j);
	}

	public void initDialog(com.zalvafen.tv189.elippadtm.service.DialogService.ThemedDialog themeddialog,
			Bundle bundle) {
		super.initDialog(themeddialog, bundle);
		this.setTitleRes(R.string.appUpgrade);
		this.setBackgroundRes(R.drawable.tittle_orange);
		// A forced upgrade hides the back control, and dispatchDialogKey also consumes the back
		// key.
		if (forceUpgrade) {
			setBackVisible(false);
		}
		updateProgress(0);
		setVersionInfo("");
	}

	public void queueApps(ArrayList<AppInfoEntity> arraylist, ArrayList<AppInfoEntity> arraylist1,
			ArrayList<AppInfoEntity> arraylist2) {
		// The install queue is the second list followed by the first; the second list itself is
		// changed in place. The third list is uninstalled.
		arraylist1.addAll(arraylist);
		uiHandler.setInstallQueue(arraylist1);
		uiHandler.setUninstallQueue(arraylist2);
	}

	public void startTasks() {
		// All uninstalls run before any install. Both phases share queueIndex, which is reset
		// between them.
		uiHandler.resetIndex();
		uiHandler.uninstallNext();
	}

	public boolean dispatchDialogKey(com.zalvafen.tv189.elippadtm.service.DialogService.ThemedDialog themeddialog,
			KeyEvent keyevent) {
		boolean dispatched;
		switch (keyevent.getKeyCode()) {
		// With forceUpgrade the back key is consumed here. Otherwise it falls through to the base
		// handling, which finishes on key up.
		case KeyEvent.KEYCODE_BACK:
			if (forceUpgrade) {
				dispatched = true;
				break;
			}
		default:
			dispatched = super.dispatchDialogKey(themeddialog, keyevent);
		}
		return dispatched;
	}

	@Override
	public void finish() {
		super.finish();
		currentWhat = -1;
		// Pausing stops the active download. A later downloadApp call for the same file finds the
		// task through downloader.get and resumes it.
		if (downloadController != null) {
			downloadController.pause();
		}
	}

	private void downloadApp(AppInfoEntity appentity) {

		// Directory set-up and the lookup-or-add on the downloader run as one step for all holders
		// of this lock.
		synchronized (DownloadLock.getLock()) {
			try {
				downloadDir = getExternalFilesDir(null).getAbsolutePath() + "/KsDownload/download/apps";
				File filedir = new File(downloadDir);
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				Uri uriSplitted = Uri.parse(appentity.getPath());
				// The file is named after the URL's last path segment, e.g. ".../files/app.apk"
				// gives downloadDir + "/app.apk".
				localFilePath = downloadDir + "/" + uriSplitted.getLastPathSegment();
				downloadUrl = appentity.getPath();
				downloadController = downloader.get(localFilePath, downloadUrl);
				// An existing task for the same path and URL is resumed rather than added a second
				// time.
				if (downloadController == null) {
					DownloadListener downloadlistener = new DownloadListener();
					downloadlistener.setAppEntity(appentity);
					downloadlistener.setSavePath(localFilePath);
					downloadController = downloader.add(localFilePath,
							downloadUrl, downloadlistener);

				} else {
					downloadController.resume();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while preparing the download skips this app and moves on to the next
				// install.
				uiHandler.installNext();
			}
		}
	}

	private void uninstallApp(AppInfoEntity appentity) {
		appManager.uninstall(uiHandler, appentity);
	}

	private void installApp(String localFilePath, AppInfoEntity appentity) {
		appManager.startInstall(localFilePath, uiHandler, appentity);
	}

	/**
	 * Walks the queues on the thread that created the service. queueIndex runs through
	 * uninstallQueue first, then is reset and runs through installQueue.
	 */
	private class UpgradeHandler extends Handler {
		private ArrayList<AppInfoEntity> uninstallQueue = null;
		private ArrayList<AppInfoEntity> installQueue = null;
		private int queueIndex = -1;

		public void setUninstallQueue(ArrayList<AppInfoEntity> queue) {
			uninstallQueue = queue;
		}

		public void setInstallQueue(ArrayList<AppInfoEntity> queue) {
			installQueue = queue;
		}

		public void resetIndex() {
			queueIndex = -1;
		}

		public void uninstallNext() {
			queueIndex++;
			// Past the end of the uninstall queue, or when there is none, the install phase
			// starts.
			if (uninstallQueue == null||uninstallQueue.isEmpty()||queueIndex>=uninstallQueue.size()) {
				this.resetIndex();
				this.installNext();
				return;
			}
			final AppInfoEntity appEntity = uninstallQueue.get(queueIndex);
			uninstallApp(appEntity);
		}

		public void installNext() {
			queueIndex++;
			if (installQueue == null||installQueue.isEmpty()||queueIndex>=installQueue.size()) {
				// Once the install queue is exhausted, 1000 (done) and then 1001 (finish) are
				// sent, and 1001 closes the dialog.
				CourseUpgradingDialogService.this.uiHandler.sendEmptyMessage(1000);
				CourseUpgradingDialogService.this.uiHandler.sendEmptyMessage(1001);
				return;
			}
			AppInfoEntity appEntity = installQueue.get(queueIndex);
			downloadApp(appEntity);
		}

		@Override
		public void handleMessage(Message message) {
			Bundle bl = message.getData();
			String appName = bl.getString("APPNAME_KEY");
			String packageName = bl.getString("PACKAGE_NAME_KEY");
			String version = bl.getString("APP_VERSION");
			currentWhat = message.what;
			// Codes: 0-3 download started, progress, succeeded, failed; 4-6 install started,
			// failed, succeeded; 101-103 uninstall started, failed, succeeded.
			switch (message.what) {

			case 0: {
				Log.d("AppsUpgradingDialogService", "Download->started "
						+ packageName);
				setVersionInfo(String.format(getResources().getString(
					R.string.downloadApp), appName , version ));
			}
				break;

			case 1: {

				long downloadedSize = bl.getLong("DOWNLOADED_SIZE_KEY");
				long totalSize = bl.getLong("TOTAL_SIZE_KEY");
				// Clamping keeps the logged percentage at or below 100.
				downloadedSize = downloadedSize > totalSize ? totalSize
						: downloadedSize;
				float progress = ((float) downloadedSize / (float) totalSize) * 100f;
				Log.d("AppsUpgradingDialogService", "Download->progress "
						+ (int) progress + "%");
			}
				break;

			case 2: {
				Log.d("AppsUpgradingDialogService", "Download ->successed "
						+ packageName);
				// With autoFinish a finished download closes the service here. The install itself
				// is started by DownloadListener.onFinish.
				if (autoFinish) {
					sendEmptyMessage(1001);
				}
			}
				break;

			case 3: {
				Log.d("AppsUpgradingDialogService", "Download ->failed "
						+ packageName);
			}
				break;

			case 4: {
				Log.d("AppsUpgradingDialogService", "Install ->started "
						+ packageName);
				setVersionInfo(String.format(getResources().getString(
						R.string.installApp), appName));
			}
				break;

			case 5: {
				Log.d("AppsUpgradingDialogService",
						"Install ->failed " + packageName);
				// A failed install does not stop the queue; the next app is taken.
				uiHandler.installNext();
			}
				break;

			case 6: {
				Log.d("AppsUpgradingDialogService",
						"Install ->successed " + packageName);
				UserMgrService.getInstance().setPaused(true);
				uiHandler.installNext();
			}
				break;

			case 101: {
				Log.d("AppsUpgradingDialogService", "begin Uninstall ->"
						+ packageName);
				setVersionInfo(String.format(getResources().getString(
						R.string.uninstallApp), appName));
			}
				break;

			case 102: {
				Log.d("AppsUpgradingDialogService", "Uninstall ->failed "
						+ packageName);
				// Uninstall failure and success both advance to the next queued app.
				uiHandler.uninstallNext();
			}
				break;

			case 103: {
				Log.d("AppsUpgradingDialogService", "Uninstall ->sucessed "
						+ packageName);
				uiHandler.uninstallNext();
			}
				break;

			case 1000: {
				Log.d("AppsUpgradingDialogService", "Task ->DONE ");
			}
				break;

			case 1001: {
				Log.d("AppsUpgradingDialogService", "Task ->FINISH ");
				finish();
			}
				break;

			default:
				super.handleMessage(message);
			}
		}
	}

	/**
	 * Netroid listener for one app's download. It reports to uiHandler and starts the install once
	 * the request finishes after a success.
	 */
	private class DownloadListener extends Listener<Void> {
		private int lastPercent = 0;
		// 0 started, 1 downloading, 2 downloaded, 3 idle or failed
		private int downloadState = 3;
		private AppInfoEntity appEntity = null;
		private String savePath = null;

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}

		public void setAppEntity(AppInfoEntity appEntity) {
			this.appEntity = appEntity;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			lastPercent = 0;
			downloadState = 0;
			Message startMsg = uiHandler
					.obtainMessage(0);
			Bundle bl = new Bundle();
			bl.putString("APPNAME_KEY", appEntity.getName());
			bl.putString("PACKAGE_NAME_KEY", appEntity.getAppName());
			bl.putString("APP_VERSION", appEntity.getVersion());
			startMsg.setData(bl);
			uiHandler.sendMessage(startMsg);
		}

		@Override
		public void onError(NetroidError error) {
			downloadState = 3;
			Message errorMsg = uiHandler
					.obtainMessage(3);
			Bundle bl = new Bundle();
			bl.putString("APPNAME_KEY", appEntity.getName());
			bl.putString("PACKAGE_NAME_KEY", appEntity.getAppName());
			bl.putString("APP_VERSION", appEntity.getVersion());
			errorMsg.setData(bl);
			uiHandler.sendMessage(errorMsg);
			// After a download error the app is skipped and the next one is started.
			uiHandler.installNext();
		}

		@Override
		public void onProgressChange(long fileSize, long downloadedSize) {
			// Whole percent of the file, e.g. 3,000,000 of 12,000,000 bytes gives 25.
			int psize = (int) (((float) downloadedSize / fileSize) * 100);
			updateProgress(psize);
			// A message is sent only when the whole percent rises, so at most about 100 per
			// download.
			if (psize > lastPercent) {
				lastPercent = psize;
				downloadState = 1;
				Message message = uiHandler
						.obtainMessage(1);
				Bundle bl = new Bundle();
				bl.putString("APPNAME_KEY", appEntity.getName());
				bl.putString("PACKAGE_NAME_KEY", appEntity.getAppName());
				bl.putString("APP_VERSION", appEntity.getVersion());
				bl.putLong("DOWNLOADED_SIZE_KEY", downloadedSize);
				bl.putLong("TOTAL_SIZE_KEY", fileSize);
				message.setData(bl);
				uiHandler.sendMessage(message);
			}
			Log.d("AppsUpgradingDialogService", "Download->current "
					+ appManager.byte2MB(downloadedSize) + "/"
					+ appManager.byte2MB(fileSize) + "MB");
		}

		@Override
		public void onSuccess(Void response) {
			onDownloaded(response);
		}

		public void onDownloaded(Void arg0) {
			updateProgress(100);
			downloadState = 2;
			Message finishMsg = uiHandler
					.obtainMessage(2);
			Bundle bl = new Bundle();
			bl.putString("APPNAME_KEY", appEntity.getName());
			bl.putString("PACKAGE_NAME_KEY", appEntity.getAppName());
			finishMsg.setData(bl);
			uiHandler.sendMessage(finishMsg);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Installs only if onDownloaded ran for this request. The state is then reset to 3 so
			// that a later onFinish does not install again.
			if (downloadState == 2) {
				installApp(savePath, appEntity);
			}
			downloadState = 3;
		}
	}

}
