/*
 * One process-wide wrapper around the private preferences file elip_prefs, reading and writing
 * strings and ints such as the selected grade and class.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（当前年级/班级等）
 */
public class PreferenceUtils {
    private static PreferenceUtils instance;
    private SharedPreferences prefs;

    private PreferenceUtils(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        prefs = context.getApplicationContext().getSharedPreferences("elip_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtils(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so the value is stored before this returns.
        prefs.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
