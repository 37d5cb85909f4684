// Stand-in for Netroid's BitmapImageCache (com.duowan.mobile.netroid.cache): an in-memory LRU of decoded images.
package com.duowan.mobile.netroid.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.duowan.mobile.netroid.toolbox.ImageLoader;

public class BitmapImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
