/*
 * Keeps one process-wide request queue, image loader and file downloader in static fields, which
 * init builds together and the static helpers then use. init must run once before any other
 * method, because the helpers use the fields without null checks; a second call throws. The image
 * loader and the downloader both send their work through the same queue, which has a disk cache
 * under the app cache directory.
 */
package com.tv189.edu.netroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.BitmapImageCache;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.image.NetworkImageView;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.tv189.edu.netroid.ilip.net.SelfImageLoader;

import java.io.File;

public class Netroid {
    /**
     * Stays null until init; the null check in init relies on this to reject a second call.
     */
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    private static FileDownloader mFileDownloader;

    private Netroid() {
    }

    public static RequestQueue init(Context context) {
        if (mRequestQueue != null) {
            throw new IllegalStateException("initialized");
        }
        // The 4 sets the number of worker threads for the queue. The disk cache sits inside the
        // app's private cache directory.
        mRequestQueue = new RequestQueue(createNetWork(), 4, new DiskCache(new File(
                context.getCacheDir(), Const.HTTP_DISK_CACHE_DIR_NAME), Const.HTTP_DISK_CACHE_SIZE));
        mImageLoader = new SelfImageLoader(mRequestQueue, new BitmapImageCache(Const.HTTP_MEMORY_CACHE_SIZE),
                context.getResources(), context.getAssets());
        // The 1 lets only one download run at a time; further adds wait their turn.
        mFileDownloader = new FileDownloader(mRequestQueue, 1);
        // Starts the queue only after the loader and downloader are wired to it.
        mRequestQueue.start();
        return mRequestQueue;
    }
    
    /**
     * 显示图片
     * 
     * @param imageUrl  图片地址
     * @param imageView  图片显示的View
     */
    public static void displayImage(String imageUrl, ImageView imageView) {
    	// The two zeros mean no placeholder or error image. The zero width and height in get mean
    	// no downscaling.
    	ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, 0, 0);
        mImageLoader.get(imageUrl, listener, 0, 0);
    }
    
    /**
     * 显示图片
     * 
     * @param imageUrl  图片地址
     * @param imageView  图片显示的View
     * @param listener  定义回调监听接口
     */
    public static void displayImage(String imageUrl, ImageView imageView, ImageLoader.ImageListener listener) {
        mImageLoader.get(imageUrl, listener, 0, 0);
    }

    /**
     * 显示图片
     * 
     * @param url 图片地址
     * @param imageView 继承ImageView，处理网络图片的ImageView
     */
    public static void displayImage(String url, NetworkImageView imageView) {
    	imageView.setImageUrl(url, mImageLoader);
    }

    /**
     * 仅仅下载文件
     */
    public static FileDownloader.DownloadController addFileDownload(String storeFile, String url, Listener<Void> listener) {
        return mFileDownloader.add(storeFile, url, listener);
    }

    /**
     * 暂停文件下载
     */
    public static Boolean pauseFileDownload(String storeFile, String url, Listener<Void> listener) {
        FileDownloader.DownloadController controller = mFileDownloader.get(storeFile, url);
        // Returns false when no download is registered for this file and url pair.
        return controller != null && controller.pause();
    }

    @SuppressLint("NewApi")
    public static Network createNetWork() {
        HttpStack stack;
        // Uses HttpURLConnection through HurlStack from API 9 on, and the Apache HttpClient stack
        // below that.
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new HurlStack(Const.USER_AGENT, null);
        } else {
            stack = new HttpClientStack(Const.USER_AGENT);
        }
        Network network = new BasicNetwork(stack, "UTF-8");
        return  network;
    }

    /**
     * Returns null if init has not run yet.
     */
    public static FileDownloader getmFileDownloader() {
        return mFileDownloader;
    }

    public static ImageLoader getmImageLoader() {
        return mImageLoader;
    }

}
