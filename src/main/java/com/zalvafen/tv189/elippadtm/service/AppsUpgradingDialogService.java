/*
 * Runs a dialog-style service that checks the server for app changes, then uninstalls, downloads
 * and installs those apps one after another while showing progress. scheduleUpgradeCheck posts a
 * static task that waits for the running instance, requests the app list and hands the three
 * analysed lists to applyAppLists and startUpgrade. UpgradeHandler walks the uninstall list first
 * and then the install list with one shared index. Each install item is downloaded through
 * FileDownloader, and DownloadListener reports back as numbered messages to the handler. Status
 * codes from those messages are kept in status and pushed to a bound AIDL callback.
 */
package com.zalvafen.tv189.elippadtm.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.utils.AppUpgrader;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.aidl.ExecuteServiceAIDL;
import com.zalvafen.tv189.elippadtm.aidl.TransmitEntity;
import com.zalvafen.tv189.elippadtm.aidl.UpgradeCallBackAIDL;
import com.zalvafen.tv189.elippadtm.entity.AppInfoEntity;
import com.zalvafen.tv189.elippadtm.mod.AppUpgradeMod;
import com.zalvafen.tv189.elippadtm.mod.account.UpgradeRequests;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppsUpgradingDialogService extends UpgradingDialogService {
    /**
     * Set in onCreate and cleared in onDestroy; the static check task reaches the running service
     * only through this field.
     */
    private static AppsUpgradingDialogService instance = null;
    private FileDownloader downloader;
    private FileDownloader.DownloadController downloadController;
    private String downloadDir;
    private String localFilePath;
    private String sourceUrl;

    private AppUpgradeMod installer;
    private boolean forceUpgrade;
    private boolean showProgress = true;
    private boolean autoFinish = false;

    /**
     * Static, so the check task can be posted before any service instance exists.
     */
    private static Handler handler = new Handler();
    private static ConfigurableTaggedTask upgradeCheckTask = new ConfigurableTaggedTask() {
        @Override
        public void run() {
            // Polls every 500 ms until onCreate has stored the instance; removing pending copies
            // first keeps only one retry queued.
            if (getInstance() == null) {
                // Service not created yet: retry shortly
                handler.removeCallbacks(upgradeCheckTask);
                handler.postDelayed(upgradeCheckTask, 500);
            } else {
                new UpgradeRequests().checkAppsUpgrade(getTag(), getLabel(), new HttpRequest.OnResponseListener() {
                    @Override
                    public void responseSuccess(Object res) {
                        handleAppsResponse((ResponseInfo<ArrayList<AppInfoEntity>>) res);
                    }

                    @SuppressLint("LongLogTag")
                    public void handleAppsResponse(ResponseInfo<ArrayList<AppInfoEntity>> res) {
                        if (res != null && res.getInfo() != null) {
                            if (getInstance() == null) {
                                return;
                            }
                            // analyzeApps returns three lists: apps to update, apps to download
                            // and apps to uninstall, in the order applyAppLists takes them.
                            ArrayList<AppInfoEntity>[] appLists = new AppUpgradeMod().analyzeApps(getInstance(), res.getInfo());
                            // Starts the dialog only when at least one of the three lists has
                            // entries; otherwise the service finishes and the separate AppUpgrader
                            // check runs instead.
                            if (appLists != null && appLists.length == 3 && (appLists[0].size() > 0 || appLists[1].size() > 0 || appLists[2].size() > 0)) {
                                getInstance().applyAppLists(appLists[0], appLists[1], appLists[2]);
                                getInstance().showDialog();
                                getInstance().startUpgrade(0);
                            } else {
                                getInstance().finish();
                                // 检查apk升级
                                AppUpgrader.checkUpgrade();
                            }
                        } else {
                            // Reached when the response or its info is null; the error is shown
                            // only if the service is still alive.
                            Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                                    ElipApp.getInstance().getString(R.string.rspsDataErr));
                            if (getInstance() != null) {
                                getInstance().showErrorAndFinish(R.string.rspsDataErr);
                            }
                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void responseError(Response response) {
                        // A transport error is only logged; the dialog is neither shown nor
                        // finished here.
                        Log.e(AppsUpgradingDialogService.class.getSimpleName(),
                                ElipApp.getInstance().getString(
                                        R.string.rspsUpdateTransErr));
                    }
                });
            }

        }
    };

    /**
     * Returns the field as it is and may return null, which callers check.
     */
    public static AppsUpgradingDialogService getInstance() {
        if (instance == null) {
            synchronized (AppsUpgradingDialogService.class) {
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        installer = new AppUpgradeMod();
        downloader = new FileDownloader(
                RequestManager.getInstance().getQueue(), 1);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloader.clearAll();
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each flag defaults to true when the extra is absent.
        forceUpgrade = intent.getBooleanExtra("is_force", true);
        showProgress = intent.getBooleanExtra("extra_first", true);
        autoFinish = intent.getBooleanExtra(
                "DOWNLOAD_AUTO_FINISH", true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void initDialog(ThemedDialog dialog, Bundle savedInstanceState) {
        super.initDialog(dialog, savedInstanceState);
        setTitleRes(R.string.appUpgrade);
        setBackgroundRes(R.drawable.tittle_orange);
        // A forced upgrade hides the back button; dispatchDialogKey also swallows the back key in
        // that case.
        if (forceUpgrade) {
            setBackVisible(false);
        }
        updateProgress(0);
        setVersionInfo("");
    }

    /**
     * Tag and label are stored on the shared task, so a second call before the task runs
     * overwrites the first values.
     */
    public static void scheduleUpgradeCheck(String tag, String label) {
        upgradeCheckTask.setTag(tag);
        upgradeCheckTask.setLabel(label);
        handler.post(upgradeCheckTask);

    }

    /**
     * Merges the update list into the download list, so both are fetched and installed the same
     * way, with download items first.
     */
    public void applyAppLists(ArrayList<AppInfoEntity> updateApps,
                              ArrayList<AppInfoEntity> downloadApps,
                              ArrayList<AppInfoEntity> uninstallApps) {
        Boolean showAppCenter = true;

        downloadApps.addAll(updateApps);
        // If the merged list contains the app id on the next line, the AppUpgrader check is
        // skipped.
        for (int i = 0; i < downloadApps.size(); i++) {
            if ("104020210178".equals(downloadApps.get(i).getAppId())) {
                showAppCenter = false;
            }
        }
        if (showAppCenter) {
            AppUpgrader.checkUpgrade();
        }

        upgradeHandler.setInstallList(downloadApps);
        upgradeHandler.setUninstallList(uninstallApps);
    }

    /**
     * Uninstalls run before installs; uninstallNext moves on to installNext once its list is used
     * up.
     */
    public void startUpgrade(int listPosition) {
        upgradeHandler.resetIndex();
        upgradeHandler.uninstallNext(listPosition);
    }

    @Override
    public boolean dispatchDialogKey(ThemedDialog dialog, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                // When not forced, the back key falls through to the default case and the base
                // class handles it.
                if (forceUpgrade) {
                    return true;
                }
            }
            default: {
                return super.dispatchDialogKey(dialog, event);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Resets the status to -1 and pauses the active download so it stops once the dialog is
        // gone.
        status = -1;
        if (downloadController != null) {
            downloadController.pause();
        }
    }

    private void downloadApp(AppInfoEntity entity, int listPosition) {
        // Holds the shared download lock while choosing the file path and creating or resuming the
        // task.
        synchronized (DownloadLock.getLock()) {
            try {
                downloadDir = getExternalFilesDir(null).getAbsolutePath()
                        + "/KsDownload/download/apps";

                File downloadFile = new File(downloadDir);
                if (!downloadFile.exists()) {
                    downloadFile.mkdirs();
                }
                Uri uri = Uri.parse(entity.getPath());
                String fileName = uri.getLastPathSegment();
                localFilePath = downloadDir + "/" + fileName;
                sourceUrl = entity.getPath();

                // 防止重复任务
                downloadController = downloader.get(localFilePath, sourceUrl);
                if (downloadController == null) {
                    DownloadListener downloadListener = new DownloadListener(
                            listPosition);
                    downloadListener.setEntity(entity);
                    downloadListener.setPath(localFilePath);
                    downloadController = downloader.add(localFilePath,
                            sourceUrl, downloadListener);
                } else {
                    downloadController.resume();
                }
            } catch (Exception e) {
                // Any failure, such as a missing external files dir, skips this app and goes on to
                // the next install item.
                e.printStackTrace();
                upgradeHandler.installNext(listPosition);
            }
        }

    }

    private void uninstallApp(AppInfoEntity entity, int listPosition) {
        // The installer reports back to upgradeHandler, and its uninstall result messages
        // (102/103) move the walk forward.
        installer.uninstall(upgradeHandler, entity, listPosition);
    }

    private void installApp(String filePath, AppInfoEntity entity,
                            int listPosition) {
        // Install start and failure come back as messages 4 and 5; on 5 the handler moves to the
        // next install item.
        installer.startInstall(filePath, upgradeHandler, entity, listPosition);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    ExecuteServiceAIDL.Stub binder = new ExecuteServiceAIDL.Stub() {

        // Keeps the caller's callback weakly and sends it an empty progress update right away; the
        // returned entity is always null.
        @Override
        public TransmitEntity exchangeEntity(TransmitEntity transmitEntity,
                                             UpgradeCallBackAIDL callback) throws RemoteException {
            serviceCallbackRef = new WeakReference<UpgradeCallBackAIDL>(
                    callback);
            serviceCallbackRef.get().onUpgradeProgress("", 0);

            return null;
        }
    };

    /**
     * Holds the what-code of the last message handled, or -1 after finish.
     */
    private int status = -1;

    public int getStatus() {
        return status;
    }

    private WeakReference<UpgradeCallBackAIDL> serviceCallbackRef;
    UpgradeHandler upgradeHandler = new UpgradeHandler();
    private final boolean initialShowProgress = showProgress;

    private class UpgradeHandler extends Handler {
        private ArrayList<AppInfoEntity> uninstallList = null;
        private ArrayList<AppInfoEntity> installList = null;
        /**
         * A single index is shared by both phases; uninstallNext resets it before installNext so
         * the install phase starts at 0.
         */
        private int index = -1;

        public void setUninstallList(ArrayList<AppInfoEntity> uninstallApps) {
            uninstallList = uninstallApps;
        }

        public void setInstallList(ArrayList<AppInfoEntity> installApps) {
            installList = installApps;
        }

        public void resetIndex() {
            this.index = -1;
        }

        /**
         * Message codes: 0/1/2/3 are download start, progress, success and failure; 4/5 are
         * install start and failure; 101/102/103 are uninstall begin, failure and success; 1000 is
         * done and 1001 finishes the service.
         */
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            Bundle dataBundle = msg.getData();
            String appName = dataBundle.getString("APPNAME_KEY");
            String appPackageName = dataBundle
                    .getString("PACKAGE_NAME_KEY");
            String appVersion = dataBundle.getString("APP_VERSION");
            // DownloadListener messages carry no LIST_POSITION, so Bundle.getInt returns 0 for
            // them.
            int listPosition = dataBundle.getInt("LIST_POSITION");
            status = msg.what;
            switch (msg.what) {
                case 0:
                    // 下载开始
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Download->started " + appPackageName);
                    setVersionInfo(String.format(getResources().getString(
                            R.string.downloadApp), appName, appVersion));
                    break;
                case 1:
                    long downloadSize = dataBundle
                            .getLong("DOWNLOADED_SIZE_KEY");
                    long totalSize = dataBundle.getLong("TOTAL_SIZE_KEY");
                    // 下载进度
                    downloadSize = downloadSize > totalSize ? totalSize
                            : downloadSize;
                    int downLoadProgress = (int) ((float) downloadSize
                            / (float) totalSize * 100);

                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Download->progress " + downLoadProgress + "%");

                    break;
                case 2:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Download ->successed " + appPackageName);
                    // With autoFinish set, a finished download also queues the finish message.
                    if (autoFinish) {
                        sendEmptyMessage(1001);
                    }
                    break;
                case 3:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Download ->failed " + appPackageName);
                    break;
                case 4:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Install ->started " + appPackageName);

                    setVersionInfo(String.format(
                            getResources().getString(R.string.installApp),
                            appName));
                    break;
                case 5:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Install ->failed " + appPackageName);
                    // A failed install skips to the next install item rather than stopping the
                    // walk.
                    upgradeHandler.installNext(listPosition);

                    break;
                case 101:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "begin Uninstall ->" + appPackageName);
                    setVersionInfo(String.format(
                            getResources().getString(R.string.uninstallApp),
                            appName));
                    break;
                case 102:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Uninstall ->failed " + appPackageName);
                    // Failure and success of an uninstall both move to the next uninstall item.
                    upgradeHandler.uninstallNext(listPosition);

                    break;
                case 103:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Uninstall ->sucessed " + appPackageName);
                    upgradeHandler.uninstallNext(listPosition);
                    break;
                case 1001:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Task ->FINISH ");
                    finish();
                    break;
                case 1000:
                    Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                            "Task ->DONE ");
                    break;
                default:
                    break;
            }
        }

        /**
         * Example: with two uninstall items, index goes 0 and 1, then reaches 2, resets to -1 and
         * hands over to installNext.
         */
        public void uninstallNext(int listPosition) {
            index++;
            if (uninstallList == null || uninstallList.isEmpty()
                    || index >= uninstallList.size()) {
                resetIndex();
                installNext(listPosition);
            } else {
                AppInfoEntity destInfo = uninstallList.get(index);
                uninstallApp(destInfo, listPosition);
            }
        }

        /**
         * After the last install item, done (1000) and then finish (1001) are queued in that
         * order.
         */
        public void installNext(int listPosition) {
            index++;
            if (installList == null || installList.isEmpty()
                    || index >= installList.size()) {
                upgradeHandler.sendEmptyMessage(1000);
                upgradeHandler.sendEmptyMessage(1001);
            } else {
                AppInfoEntity destInfo = installList.get(index);
                downloadApp(destInfo, listPosition);
            }
        }
    }


    private class DownloadListener extends Listener<Void> {
        /**
         * Last percent reported, so updates are sent only when the percent rises.
         */
        private int progress = 0; //用来判断刷新
        /**
         * Tracks the download phase: 0 started, 1 in progress, 2 succeeded, 3 failed or idle;
         * onFinish reads it to decide whether to install.
         */
        private int state = 3;
        private AppInfoEntity entity = null;
        private String path = null;
        private int listPosition;

        public DownloadListener(int listPosition) {
            this.listPosition = listPosition;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setEntity(AppInfoEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progress = 0;
            state = 0;
            Message msg = upgradeHandler
                    .obtainMessage(0);
            Bundle dataBundle = new Bundle();
            dataBundle.putString("APPNAME_KEY", entity.getName());
            dataBundle.putString("PACKAGE_NAME_KEY", entity.getAppName());
            dataBundle.putString("APP_VERSION", entity.getVersion());
            msg.setData(dataBundle);
            upgradeHandler.sendMessage(msg);
        }

        @Override
        public void onError(NetroidError error) {
            state = 3;
            Message msg = upgradeHandler
                    .obtainMessage(3);
            Bundle dataBundle = new Bundle();
            dataBundle.putString("APPNAME_KEY", entity.getName());
            dataBundle.putString("PACKAGE_NAME_KEY", entity.getAppName());
            dataBundle.putString("APP_VERSION", entity.getVersion());
            msg.setData(dataBundle);
            upgradeHandler.sendMessage(msg);
            // After reporting the failure, the walk moves on to the next install item.
            upgradeHandler.installNext(listPosition);
        }

        @Override
        public void onSuccess(Void response) {
            onDownloadSuccess(response);

        }

        @Override
        @SuppressLint("LongLogTag")
        public void onProgressChange(long fileSize, long downloadedSize) {
            // Integer percent of the file; e.g. 512 of 2048 bytes gives 25.
            int percent = (int) ((float) downloadedSize / fileSize * 100);
            if (showProgress) {
                updateProgress(percent);
            }
            // Callback and handler messages are sent only when the percent rises, so there are at
            // most about 100 per file, while the dialog bar updates on every call when
            // showProgress is set.
            if (percent > progress) {
                try {
                    // The callback is held weakly and may already be gone, so it is checked on
                    // every use.
                    if (serviceCallbackRef != null && serviceCallbackRef.get() != null) {
                        serviceCallbackRef.get().onUpgradeProgress(
                                String.valueOf(percent) + "%", listPosition);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                progress = percent;
                state = 1;
                Message msg = upgradeHandler
                        .obtainMessage(1);
                Bundle dataBundle = new Bundle();
                dataBundle.putString("APPNAME_KEY", entity.getName());
                dataBundle.putString("PACKAGE_NAME_KEY", entity.getAppName());
                dataBundle.putString("APP_VERSION", entity.getVersion());
                dataBundle.putLong("DOWNLOADED_SIZE_KEY", downloadedSize);
                dataBundle.putLong("TOTAL_SIZE_KEY", fileSize);
                msg.setData(dataBundle);
                upgradeHandler.sendMessage(msg);
            }
            Log.d(AppsUpgradingDialogService.class.getSimpleName(),
                    "Download->current "
                            + installer.byte2MB(downloadedSize) + "/"
                            + installer.byte2MB(fileSize) + "MB");
        }

        public void onDownloadSuccess(Void response) {
            updateProgress(100);
            state = 2;
            Message msg = upgradeHandler
                    .obtainMessage(2);
            Bundle dataBundle = new Bundle();
            dataBundle.putString("APPNAME_KEY", entity.getName());
            dataBundle.putString("PACKAGE_NAME_KEY", entity.getAppName());
            msg.setData(dataBundle);
            upgradeHandler.sendMessage(msg);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Installs only if the download succeeded; the state is then reset so a later onFinish
            // does not install again.
            if (state == 2) {
                installApp(path, entity, listPosition);
            }
            state = 3;
        }
    }
}
