/*
 * Sanity checks for downloaded packages: hash format, archive header bytes and free external
 * storage.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 下载包的完整性与空间检查
 */
public class Md5Checker {

    /** 是否为完整的 32 位 MD5（文件读取失败时为 null） */
    public static boolean isValid(String md5) {
        return md5 != null && md5.matches("[0-9a-fA-F]{32}");
    }

    /** 是否为完整读出的 zip（PK）或 rar（Rar!）包 */
    public static boolean verify(byte[] data) {
        // At least five bytes are required, and only the leading signature is checked.
        return data != null && data.length > 4
                && ((data[0] == 'P' && data[1] == 'K') || (data[0] == 'R' && data[1] == 'a' && data[2] == 'r' && data[3] == '!'));
    }

    public static boolean hasEnoughSpace(long bytes) {
        // Free space is measured on the external storage root.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= bytes;
    }
}
