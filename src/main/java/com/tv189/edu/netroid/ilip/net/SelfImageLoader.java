/*
 * Extends netroid's ImageLoader so an image URL can name an asset, a file path or a drawable id as
 * well as a web address. buildRequest strips the scheme prefix and returns an ImageRequest whose
 * perform reads the bytes locally instead of over the network. Any other URL goes through as a
 * plain network request. Each request built here gets a ten-minute cache expiry through
 * makeRequest.
 */
package com.tv189.edu.netroid.ilip.net;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.ImageRequest;
import com.duowan.mobile.netroid.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: SelfImageLoader
 * @Description: 自定义图片加载器，继承自ImageLoader。支持网络、assets、sdcard和drawable资源图片的加载。
 */
public class SelfImageLoader extends ImageLoader {
    /**
     * 网络地址
     */
    static final public String RES_HTTP = "http://";
    /**
     * Assets目录下图片路径前缀
     */
    static final public String RES_ASSETS = "assets://";
    /**
     * 资源id
     */
    static final public String RES_DRAWABLE = "drawable://";
    /**
     * SD路径
     */
    static final public String RES_SDCARD = "sdcard://";

    private AssetManager mAssetManager;
    private Resources mResources;

    /**
     * 构造函数
     * 
     * @param queue
     * @param cache
     * @param resources
     * @param assetManager
     */
    public SelfImageLoader(RequestQueue queue, ImageCache cache, Resources resources,
            AssetManager assetManager) {
        super(queue, cache);
        this.mResources = resources;
        this.mAssetManager = assetManager;
    }

    @Override
    public ImageRequest buildRequest(String url, int maxWidth, int maxHeight) {
        url = checkUrlEmpty(url);
        ImageRequest request;
        if (url.startsWith(RES_ASSETS)) {
            request = new ImageRequest(url.substring(RES_ASSETS.length()), maxWidth, maxHeight) {
                @Override
                public NetworkResponse perform() {
                    NetworkResponse networkResponse;
                    try {
                        networkResponse = new NetworkResponse(toBytesAndClose(mAssetManager.open(getUrl())),
                                "UTF-8");
                    } catch (IOException e) {
                        // A read failure returns a one-byte body instead of throwing; all three
                        // local branches use the same fallback.
                        networkResponse = new NetworkResponse(new byte[1], "UTF-8");
                    }
                    return networkResponse;
                }
            };
        } else if (url.startsWith(RES_SDCARD)) {
            request = new ImageRequest(url.substring(RES_SDCARD.length()), maxWidth, maxHeight) {
                @Override
                public NetworkResponse perform() {
                    NetworkResponse networkResponse;
                    try {
                        // The remainder is used as a file path, and the stream is closed even if
                        // reading fails.
                        networkResponse = new NetworkResponse(
                                toBytesAndClose(new FileInputStream(getUrl())), "UTF-8");
                    } catch (IOException e) {
                        networkResponse = new NetworkResponse(new byte[1], "UTF-8");
                    }
                    return networkResponse;
                }
            };

        } else if (url.startsWith(RES_DRAWABLE)) {
            request = new ImageRequest(url.substring(RES_DRAWABLE.length()), maxWidth, maxHeight) {
                @Override
                public NetworkResponse perform() {
                    NetworkResponse networkResponse;
                    try {
                        int drawableId = Integer.parseInt(getUrl());
                        Bitmap bitmap = BitmapFactory.decodeResource(mResources, drawableId);
                        // The decoded Bitmap is re-encoded as PNG, so this branch hands over bytes
                        // just like the other sources.
                        networkResponse = new NetworkResponse(bitmap2Bytes(bitmap), "UTF-8");
                    } catch (Exception e) {
                        networkResponse = new NetworkResponse(new byte[1], "UTF-8");
                    }
                    return networkResponse;
                }
            };

        } else {
            request = new ImageRequest(url, maxWidth, maxHeight);
        }

        // Applied after every branch, so local images are cached for ten minutes too.
        makeRequest(request);

        return request;
    }

    /**
     * 设置请求的缓存过期时间
     * 
     * @param request
     */
    @SuppressLint("NewApi")
    public void makeRequest(ImageRequest request) {
        // Every buildRequest result passes through here, so overriding this method changes the
        // expiry for all sources at once.
        request.setCacheExpireTime(TimeUnit.MINUTES, 10);
    }

    /**
     * 将InputStream转换为byte[]
     * 
     * @param input
     * @return
     * @throws IOException
     */
    public static byte[] toBytes(InputStream input) throws IOException {
        // Copies in 16 KB chunks until read returns -1 and leaves the stream open for the caller.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[16 * 1024];
        int read;
        while ((read = input.read(buff, 0, buff.length)) != -1) {
            baos.write(buff, 0, read);
        }
        baos.flush();
        return baos.toByteArray();
    }

    private static byte[] toBytesAndClose(InputStream input) throws IOException {
        try {
            return toBytes(input);
        } finally {
            input.close();
        }
    }

    /**
     * 将Bitmap转化为byte[]
     * 
     * @param bitmap
     * @return
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG keeps the image lossless at the cost of a larger byte array.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 如果URL为null或空白，默认使用http://，以免发生空指针异常
     * 
     * @param url
     * @return
     */
    private String checkUrlEmpty(String url) {
        if (url == null) {
            return RES_HTTP;
        }
        // Whitespace-only input is replaced as well, but a non-blank URL is returned untrimmed.
        if (url.trim().length() == 0) {
            url = RES_HTTP;
        }
        return url;
    }
}
