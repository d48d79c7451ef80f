package com.kakao.adfit.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's logger. Until init, and in a debuggable app, warnings and errors are logged; in a
 * release app only errors.
 */
public final class AdLogger {
    public static final AdLogger INSTANCE = new AdLogger();
    private static final String TAG = "AdFitSDK";
    /**
     * Starts at WARN, so warnings are logged before init has run.
     */
    private static volatile int minLevel = Log.WARN;

    private AdLogger() {
    }

    public final void init(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Release apps are raised to ERROR, which silences warn.
        minLevel = debuggable ? Log.WARN : Log.ERROR;
    }

    public static void warn(String message) {
        if (minLevel <= Log.WARN) {
            Log.w(TAG, message);
        }
    }

    /**
     * Errors ignore the level and are always logged.
     */
    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
