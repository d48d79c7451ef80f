/*
 * Exercises the WebView bridge under Robolectric at xhdpi. A WebView subclass records each script
 * the bridge evaluates, and run() idles the main looper and drains them, so each assertion sees
 * exactly the JavaScript produced since the last drain. Requests go through the bridge's
 * JavaScript interface with an id. Replies are checked as promise resolutions or rejections built
 * by ok and no, and events as calls to the handler named "h". Host hooks log into got.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowInsets;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WebViewBridgeTest {
    /**
     * Records scripts instead of executing them; the callback is never called.
     */
    static class Web extends WebView {
        final List<String> js = new ArrayList<>();
        Web(Context c) { super(c); }
        @Override public void evaluateJavascript(String s, ValueCallback<String> cb) { js.add(s); }
    }

    /**
     * Safe-area event with all four insets zero, which is what the test window reports.
     */
    static final String SAFE = ev("{\"type\":\"SAFE_AREA\",\"event\":\"UPDATE\",\"payload\":{\"top\":0,\"bottom\":0,\"left\":0,\"right\":0}}");
    ActivityController<Activity> ctl;
    Activity act, host;
    Web web;
    /**
     * Read through the third provider; once false, the bridge sends no scripts at all, as the
     * lifecycle test shows.
     */
    boolean active = true;
    final List<Object> got = new ArrayList<>();
    WebViewBridge bridge;
    WebViewBridge.JsInterface js;

    @Before public void setUp() {
        ctl = Robolectric.buildActivity(Activity.class).setup();
        host = act = ctl.get();
        act.setContentView(web = new Web(act));
        bridge = bridge(true);
        js = bridge.getJsInterface();
        run();
    }

    /**
     * The first three providers supply the host activity, the WebView and the active flag. With on
     * false the five host hooks (overlay setter, overlay getter, status bar color, history reset,
     * scroll) are null, which the bridge reports as unsupported.
     */
    WebViewBridge bridge(boolean on) {
        WebViewHost h = () -> web;
        return new WebViewBridge(new Provider(h, () -> host), new Provider(h, () -> web), new Provider(h, () -> active),
                on ? a -> got.add("overlay=" + a) : null, on ? new Provider(h, () -> true) : null,
                on ? a -> got.add("color=" + a) : null, on ? a -> got.add("nav=" + a) : null,
                on ? a -> got.add("scroll=" + a) : null);
    }

    /**
     * Idling the main looper runs work the bridge posted there; clearing the list makes each call
     * return only new scripts.
     */
    List<String> run() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<>(web.js);
        web.js.clear();
        return r;
    }

    static String ok(String id, String r) { return "window.__resolvePromise('" + id + "', " + r + ", null);"; }
    /**
     * The message is placed between single quotes, so the bridge must escape it; see the rejection
     * test.
     */
    static String no(String id, String m) { return "window.__resolvePromise('" + id + "', null, '" + m + "');"; }
    static String ev(String json) { return "window[\"h\"](" + json + ");"; }
    static String life(String s) { return ev("{\"type\":\"LIFECYCLE\",\"event\":\"UPDATE\",\"payload\":{\"state\":\"" + s + "\"}}"); }

    ShadowSensorManager sensors() {
        return shadowOf((SensorManager) act.getSystemService(Context.SENSOR_SERVICE));
    }

    @Test public void setupWiresInterfaceInsetsLifecycleAndDestroy() throws Exception {
        bridge.runInitialSetup();
        run();
        assertSame(js, shadowOf((WebView) web).getJavascriptInterface("AdFitBridge"));
        // Before any handler is registered a state change produces no script; the state is sent
        // after registration, following its resolve and the safe-area event.
        bridge.onAppStateChange("pause");
        assertEquals(List.of(), run());
        js.registerNativeHandler("r", "h");
        assertEquals(List.of(ok("r", "{}"), SAFE, life("BACKGROUND")), run());
        // An insets dispatch resends the safe area, and pausing then resuming the activity sends
        // BACKGROUND then FOREGROUND.
        act.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        ctl.pause().resume();
        assertEquals(List.of(SAFE, life("BACKGROUND"), life("FOREGROUND")), run());
        bridge.dispatchEvent(new JSONObject());
        bridge.onAppStateChange("stop");
        assertEquals(List.of(ev("{}")), run());
        // With the active flag false, state changes, safe-area updates and events all produce
        // nothing.
        active = false;
        bridge.onAppStateChange("resume");
        bridge.sendSafeAreaUpdate();
        bridge.dispatchEvent(new JSONObject());
        assertEquals(List.of(), run());

        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        js.startAccelerometer("a", 5);
        assertEquals(1, sensors().getListeners().size());
        // Destroying the activity unregisters the sensor listener and clears the accelerometer
        // flag.
        ctl.pause().stop().destroy();
        assertEquals(List.of(), sensors().getListeners());
        assertFalse(bridge.getAccelerometerActive());
    }

    /**
     * Each hook records its argument in got and its request resolves with {}; the overlay getter
     * resolves with the provider's true, and close finishes the activity.
     */
    @Test public void hostHandlersGetValuesAndResolve() throws Exception {
        js.setStatusBarOverlay("a", true);
        js.getStatusBarOverlay("b");
        js.changeStatusBarColor("c", "#112233");
        js.setScrollEnabled("d", false);
        js.resetWebViewHistory("e", "https://example.com/");
        js.close("f");
        assertEquals(List.of(ok("a", "{}"), ok("b", "{\"enable\":true}"), ok("c", "{}"), ok("d", "{}"),
                ok("e", "{}"), ok("f", "{}")), run());
        assertEquals(List.of("overlay=true", "color=#112233", "scroll=false", "nav=https://example.com/"), got);
        assertTrue(act.isFinishing());
    }

    /**
     * Volume is 5 of a maximum 20, so 0.25. A "current" orientation reports the configuration's,
     * portrait and then landscape after +land, while an explicit "Landscape" is echoed and
     * requests sensor landscape.
     */
    @Test public void deviceStateQueries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).setStreamMaxVolume(20);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        RuntimeEnvironment.setFontScale(1.5f);
        js.getNetworkState("a");
        js.getSafeArea("b");
        js.getSoundState("c");
        js.getFontInfo("d");
        js.getTopInsetHeight("e"); // the WebView sits 112 px (56 dp at xhdpi) below the screen top
        js.setOrientation("f", "current", false);
        RuntimeEnvironment.setQualifiers("+land");
        js.setOrientation("g", "current", false);
        js.setOrientation("h", "Landscape", false);
        assertEquals(List.of(ok("a", "{\"isWifi\":true,\"networkType\":\"wifi\"}"),
                ok("b", "{\"top\":0,\"bottom\":0,\"left\":0,\"right\":0}"), ok("c", "{\"volume\":0.25}"),
                ok("d", "{\"key\":\"FONT_INFO\",\"fontScale\":1.5,\"systemFontSize\":21}"), ok("e", "{\"height\":56}"),
                ok("f", "{\"value\":\"portrait\"}"), ok("g", "{\"value\":\"landscape\"}"),
                ok("h", "{\"value\":\"Landscape\"}")), run());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
    }

    /**
     * Every haptic request resolves with {}, whether or not it vibrates. After the bad amplitude
     * string, the mismatched lengths and the missing vibrator, the pattern is still {5, 10}, so
     * none of those three plays a new pattern.
     */
    @Test public void hapticPatterns() throws Exception {
        Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        js.haptic("a", "ERROR", null, null);
        assertArrayEquals(new long[] {0, 40, 50, 40}, shadowOf(v).getPattern());
        js.haptic("b", "impact_heavy", null, null);
        assertEquals(35, shadowOf(v).getMilliseconds());
        js.haptic("c", "custom", "[5,10]", "[0,300]");
        assertArrayEquals(new long[] {5, 10}, shadowOf(v).getPattern());
        js.haptic("d", "custom", "[7]", "oops");
        js.haptic("e", "custom", "[7]", "[1,2]");
        shadowOf(v).setHasVibrator(false);
        js.haptic("f", "success", null, null);
        assertArrayEquals(new long[] {5, 10}, shadowOf(v).getPattern());
        assertEquals(List.of(ok("a", "{}"), ok("b", "{}"), ok("c", "{}"), ok("d", "{}"), ok("e", "{}"), ok("f", "{}")), run());
    }

    /**
     * Four readings go in, but only the first and the last reach the page: the {3,3,3} reading 10
     * ms after the first and the {0.51, ...} reading at 40 ms are both dropped.
     */
    @Test public void accelerometerSendsThrottledChanges() throws Exception {
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(s);
        js.registerNativeHandler("r", "h");
        js.startAccelerometer("a", 5);
        // Registering resolves and sends the safe area; the start request then resolves.
        assertEquals(List.of(ok("r", "{}"), SAFE, ok("a", "{}")), run());
        float[][] values = {{0.5f, 1.5f, -2f}, {3, 3, 3}, {0.51f, 1.5f, -2f}, {0.5f, 1.5f, -1f}};
        long[] times = {20_000_000L, 30_000_000L, 40_000_000L, 60_000_000L};
        for (int i = 0; i < 4; i++) {
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(s).setValues(values[i]).setTimestamp(times[i]).build());
        }
        String p = "{\"type\":\"ACCELEROMETER\",\"event\":\"UPDATE\",\"payload\":{\"x\":0.5,\"y\":1.5,\"z\":";
        assertEquals(List.of(ev(p + "-2}}"), ev(p + "-1}}")), run());
        js.stopAccelerometer("b");
        assertEquals(List.of(ok("b", "{}")), run());
        assertEquals(List.of(), sensors().getListeners());
    }

    /**
     * Each bad input rejects with its own message, except the request id holding a quote and a
     * script fragment, which yields no script at all; got stays empty because no hook is reached.
     */
    @Test public void rejections() throws Exception {
        js.startAccelerometer("a", 100);
        // The input it's\ plus a newline comes back as it\'s\\\n, with the quote, the backslash
        // and the newline each escaped for the single-quoted string.
        js.setOrientation("b", "it's\\\n", false);
        js.registerNativeHandler("c", "");
        js.resetWebViewHistory("d", " ");
        js.getFontInfo("x');alert(1);//");
        // A bridge built without host hooks rejects each hook-backed call as unsupported, each
        // with its own wording.
        js = bridge(false).getJsInterface();
        js.setStatusBarOverlay("e", true);
        js.getStatusBarOverlay("f");
        js.changeStatusBarColor("g", "#fff");
        js.resetWebViewHistory("h", "https://example.com/");
        js.setScrollEnabled("i", true);
        // With no host activity, a request needing system services rejects as unavailable.
        host = null;
        js.getNetworkState("j");
        assertEquals(List.of(no("a", "Accelerometer sensor not available"),
                no("b", "Invalid orientation mode: it\\'s\\\\\\n"), no("c", "handlerName is required"),
                no("d", "url required"), no("e", "setStatusBarOverlay not supported"),
                no("f", "getStatusBarOverlay not supported in this context"),
                no("g", "changeStatusBarColor not supported in this context"),
                no("h", "not supported in this host"), no("i", "setScrollEnabled not supported in this context"),
                no("j", "Activity not available")), run());
        assertEquals(List.of(), got);
    }
}
