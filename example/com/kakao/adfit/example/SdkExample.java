package com.kakao.adfit.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.kakao.adfit.view.AdFitConfig;
import com.kakao.adfit.view.AdFitSdkInitializer;
import com.kakao.adfit.view.DeviceInfo;
import com.kakao.adfit.view.ViewabilityCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Provider;
import unnamed.WebViewBridge;

/**
 * The library as a host app uses it, run in Robolectric: start the SDK with its error reports
 * going to the stand-in server (stubs/MatrixServer.java) on the port in -Dmatrix.port, then print
 * what the library computes. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Prints only; nothing is asserted. The reporter's thread is a daemon, so the closing sleep is
     * what lets a report reach the server.
     */
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the network permissions the reporter's connection and connectivity lookup would
        // need on a device.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Bundle metaData = new Bundle();
        metaData.putString(AdFitConfig.REPORT_URL_KEY, "http://127.0.0.1:" + System.getProperty("matrix.port") + "/report");
        // Set before init so that any read of the app's meta-data during start-up already sees the
        // report URL.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        AdFitSdkInitializer.INSTANCE.init(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View ad = new View(activity);
        WebView webView = new WebView(activity);
        root.addView(ad, new FrameLayout.LayoutParams(300, 250));
        root.addView(webView, new FrameLayout.LayoutParams(1, 1));
        activity.setContentView(root);
        // Runs the queued main-looper work so the views are attached and laid out before anything
        // is measured.
        shadowOf(Looper.getMainLooper()).idle();

        // No WebView provider is installed here, so the probe's report goes to the server.
        System.out.println("user agent: " + DeviceInfo.getUserAgent(activity));
        System.out.println("viewable ratio: " + ViewabilityCalculator.getViewableRatio(ad, null));

        WebViewBridge bridge = new WebViewBridge(
                new Provider(() -> webView, () -> activity),
                new Provider(() -> webView, () -> webView),
                new Provider(() -> webView, () -> true),
                null, null, null, null, null);
        bridge.runInitialSetup();
        bridge.getJsInterface().getFontInfo("font1");
        // The bridge's script is evaluated through the main looper, so it has to be drained before
        // the last evaluated JavaScript is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("bridge script: " + shadowOf(webView).getLastEvaluatedJavascript());

        // Lets the reporter's thread finish sending before the process ends.
        Thread.sleep(1000);
    }
}
