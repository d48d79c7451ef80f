/*
 * Reports events and exceptions through the crash and event reporter and checks the JSON bodies
 * that a local HTTP endpoint receives. Each test first points the config at the endpoint through
 * application metadata, then initializes the manager, reports something and parses what arrived.
 * The endpoint's received queue is the only way to see output: next() blocks for one body, and
 * drain() waits for the sender's queued work to finish. start() initializes the config before the
 * manager, and the last test calls it again to switch endpoints.
 */
package com.kakao.adfit.common.matrix;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;
import com.kakao.adfit.matrix.MatrixMessage;
import com.kakao.adfit.view.AdFitConfig;
import com.kakao.adfit.ReportEndpoint;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MatrixReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportEndpoint endpoint;

    @Before
    public void setUp() throws Exception {
        endpoint = new ReportEndpoint();
        // Every test begins with a live endpoint, so a report can arrive at once.
        start(endpoint.url());
    }

    @After
    public void tearDown() {
        endpoint.stop();
    }

    // Starts the config and the reporter as AdFitSdkInitializer does, with the given endpoint.
    private void start(String url) {
        Bundle meta = new Bundle();
        meta.putString(AdFitConfig.REPORT_URL_KEY, url);
        // The whole metadata bundle is replaced, so the report URL is its only entry; with a null
        // url the key is present but holds null.
        app.getApplicationInfo().metaData = meta;
        AdFitConfig.initialize(app);
        MatrixManager.INSTANCE.initialize(app);
    }

    private JSONObject next() throws Exception {
        // Waits up to ten seconds for one posted body, so a report that is never sent fails here
        // and not in a later assertion.
        String body = endpoint.received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report arrived", body);
        return new JSONObject(body);
    }

    private void drain() throws Exception {
        // Reports go out in order on one sender thread, so an empty task submitted now completes
        // only after every report queued before it.
        MatrixManager.INSTANCE.getSender().submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void reportPostsEventFilledWithSdkAppAndDevice() throws Exception {
        // A message event with no throwable; the reporter fills the fields checked below,
        // including release, sdk, contexts and threads.
        MatrixEvent event = MatrixEvent.Companion.create(new MatrixMessage("hello"), null, MatrixLevel.INFO);
        event.setPlatform("test");
        MatrixReporter.INSTANCE.report(event);
        JSONObject json = next();
        assertEquals(event.getEventId().toString(), json.getString("event_id"));
        assertEquals("hello", json.getJSONObject("message").getString("formatted"));
        assertEquals("test", json.getString("platform"));
        // Release and the sdk block carry the SDK version, here 3.22.4.
        assertEquals("3.22.4", json.getString("release"));
        assertEquals("{\"name\":\"AdFitSDK\",\"version\":\"3.22.4\"}", json.getJSONObject("sdk").toString());
        JSONObject contexts = json.getJSONObject("contexts");
        assertEquals(app.getPackageName(), contexts.getJSONObject("app").getString("app_identifier"));
        assertEquals("robolectric", contexts.getJSONObject("device").getString("model"));
        // The first thread entry names the calling thread, so the thread is captured where
        // report() is called.
        assertEquals(Thread.currentThread().getName(),
                json.getJSONObject("threads").getJSONArray("values").getJSONObject(0).getString("name"));
    }

    @Test
    public void reportThrowableDescribesException() throws Exception {
        // Reporting a bare Throwable produces an error-level event that is marked handled with the
        // generic mechanism.
        MatrixReporter.INSTANCE.report(new IllegalStateException("boom"));
        JSONObject json = next();
        assertEquals("error", json.getString("level"));
        JSONObject exception = json.getJSONObject("exception").getJSONArray("values").getJSONObject(0);
        assertEquals("java.lang.IllegalStateException", exception.getString("type"));
        assertEquals("boom", exception.getString("value"));
        assertEquals("{\"type\":\"generic\",\"handled\":true}", exception.getJSONObject("mechanism").toString());
        // Frame 0 is the point where the exception was created, in this test method, and it counts
        // as in-app code.
        JSONObject top = exception.getJSONObject("stacktrace").getJSONArray("frames").getJSONObject(0);
        assertEquals(getClass().getName(), top.getString("module"));
        assertEquals("reportThrowableDescribesException", top.getString("function"));
        assertTrue(top.getBoolean("in_app"));
        assertTrue(json.has("contexts"));
    }

    @Test
    public void reportWithoutEndpointIsDroppedAndSendFailureIsLogged() throws Exception {
        endpoint.stop();
        start(null);
        MatrixReporter.INSTANCE.report(new IllegalStateException("dropped"));
        drain();
        // With no report URL the event is dropped before any send, so nothing is logged under the
        // SDK tag.
        assertTrue(ShadowLog.getLogsForTag("AdFitSDK").isEmpty());
        // The URL now points at the stopped server, so the POST fails and that failure is the
        // first log under the tag.
        start(endpoint.url());
        MatrixReporter.INSTANCE.report(new IllegalStateException("refused"));
        drain();
        assertTrue(ShadowLog.getLogsForTag("AdFitSDK").get(0).msg.startsWith("Failed to send report"));
        assertTrue(endpoint.received.isEmpty());
    }
}
