/*
 * Reports the external storage total and free size in whole megabytes.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储容量（单位 MB）
 */
public class StorageUtils {
    private static StorageUtils instance;

    public static synchronized StorageUtils getInstance() {
        if (instance == null) {
            instance = new StorageUtils();
        }
        return instance;
    }

    private StatFs stat() {
        // A new StatFs is made on each call, so each figure reflects the current state.
        return new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    public long getTotalSize() {
        // Integer division truncates; for example, 1.5 MB reports as 1.
        return stat().getTotalBytes() / 1024 / 1024;
    }

    public long getAvailableSize() {
        return stat().getAvailableBytes() / 1024 / 1024;
    }
}
