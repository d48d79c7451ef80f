package com.kakao.adfit.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings the host app gives in its manifest's application meta-data.
 */
public final class AdFitConfig {
    /** Where error reports are POSTed; with none set, no report is sent. */
    public static final String REPORT_URL_KEY = "com.kakao.adfit.REPORT_URL";
    /** "true" turns on the WebView user-agent timing report. */
    public static final String WEBVIEW_REPORT_KEY = "com.kakao.adfit.WEBVIEW_UA_REPORT";

    private static volatile String reportUrl;
    private static volatile boolean webViewReportEnabled;

    private AdFitConfig() {
    }

    /**
     * The meta-data is read once here. Values changed afterwards are not seen until this runs
     * again.
     */
    public static void initialize(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            AdLogger.error("Failed to read the app's meta-data", e);
        }
        // A value under the key that is not a string reads as null, which turns reporting off.
        reportUrl = metaData != null ? metaData.getString(REPORT_URL_KEY) : null;
        // The value must be stored as a boolean. A missing key, or a string such as "true", gives
        // false.
        webViewReportEnabled = metaData != null && metaData.getBoolean(WEBVIEW_REPORT_KEY);
    }

    public static String getReportUrl() {
        return reportUrl;
    }

    public static boolean isWebViewReportEnabled() {
        return webViewReportEnabled;
    }
}
