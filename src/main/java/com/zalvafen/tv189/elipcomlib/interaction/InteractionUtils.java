/*
 * Reports whether a service with a given class name is among the services ActivityManager lists as
 * running.
 */
package com.zalvafen.tv189.elipcomlib.interaction;

import android.app.ActivityManager;
import android.content.Context;

public class InteractionUtils {

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report instead of
        // capping the list.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches the fully qualified name exactly, so "com.example.FooService" can match but
            // "FooService" never does. A null className returns false, since equals(null) is
            // false.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
