// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served by any registry). Plain:
// log lines and exceptions go to android.util.Log, keys and the user e-mail go nowhere; nothing is
// reported. Written from the app's callers (app/CrashlyticsWrapper.kt).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void setUserEmail(String email) {
    }

    public static void setString(String key, String value) {
    }

    public static void setBool(String key, boolean value) {
    }

    public static void setDouble(String key, double value) {
    }

    public static void setInt(String key, int value) {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
