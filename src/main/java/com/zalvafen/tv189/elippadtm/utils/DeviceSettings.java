/*
 * Static helpers that change device-wide settings: they read the provisioned flag, set a
 * component's enabled state, fix the time zone to GMT+08:00 and switch the system locale to
 * Locale.CHINA. The locale change uses reflection on the hidden ActivityManagerNative and
 * IActivityManager APIs. It fetches the activity manager, reads its current Configuration, sets
 * the locale and pushes it back, then flags the settings provider for backup.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.app.AlarmManager;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceSettings {
    public static boolean isDeviceProvisioned(Context context) {
        // An unset value defaults to 1, so the device counts as provisioned when the setting is
        // missing.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1) == 1;
    }

    public static void setComponentEnabled(Context context, ComponentName component) {
        // Writes the disabled state for the given component; DONT_KILL_APP keeps its app process
        // running.
        context.getPackageManager().setComponentEnabledSetting(
                component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void setTimeZoneChina(Context context) {
        // 设置时区
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTimeZone("GMT+08:00");
    }

    public static void setLocaleChina(Context context) {
        try {
            // Each helper catches its own failure and returns null. A failed lookup therefore
            // shows up here as a NullPointerException on config, which the catch below handles,
            // and the backup notice is then skipped.
            Object activityManager = getActivityManager();
            Configuration config = getConfiguration(activityManager);

            // 设置为中文
            config.setLocale(Locale.CHINA);

            updateConfiguration(activityManager, config);

            // 设置完成后备份文件
            BackupManager.dataChanged("com.android.providers.settings");
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private static Object getActivityManager() {
        Object activityManager = null;
        try {
            // 获取到ActivityManagerNative类
            Class aManager = Class.forName("android.app.ActivityManagerNative");
            // 获取静态方法getDefault()
            Method getDefault = aManager.getMethod("getDefault");
            // 获得ActivityManager
            activityManager = getDefault.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activityManager;
    }

    private static Configuration getConfiguration(Object activityManager) {
        Configuration configuration = null;
        try {
            // 获取到ActivityManager类
            Class amClass = Class.forName("android.app.IActivityManager");

            // 获取configuration
            Method getConfiguration = amClass.getMethod("getConfiguration");
            configuration = (Configuration) getConfiguration.invoke(activityManager);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return configuration;
    }

    private static void updateConfiguration(Object activityManager, Configuration configuration) {
        try {
            // 获取到ActivityManager类
            Class amClass = Class.forName("android.app.IActivityManager");

            // 更新configuration
            Method updateConfiguration = amClass.getMethod("updateConfiguration",
                    Configuration.class);
            updateConfiguration.invoke(activityManager, configuration);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
