package com.kakao.adfit.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences.
 */
public final class Prefs {

    private Prefs() {
    }

    public static SharedPreferences of(Context context) {
        // MODE_PRIVATE keeps the file to this app's uid. Every call with this name reaches the
        // same file.
        return context.getSharedPreferences("com.kakao.adfit.sdk", Context.MODE_PRIVATE);
    }

    public static final class PrefsProvider {

        private PrefsProvider() {
        }

        /**
         * The WebView user agent that DeviceInfo stored, or null.
         */
        public static String readUserAgent(Context context) {
            // This reads the file that of() opens, so values written through of() are seen here.
            return of(context).getString("adfit_webview_ua", null);
        }
    }
}
