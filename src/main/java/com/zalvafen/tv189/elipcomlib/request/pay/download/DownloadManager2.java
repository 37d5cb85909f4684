/*
 * Keeps one shared file downloader that fetches a URL to its local path. It can discard the latest
 * download and hands a finished package to the system installer.
 */
package com.zalvafen.tv189.elipcomlib.request.pay.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.utils.UrlUtils;

import java.io.File;

/**
 * 下载并安装支付宝客户端
 */
public class DownloadManager2 {
    private static DownloadManager2 instance;
    private FileDownloader downloader;
    /**
     * Controller of the most recent download only, so cancel affects only that one.
     */
    private FileDownloader.DownloadController controller;

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void download(Listener<Void> listener, String url, Context context) {
        if (downloader == null) {
            // Created on first use on the shared request queue, with one download running at a
            // time.
            downloader = new FileDownloader(RequestManager.getInstance().getQueue(), 1);
        }
        controller = downloader.add(UrlUtils.getLocalPath(url), url, listener);
    }

    public void cancel() {
        if (controller != null) {
            controller.discard();
        }
    }

    public void install(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Required when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
