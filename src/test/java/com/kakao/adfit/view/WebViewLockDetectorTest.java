/*
 * Checks the JSON that the WebView lock detector posts for each probe result, using a local
 * endpoint set as the report URL. send() builds a detector with the background_bounce entry path
 * and 42 ms of elapsed time, sends its report and waits for one body. The first test relies on
 * arrival order: whatever arrives next belongs to the next send that produced anything.
 */
package com.kakao.adfit.view;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import com.kakao.adfit.common.matrix.MatrixManager;
import com.kakao.adfit.view.WebViewLockDetector.EntryPath;
import com.kakao.adfit.view.WebViewProbe.ProbeResult;
import com.kakao.adfit.view.WebViewProbe.SkipReason;
import com.kakao.adfit.ReportEndpoint;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewLockDetectorTest {
    private ReportEndpoint endpoint;

    @Before
    public void setUp() throws Exception {
        endpoint = new ReportEndpoint();
        Application app = RuntimeEnvironment.getApplication();
        // A fresh metadata bundle, so the report URL is its only entry.
        app.getApplicationInfo().metaData = new Bundle();
        app.getApplicationInfo().metaData.putString(AdFitConfig.REPORT_URL_KEY, endpoint.url());
        AdFitConfig.initialize(app);
        MatrixManager.INSTANCE.initialize(app);
    }

    @After
    public void tearDown() {
        endpoint.stop();
    }

    private JSONObject send(ProbeResult state) throws Exception {
        new WebViewLockDetector(state, EntryPath.BACKGROUND_BOUNCE, 42).send();
        String body = endpoint.received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report arrived", body);
        return new JSONObject(body);
    }

    @Test
    public void sendReportsUnsafeProbeOnceAndSafeNever() throws Exception {
        PackageInfo webView = new PackageInfo();
        // The WebView package's versionName becomes the webview_version tag.
        webView.versionName = "120.0.1";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // A safe probe sends nothing; the next body to arrive comes from the busy probe.
        new WebViewLockDetector(new ProbeResult.ProbeSafe(), EntryPath.MAIN_DIRECT, 1).send();
        JSONObject json = send(new ProbeResult.ProbeBusy(SkipReason.OTHER_BUSY));
        // The result tag is skip_ followed by the lower-cased skip reason, next to the entry path
        // and the WebView version.
        assertEquals("{\"result\":\"skip_other_busy\",\"entry_path\":\"background_bounce\",\"webview_version\":\"120.0.1\"}",
                json.getJSONObject("tags").toString());
        // The elapsed time goes into extra as a string.
        assertEquals("{\"eval_elapsed_ms\":\"42\"}", json.getJSONObject("extra").toString());
        // The fingerprint groups reports by detector and result.
        assertEquals("[\"webview-lock-detector\",\"skip_other_busy\"]", json.getJSONArray("fingerprint").toString());
        // The report carries an empty thread list and no breadcrumbs.
        assertEquals("{\"values\":[]}", json.getJSONObject("threads").toString());
        assertEquals("[]", json.getJSONArray("breadcrumbs").toString());
        assertEquals("warning", json.getString("level"));
        assertTrue(json.has("contexts"));
        // The next arrival is the next send: the safe probe and the busy one went out at most once.
        assertEquals("unavailable", send(new ProbeResult.ProbeUnavailable()).getJSONObject("tags").getString("result"));
    }

    @Test
    public void sendLabelsSelfEvalFailAndReportsBuildFailure() throws Exception {
        JSONObject json = send(new ProbeResult.ProbeBusy(SkipReason.SELF_EVAL_FAIL));
        assertEquals("skip_self_eval_fail", json.getJSONObject("tags").getString("result"));
        // With a null reason the report body fails to build, and the detector posts the resulting
        // NullPointerException instead, with no tags.
        json = send(new ProbeResult.ProbeBusy(null));
        assertFalse(json.has("tags"));
        assertEquals("java.lang.NullPointerException",
                json.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("type"));
    }
}
