/*
 * Reads the version name of the WebView package currently in use. A missing package, a null
 * version name or any Throwable from the lookup all yield the string "unknown" instead.
 */
package com.kakao.adfit.view;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

public final class WebViewInfo {
    public static final WebViewInfo INSTANCE = new WebViewInfo();

    private WebViewInfo() {
    }

    public final String getWebViewVersion() {
        try {
            PackageInfo packageInfo = WebView.getCurrentWebViewPackage();
            String versionName = packageInfo != null ? packageInfo.versionName : null;
            return versionName == null ? "unknown" : versionName;
        } catch (Throwable e) {
            return "unknown";
        }
    }
}
