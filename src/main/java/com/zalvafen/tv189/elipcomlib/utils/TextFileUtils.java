/*
 * Writes text to a named file in the log directory and returns the result of FileUtils3.writeFile.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;

import com.zalvafen.tv189.elippadtm.utils.UserPrefs;

import java.io.File;

/**
 * 文本写入应用日志目录（崩溃日志）
 */
public class TextFileUtils {

    public static boolean writeToFile(Context context, String text, String fileName) {
        return FileUtils3.writeFile(new File(UserPrefs.getLogPath(context), fileName).getPath(), text);
    }
}
