/*
 * Exercises the device information helpers, and the user agent logic that a WebView lock probe
 * guards, in an app whose config posts reports to a local endpoint. Shadows fake the build fields,
 * settings, memory, storage, power, keyguard and battery state, and DeviceInfo reads them back.
 * The user agent tests cover three sources, each followed by the SDK token: WebView's agent when
 * the probe finds WebView safe, an agent stored in preferences, and the http.agent property.
 * Reports leave in order on one thread, so sending a marker after a step and seeing it arrive
 * first proves that the step sent no report.
 */
package com.kakao.adfit.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.*;
import android.provider.Settings;
import android.webkit.WebView;

import com.kakao.adfit.common.matrix.*;
import com.kakao.adfit.ReportEndpoint;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * This token ends every agent; when there is no base agent it is the whole agent.
     */
    private static final String SDK = "AdFitSDK/3.22.4";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the WebView data lock file that the probe inspects under the app's data directory.
     */
    private final File lockFile = new File(app.getDataDir(), "app_webview/webview_data.lock");
    private ReportEndpoint endpoint;

    // The agent caches, the report gate and http.agent are process-wide: reset before and after.
    @Before
    public void setUp() throws Exception {
        reset();
        endpoint = new ReportEndpoint();
        // The WebView timing report starts switched off; the background-thread test switches it
        // on.
        config(false);
        MatrixManager.INSTANCE.initialize(app);
    }

    @After
    public void tearDown() {
        endpoint.stop();
        reset();
    }

    private static void reset() {
        resetCache();
        // Both the WebView agent cache and the fallback agent cache are static, so each test
        // clears them to read its own sources.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "fallbackUserAgent", null);
        // The report gate is cleared so that every test starts with it open.
        WebViewLockDetector.isRunning().set(false);
        System.clearProperty("http.agent");
    }

    private static void resetCache() {
        ReflectionHelpers.setStaticField(DeviceInfo.class, "cachedWebViewUserAgent", null);
    }

    private void config(boolean timingReport) {
        Bundle metaData = new Bundle();
        metaData.putString(AdFitConfig.REPORT_URL_KEY, endpoint.url());
        metaData.putBoolean(AdFitConfig.WEBVIEW_REPORT_KEY, timingReport);
        // Metadata is set on the package manager's mutable package info, which is where
        // AdFitConfig.initialize reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        AdFitConfig.initialize(app);
    }

    private String nextBody() throws InterruptedException {
        // A report that has not arrived within ten seconds becomes a failure with a message.
        return Objects.requireNonNull(endpoint.received.poll(10, TimeUnit.SECONDS), "no report arrived");
    }

    // Reports go out in order on one thread, so a marker arriving first shows nothing was sent before it.
    private void sendMarker() {
        MatrixReporter.INSTANCE.report(new IllegalStateException("marker"));
    }

    @Test
    public void deviceFacts() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-S918N Galaxy S23");
        ShadowBuild.setId("UP1A.231005");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        Settings.Global.putString(app.getContentResolver(), "device_name", "Kim's S23");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8000;
        memory.availMem = 3000;
        memory.lowMemory = true;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The shadow uses 4096-byte blocks: total is 1,000,000 x 4096 = 4,096,000,000, and
        // available uses the 250,000 available blocks, not the 300,000 free ones.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1_000_000, 300_000, 250_000);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            // Brand and locale are the Robolectric defaults, and the model name is the first
            // space-separated word of the model.
            assertEquals(Arrays.asList("samsung", "robolectric", "SM-S918N Galaxy S23", "SM-S918N", "UP1A.231005",
                            "Kim's S23", "en_US", "Asia/Seoul"),
                    Arrays.asList(DeviceInfo.getManufacturer(), DeviceInfo.getBrand(), DeviceInfo.getModel(),
                            DeviceInfo.getModelName(), DeviceInfo.getBuildId(), DeviceInfo.getDeviceName(app),
                            DeviceInfo.getLocale(), DeviceInfo.getTimeZoneId()));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(Arrays.asList("arm64-v8a", "armeabi-v7a"), DeviceInfo.getSupportedAbis());
        ActivityManager.MemoryInfo info = DeviceInfo.getMemoryInfo(app);
        StatFs storage = DeviceInfo.getExternalStatFs(app);
        assertEquals(Arrays.asList(8000L, 3000L, true, 4_096_000_000L, 1_024_000_000L, true, true),
                Arrays.asList(DeviceInfo.getTotalMemory(info), DeviceInfo.getAvailableMemory(info), DeviceInfo.isLowMemory(info),
                        DeviceInfo.getTotalStorage(storage), DeviceInfo.getAvailableStorage(storage),
                        DeviceInfo.isScreenOn(app), DeviceInfo.isKeyguardLocked(app)));
        long elapsed = DeviceInfo.getElapsedMillis();
        SystemClock.sleep(1500);
        // Robolectric's clock moves only when the test sleeps, so elapsed time grows by exactly
        // 1500.
        assertEquals(elapsed + 1500, DeviceInfo.getElapsedMillis());
    }

    @Test
    public void batteryFromStickyIntent() {
        // Plugged 2 is USB. The level is 45 / 50 x 100 = 90, and the temperature is 315 tenths of
        // a degree, which is 31.5.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("plugged", 2).putExtra("level", 45).putExtra("scale", 50).putExtra("temperature", 315));
        Intent battery = DeviceInfo.getBatteryIntent(app);
        assertTrue(DeviceInfo.isPlugged(battery));
        assertEquals(90.0F, DeviceInfo.getBatteryLevel(battery), 0F);
        assertEquals(31.5F, DeviceInfo.getBatteryTemperature(battery), 0F);

        // AC power (1) counts as plugged, and wireless (4) does not.
        assertTrue(DeviceInfo.isPlugged(battery.putExtra("plugged", 1)));
        assertFalse(DeviceInfo.isPlugged(battery.putExtra("plugged", 4)));
        // The same intent is changed step by step: level 0 with scale 50 gives 0, and a scale of 0
        // then gives -1 instead of a division by zero.
        assertEquals(0F, DeviceInfo.getBatteryLevel(battery.putExtra("level", 0)), 0F);
        assertEquals(-1F, DeviceInfo.getBatteryLevel(battery.putExtra("scale", 0)), 0F);
        // With no level extra the result is -1, even when the scale is valid.
        assertEquals(-1F, DeviceInfo.getBatteryLevel(new Intent().putExtra("scale", 100)), 0F);
        // A temperature of 0 is treated as absent and gives -1.
        assertEquals(-1F, DeviceInfo.getBatteryTemperature(battery.putExtra("temperature", 0)), 0F);
    }

    @Test
    public void emulatorCheck() {
        assertFalse(emulator());
        // A generic brand counts only together with a generic device, as the next line shows.
        assertTrue(emulator("BRAND", "generic", "DEVICE", "generic_x86"));
        assertFalse(emulator("BRAND", "generic", "DEVICE", "a52"));
        // Each of these single markers is enough on its own to mark an emulator.
        assertTrue(emulator("FINGERPRINT", "unknown/x"));
        assertTrue(emulator("HARDWARE", "ranchu"));
        assertTrue(emulator("MANUFACTURER", "Genymotion"));
        assertTrue(emulator("PRODUCT", "sdk_gphone64_arm64"));
    }

    /**
     * Arguments come in pairs of field name and value, written into Build after the shadow is
     * reset, so each call starts from the default fields.
     */
    private static boolean emulator(String... fieldValues) {
        ShadowBuild.reset();
        for (int i = 0; i < fieldValues.length; i += 2) {
            ReflectionHelpers.setStaticField(Build.class, fieldValues[i], fieldValues[i + 1]);
        }
        return DeviceInfo.isEmulator();
    }

    @Test
    public void userAgentWhenWebViewIsSafe() throws Exception {
        // Setting a current WebView package makes the probe find WebView available and safe, so
        // the default WebView agent is used.
        ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 Chrome/130");
        assertEquals("Mozilla/5.0 Chrome/130 " + SDK, DeviceInfo.getUserAgent(app));
        // The preferences copy holds the base agent without the SDK token.
        assertEquals("Mozilla/5.0 Chrome/130", DeviceInfo.getPrefsUserAgent(app));
        // With a blank default agent the given WebView's own agent is read, and that WebView is kept.
        resetCache();
        ShadowWebSettings.setDefaultUserAgent("");
        WebView webView = new WebView(app);
        webView.getSettings().setUserAgentString("WV/1");
        assertEquals("WV/1 " + SDK, DeviceInfo.getWebViewUserAgent(webView));
        assertEquals("WV/1", DeviceInfo.getPrefsUserAgent(app));
        assertFalse(shadowOf(webView).wasDestroyCalled());
        // The marker arrives first, so a safe probe and a read of the WebView agent send no
        // report.
        sendMarker();
        assertTrue(nextBody().contains("marker"));
    }

    @Test
    public void userAgentWhenWebViewIsNotSafe() throws Exception {
        System.setProperty("http.agent", "Dalvik/2.1.0");
        // No WebView package is set, so the probe reports WebView as unavailable and the agent
        // stored in preferences is used.
        Prefs.of(app).edit().putString("adfit_webview_ua", "Stored/1").commit();
        assertEquals("Stored/1 " + SDK, DeviceInfo.getUserAgent(app));
        Prefs.of(app).edit().putString("adfit_webview_ua", " ").commit();
        // A blank stored agent is skipped, and the http.agent property is used instead.
        assertEquals("Dalvik/2.1.0 " + SDK, DeviceInfo.getUserAgent(app));
        sendMarker();
        String report = nextBody();
        // The unavailable probe sends one report, tagged with the main_direct entry path, before
        // the marker.
        assertTrue(report, report.contains("\"result\":\"unavailable\"") && report.contains("\"entry_path\":\"main_direct\""));
        assertTrue(nextBody().contains("marker"));
    }

    @Test
    public void userAgentFromBackgroundThread() throws Exception {
        ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
        ShadowWebSettings.setDefaultUserAgent("");
        WebView webView = new WebView(app);
        webView.getSettings().setUserAgentString("WV/2");
        // Nobody runs the main looper: the caller gives up after 300 ms and takes the system agent.
        long start = System.currentTimeMillis();
        // http.agent is cleared, so the system fallback is the SDK token alone.
        assertEquals(SDK, runInBackground(webView, false));
        long waited = System.currentTimeMillis() - start;
        // The 290 ms lower bound leaves slack below the 300 ms wait.
        assertTrue("waited " + waited, waited >= 290 && waited < 2000);
        // Idling runs the task posted to the main thread, which fills the cache that getUserAgent
        // then returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WV/2 " + SDK, DeviceInfo.getUserAgent(app));
        sendMarker();

        resetCache();
        config(true);
        // This time the main looper runs while the worker waits, so the worker gets WebView's own
        // agent before its wait ends.
        assertEquals("WV/2 " + SDK, runInBackground(webView, true));
        // The earlier marker arrives first, so the timed-out read sent nothing; the timing report
        // from this read follows it.
        assertTrue(nextBody().contains("marker"));
        String report = nextBody();
        assertTrue(report, report.contains("WebView user agent timing") && report.contains("\"timeout_hit\":\"false\"")
                && report.contains("\"ua_cached\":\"true\""));
    }

    /**
     * Joins in 5 ms steps up to 1000 times, about five seconds. When asked, it idles the main
     * looper between steps so that tasks the worker posts can run on the test thread.
     */
    private static String runInBackground(WebView webView, boolean runMainLooper) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(DeviceInfo.getWebViewUserAgent(webView)));
        thread.start();
        for (int i = 0; i < 1000 && thread.isAlive(); i++) {
            if (runMainLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            thread.join(5);
        }
        assertFalse(thread.isAlive());
        return result.get();
    }

    @Test
    public void prefsAndSystemAgents() {
        // Nothing is stored by default, so the preferences agent is null.
        assertNull(DeviceInfo.getPrefsUserAgent(app));
        // No http.agent: a blank base gives only the SDK token.
        assertEquals(SDK, DeviceInfo.getSystemUserAgent());
    }

    private WebViewProbe.ProbeResult probe(Context context) {
        // The probe returns an outcome that holds the state and the time the check took; this
        // helper keeps only the state.
        return WebViewProbe.INSTANCE.probe(context).getState();
    }

    private WebViewProbe.SkipReason skipReason() {
        // The cast fails unless the probe reports busy, which asserts the busy state.
        return ((WebViewProbe.ProbeResult.ProbeBusy) probe(app)).getSkipReason();
    }

    @Test
    public void probeStates() throws Exception {
        // With no current WebView package the probe reports unavailable.
        assertTrue(probe(app) instanceof WebViewProbe.ProbeResult.ProbeUnavailable);
        ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
        assertTrue(probe(app) instanceof WebViewProbe.ProbeResult.ProbeSafe);
        // A lock path that can't be opened as a file makes the check itself fail.
        lockFile.mkdirs();
        assertEquals(WebViewProbe.SkipReason.SELF_EVAL_FAIL, skipReason());
        lockFile.delete();
        // An empty file replaces the directory, so later probes can open and lock it.
        lockFile.createNewFile();
        // The probe times its own check, here one whose data-directory lookup takes 40 ms.
        WebViewProbe.ProbeOutcome outcome = WebViewProbe.INSTANCE.probe(new ContextWrapper(app) {
            @Override
            public File getDataDir() {
                SystemClock.sleep(40);
                return super.getDataDir();
            }
        });
        assertTrue(outcome.getState() instanceof WebViewProbe.ProbeResult.ProbeSafe);
        // The Robolectric clock moves only when the test sleeps, so the measured time is exactly
        // the 40 ms spent in getDataDir.
        assertEquals(40, outcome.getElapsedMs());
        // A lock that this process's own WebView holds leaves touching WebView safe.
        try (FileChannel own = new RandomAccessFile(lockFile, "rw").getChannel(); FileLock held = own.lock()) {
            assertTrue(probe(app) instanceof WebViewProbe.ProbeResult.ProbeSafe);
        }
    }

    @Test
    public void lockHeldByAnotherProcess() throws Exception {
        ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
        // The child process needs the directory to exist before it can create the lock file.
        lockFile.getParentFile().mkdirs();
        // A child JVM takes the lock, says so, and holds it until its stdin closes.
        File source = new File(Files.createTempDirectory("lock").toFile(), "Lock.java");
        // The child runs a single-file source program that locks the path and then blocks reading
        // stdin.
        Files.writeString(source.toPath(), "class Lock { public static void main(String[] a) throws Exception {"
                + " new java.io.RandomAccessFile(a[0], \"rw\").getChannel().lock();"
                + " System.out.println(\"locked\"); System.in.read(); } }");
        // The child is started from the running JVM's java.home, so it uses the same Java as the
        // test.
        var child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                source.getPath(), lockFile.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // The probe runs only after the child reports that it holds the lock; the wait is
            // capped at 60 seconds.
            assertEquals("locked", CompletableFuture.supplyAsync(() -> new Scanner(child.getInputStream()).nextLine())
                    .get(60, TimeUnit.SECONDS));
            assertEquals(WebViewProbe.SkipReason.OTHER_BUSY, skipReason());
            // WebView is then not touched: the agent is the system one, not WebView's.
            assertEquals(SDK, DeviceInfo.getUserAgent(app));
            // Closing stdin ends the child's read, so it exits and releases the lock, and the next
            // probe finds WebView safe.
            child.getOutputStream().close();
            assertTrue(child.waitFor(30, TimeUnit.SECONDS));
            assertTrue(probe(app) instanceof WebViewProbe.ProbeResult.ProbeSafe);
        } finally {
            // Kills the child even when an assertion fails, so a stuck child does not keep the
            // lock or outlive the test.
            child.destroyForcibly();
        }
    }
}
