/*
 * Checks the server for newer HTML module packages, downloads each one on its own background
 * thread, and, once the file passes an MD5 check, unpacks it onto external storage and writes its
 * metadata to config.txt in the package's folder. checkUpgrade fetches the remote list and
 * compares each usable entry with the locally stored config using compareVersion. Newer entries go
 * to handleUpdate, which creates one AppUpgrader per entry. Update type "1" downloads at once;
 * update type "2" first asks the user in a dialog. The download thread posts message 2 to the
 * Handler, which calls installUpdate. installUpdate reads the localFilePath set by the download
 * and the upgradeInfo set earlier, so setUpgradeInfo must be called before startDownload.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.HtmlInfo;
import com.zalvafen.tv189.elippadtm.mod.account.UpgradeRequests;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AppUpgrader {

    /**
     * Default message shown in the confirmation dialog for update type "2".
     */
    private String updateMessage = "有最新的模块包哦，亲快下载吧~";
    private Dialog dialog;
    /**
     * When true, the download loop stops after writing the current chunk.
     */
    private boolean cancelled = false;
    /**
     * Percentage of the content length received so far; for example, 51200 of 102400 bytes gives
     * (51200/102400)*100 = 50.
     */
    private int downloadProgress;
    /**
     * Set by the download thread to the save folder plus the URL's file name; installUpdate reads
     * it later to find the archive.
     */
    private String localFilePath;
    private Thread downloadThread;

    /**
     * One request helper shared by every checkUpgrade call, since checkUpgrade is static.
     */
    private static UpgradeRequests upgradeRequests = new UpgradeRequests();

    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
     * this AppUpgrader. Message 1 (progress) falls through to default and is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // installUpdate only starts a worker thread, so the success toast appears as
                    // soon as unpacking begins, not after it ends.
                    installUpdate();
                    showToast(ElipApp.getInstance().getResources().getString(R.string.updateSuccess));
                    break;
                default:
                    break;
            }
        }

    };
    private HtmlInfo upgradeInfo;

    public void setUpgradeInfo(HtmlInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Upgrade type "3" maps to /.tech/ and "4" to /.stud/; every other case maps to /.readbook/.
     * Each path ends with a slash so a file name or config.txt can be appended directly, and the
     * method needs upgradeInfo to be set.
     */
    public String getSaveDir() {
        if (upgradeInfo.getUpgradeType().equals("3")) {
            return Environment.getExternalStorageDirectory().getPath() + "/.tech/";
        } else if (upgradeInfo.getUpgradeType().equals("4")) {
            return Environment.getExternalStorageDirectory().getPath() + "/.stud/";
        } else if (upgradeInfo.getUpdateType().equals("5")) {
            return Environment.getExternalStorageDirectory().getPath() + "/.readbook/";
        } else {
            return Environment.getExternalStorageDirectory().getPath() + "/.readbook/";
        }
    }

    /**
     * Starts an asynchronous request; all of the decision logic runs later in the listener's
     * callbacks.
     */
    public static void checkUpgrade() {
        upgradeRequests.checkHtmlsUpgrade(new HttpRequest.OnResponseListener() {
            @Override
            public void responseSuccess(Object response) {
                ResponseInfo<ArrayList<HtmlInfo>> responseInfo = (ResponseInfo<ArrayList<HtmlInfo>>) response;
                onSuccess(responseInfo);
            }

            public void onSuccess(ResponseInfo<ArrayList<HtmlInfo>> response) {
                // The user type filters role-specific packages: type "3" entries count only for
                // user type "2", and type "4" entries only for user type "1".
                UserInfoBean userInfoBean = UserInfoManager.getInstance(ElipApp.getInstance()).getUserInfo();
                ArrayList<HtmlInfo> readbookList = new ArrayList<>();
                ArrayList<HtmlInfo> teacherList = new ArrayList<>();
                ArrayList<HtmlInfo> studentList = new ArrayList<>();
                // Entries are examined only when the response code is 0 and the list is non-empty;
                // any other response is ignored without a message.
                if (response != null && response.getCode() == 0 && response.getInfo() != null && response.getInfo().size() > 0) {
                    for (HtmlInfo upgradeInfo : response.getInfo()) {
                        if (upgradeInfo.getUpgradeType().equals("5")) {
                            // An empty config means this package was never installed; otherwise
                            // the config holds the metadata saved by installUpdate.
                            String config = readConfig("/.readbook/");
                            if (!TextUtils.isEmpty(config)) {
                                HtmlInfo info = (HtmlInfo) new Gson().fromJson(config, HtmlInfo.class);
                                // Remote version first, so a positive result means the server copy
                                // is newer; for example, "1.2.10" against "1.2.9" returns 1.
                                int result = compareVersion(upgradeInfo.getVersion(), info.getVersion());
                                if (result > 0) {
                                    readbookList.add(upgradeInfo);
                                }
                            } else {
                                // For a package that is not yet installed, only update type "1"
                                // starts a download here; other update types are skipped.
                                if (upgradeInfo.getUpdateType().equals("1")) {
                                    handleUpdate(upgradeInfo);
                                }
                            }


                        } else if (upgradeInfo.getUpgradeType().equals("3") && userInfoBean.getUserType().equals("2")) {
                            String config = readConfig("/.tech/");
                            if (!TextUtils.isEmpty(config)) {
                                HtmlInfo info = (HtmlInfo) new Gson().fromJson(config, HtmlInfo.class);
                                int result = compareVersion(upgradeInfo.getVersion(), info.getVersion());
                                if (result > 0) {
                                    teacherList.add(upgradeInfo);
                                }
                            } else {
                                if (upgradeInfo.getUpdateType().equals("1")) {
                                    handleUpdate(upgradeInfo);
                                }
                            }
                        } else if (upgradeInfo.getUpgradeType().equals("4") && userInfoBean.getUserType().equals("1")) {
                            //读取本文件
                            String config = readConfig("/.stud/");
                            if (!TextUtils.isEmpty(config)) {
                                HtmlInfo info = (HtmlInfo) new Gson().fromJson(config, HtmlInfo.class);
                                int result = compareVersion(upgradeInfo.getVersion(), info.getVersion());
                                if (result > 0) {
                                    studentList.add(upgradeInfo);
                                }
                            } else {
                                if (upgradeInfo.getUpdateType().equals("1")) {
                                    handleUpdate(upgradeInfo);
                                }
                            }
                        }
                    }
                    // Lists are handed on only after the whole response has been scanned, in the
                    // order read-book, teacher, student.
                    downloadAll(readbookList);
                    downloadAll(teacherList);
                    downloadAll(studentList);
                }
            }

            @Override
            public void responseError(Response response) {
                // A duration of 1 equals Toast.LENGTH_LONG.
                Toast.makeText(ElipApp.getInstance(), response.toString(), 1).show();
            }
        });
    }

    /**
     * With two or more entries, only those with update type "1" go on to handleUpdate. A single
     * entry is passed on whatever its type, so a lone type "2" entry still gets a dialog. An empty
     * list does nothing.
     */
    public static void downloadAll(ArrayList<HtmlInfo> readbookList) {
        if (readbookList.size() > 1) {
            for (int i = 0; i < readbookList.size(); i++) {
                if (readbookList.get(i).getUpdateType().equals("1")) {
                    handleUpdate(readbookList.get(i));
                }
            }
        } else if (readbookList.size() > 0) {
            handleUpdate(readbookList.get(0));
        }
    }

    /**
     * 读取配置文件
     */
    public static String readConfig(String type) {
        // The path is the storage root plus type plus "config.txt", so type must begin and end
        // with a slash, as "/.readbook/" does.
        StringBuilder builder = FileUtils3.readFile(Environment.getExternalStorageDirectory().getPath() + type + "config.txt", "UTF-8");
        return builder.toString();
    }

    public static void handleUpdate(HtmlInfo upgradeInfo) {
        // Locks on the HtmlInfo instance itself; each call builds a fresh AppUpgrader, so every
        // package has its own download state, Handler and dialog. Update types other than "1" and
        // "2" fall through without action.
        synchronized (upgradeInfo) {
            if (upgradeInfo.getUpdateType().equals("1")) {
                AppUpgrader appUpgrader = new AppUpgrader();
                appUpgrader.setUpgradeInfo(upgradeInfo);
                appUpgrader.startDownload();
            } else if (upgradeInfo.getUpdateType().equals("2")) {
                AppUpgrader appUpgrader = new AppUpgrader();
                appUpgrader.setUpgradeInfo(upgradeInfo);
                appUpgrader.showUpdateDialog();
            }
        }
    }

    private void showUpdateDialog() {
        // Needs a current top activity from ActivityStack to host the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.getInstance().getTopActivity());
        builder.setTitle(upgradeInfo.getFileName() + "模块更新");
        builder.setMessage(updateMessage);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
    }

    private void startDownload() {
        startDownloadThread();
    }

    private void startDownloadThread() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            try {
                // The saved file name is the last path segment of the download URL.
                String filename = new File(upgradeInfo.getFilePath()).getName();
                URL url = new URL(upgradeInfo.getFilePath());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // HttpURLConnection returns -1 when the server gives no length; the value is used
                // only for the progress figure.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(getSaveDir());
                // mkdir creates only the last folder level, so the storage root must already
                // exist.
                if (!file.exists()) {
                    file.mkdir();
                }
                localFilePath = getSaveDir() + filename;

                File ApkFile = new File(localFilePath);
                FileOutputStream fos = new FileOutputStream(ApkFile);

                int count = 0;
                byte[] buf = new byte[1024];
                while (true) {
                    // Any read of zero or fewer bytes counts as end of stream: nothing more is
                    // written and message 2 starts installation.
                    int read = is.read(buf);
                    count += read;
                    downloadProgress = (int) (((float) count / length) * 100);
                    // 更新进度
                    handler.sendEmptyMessage(1);
                    if (read > 0) {
                        fos.write(buf, 0, read);
                    } else {
                        handler.sendEmptyMessage(2);
                        // 下载完成通知安装
                        // 下载完成
                        break;
                    }
                    if (cancelled) {
                        break;
                    }
                }
                // IO or URL errors are only printed; no install message is sent in that case.
                fos.close();
                is.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    private void installUpdate() {
        // Unpacking and file writes run on a separate thread so the Handler's thread is not
        // blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(localFilePath);
                //MD5校验
                if (file.exists() && Md5Checker.isValid(FileUtils3.getFileMd5(file))) {
                    try {
                        // Archives are unpacked into the external storage root, not into the save
                        // folder.
                        if (localFilePath.endsWith(".zip")) {
                            //解压文件
                            ArchiveUtils.unzip(localFilePath, Environment.getExternalStorageDirectory().getPath());
                        } else if (localFilePath.endsWith(".rar")) {
                            // A file that is neither .zip nor .rar is not unpacked, but its config
                            // is still written and the file is deleted.
                            ArchiveUtils.unrar(localFilePath, Environment.getExternalStorageDirectory().getPath());
                        }
                        Gson gson = new Gson();
                        // Saving upgradeInfo as JSON records the installed version that the next
                        // checkUpgrade compares against.
                        FileUtils3.writeFile(getSaveDir() + "config.txt", gson.toJson(upgradeInfo));
                        FileUtils3.deleteFile(localFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     */
    public static int compareVersion(String version1, String version2) {
        // Parts are split on dots after trimming and each is parsed with Integer.valueOf, so a
        // non-numeric part throws NumberFormatException.
        String[] version1Array = version1.trim().split("\\.");
        String[] version2Array = version2.trim().split("\\.");
        int index = 0;
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        // Holds the first non-zero part difference; the loop stops at that part or at the end of
        // the shorter array.
        int diff = 0;
        // 循环判断每位的大小
        while (index < minLen
                && (diff = Integer.valueOf(version1Array[index])
                - Integer.valueOf(version2Array[index])) == 0) {
            index++;
        }
        // Equal shared parts mean the longer version wins; for example, "2.1" against "2.1.3"
        // returns -1, while "1.10" against "1.9" has diff 1 and returns 1.
        if (diff == 0) {
            // 如果位数不一致，位数多者为大
            if (version1Array.length == version2Array.length) {
                return 0;
            }
            return version1Array.length > version2Array.length ? 1 : -1;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * 显示Toast提醒消息
     */
    private void showToast(String msg) {
        // Shows the toast over the application context with the alert1_bg background.
        ToastUtils.showToastWithBackground(ElipApp.getInstance(), msg,
                Toast.LENGTH_SHORT, R.drawable.alert1_bg);
    }

}
