/*
 * Collects device, memory, storage, battery, screen and locale facts, each accessor turning
 * failures into a fixed fallback such as "unknown", null, false or -1. Most of the code resolves
 * the User-Agent: a volatile cache first, then a WebView probe that decides whether WebView may be
 * touched, then the default WebView agent, then a WebView read on the main thread, either directly
 * or by posting to the main looper and waiting up to 300 ms. Each successful read is stored raw in
 * preferences and cached with the SDK tag appended. When all of these fail, the stored value or
 * the http.agent property is used.
 */
package com.kakao.adfit.view;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref;
import kotlin.Result;
import kotlin.text.StringsKt;

public final class DeviceInfo {

    public static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static final String getBrand() {
        return Build.BRAND;
    }

    public static final String getModel() {
        return Build.MODEL;
    }

    /**
     * Reads the user-set device name from global settings; a missing value or any exception gives
     * "unknown".
     */
    public static final String getDeviceName(Context context) {
        try {
            String name = Settings.Global.getString(context.getContentResolver(), "device_name");
            if (name == null) {
                name = "unknown";
            }

            return name;
        } catch (Exception e) {
            return "unknown";
        }
    }

    // First space-separated token of Build.MODEL
    public static final String getModelName() {
        // Splits Build.MODEL on single spaces and keeps the first piece, e.g. "SM G991N" gives
        // "SM". A model with no space is returned whole; "unknown" is reached only when an
        // exception is thrown.
        try {
            Pattern pattern = Pattern.compile(" ");
            String model = Build.MODEL;
            Matcher matcher = pattern.matcher(model);
            List<String> parts;
            if (!matcher.find()) {
                parts = CollectionsKt.listOf(model);
            } else {
                ArrayList<String> list = new ArrayList<>(10);
                int start = 0;
                do {
                    list.add(model.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                // The text after the last space is added as well, so n spaces give n + 1 pieces.
                list.add(model.subSequence(start, model.length()).toString());
                parts = list;
            }
            String first = CollectionsKt.firstOrNull(parts);
            if (first != null) {
                return first;
            }
        } catch (Exception e) {
        }
        return "unknown";
    }

    public static final String getBuildId() {
        return Build.ID;
    }

    public static final String getLocale() {
        return Locale.getDefault().toString();
    }

    public static final String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Build.SUPPORTED_ABIS is ordered by preference; any failure gives an empty list.
     */
    public static final List getSupportedAbis() {
        try {
            return ArraysKt.toList(Build.SUPPORTED_ABIS);
        } catch (Exception e) {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * Short-circuit checks. Brand and device must both start with "generic" for the first test.
     * After that, any matching fingerprint prefix or hardware, model, manufacturer or product
     * substring returns true, and false comes only when every test misses. Matching is
     * case-sensitive, e.g. product "sdk_gphone64" matches through "sdk".
     */
    public static final boolean isEmulator() {
        String value;
        value = Build.BRAND;
        if (StringsKt.startsWith(value, "generic", false)) {
            value = Build.DEVICE;
            if (StringsKt.startsWith(value, "generic", false)) {
                return true;
            }
        }

        value = Build.FINGERPRINT;
        if (!StringsKt.startsWith(value, "generic", false)) {
            if (!StringsKt.startsWith(value, "unknown", false)) {
                value = Build.HARDWARE;
                if (!StringsKt.contains(value, "goldfish", false)) {
                    if (!StringsKt.contains(value, "ranchu", false)) {
                        value = Build.MODEL;
                        if (!StringsKt.contains(value, "google_sdk", false)) {
                            if (!StringsKt.contains(value, "Emulator", false)) {
                                if (!StringsKt.contains(value, "Android SDK built for x86", false)) {
                                    value = Build.MANUFACTURER;
                                    if (!StringsKt.contains(value, "Genymotion", false)) {
                                        value = Build.PRODUCT;
                                        if (!StringsKt.contains(value, "sdk_google", false)) {
                                            if (!StringsKt.contains(value, "google_sdk", false)) {
                                                if (!StringsKt.contains(value, "sdk", false)) {
                                                    if (!StringsKt.contains(value, "sdk_x86", false)) {
                                                        if (!StringsKt.contains(value, "vbox86p", false)) {
                                                            if (!StringsKt.contains(value, "emulator", false)) {
                                                                if (!StringsKt.contains(value, "simulator", false)) {
                                                                    return false;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Null when the service lookup fails; the three accessors below read fields directly, so
     * callers must check for null first.
     */
    public static final ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static final long getTotalMemory(ActivityManager.MemoryInfo info) {
        return info.totalMem;
    }

    public static final long getAvailableMemory(ActivityManager.MemoryInfo info) {
        return info.availMem;
    }

    public static final boolean isLowMemory(ActivityManager.MemoryInfo info) {
        return info.lowMemory;
    }

    /**
     * Null when there is no app-specific external directory, for example while external storage is
     * unavailable, or when StatFs fails.
     */
    public static final StatFs getExternalStatFs(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                return new StatFs(dir.getPath());
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Block count times block size in bytes, computed in long, e.g. 1,000,000 blocks of 4096 bytes
     * give 4,096,000,000.
     */
    public static final long getTotalStorage(StatFs statFs) {
        long blockSize = statFs.getBlockSizeLong();
        return statFs.getBlockCountLong() * blockSize;
    }

    public static final long getAvailableStorage(StatFs statFs) {
        long blockSize = statFs.getBlockSizeLong();
        return statFs.getAvailableBlocksLong() * blockSize;
    }

    /**
     * Only AC and USB power count; any other source, or -1 when the extra is missing, gives false.
     */
    public static final boolean isPlugged(Intent intent) {
        int plugged;
        try {
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        } catch (Exception e) {
            return false;
        }

        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * Level 45 of scale 50 gives 90.0; a missing level or a non-positive scale gives -1.
     */
    public static final float getBatteryLevel(Intent intent) {
        try {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                return level * 100.0F / scale;
            }
        } catch (Exception e) {
        }
        return -1.0F;
    }

    /**
     * The extra is in tenths of a degree, so 312 gives 31.2; zero, negative or missing readings
     * give -1.
     */
    public static final float getBatteryTemperature(Intent intent) {
        try {
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            if (temperature > 0) {
                return temperature / 10.0F;
            }
        } catch (Exception e) {
        }
        return -1.0F;
    }

    public static final boolean isScreenOn(Context context) {
        try {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return manager.isInteractive();
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean isKeyguardLocked(Context context) {
        try {
            KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return manager.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns its last Intent without
     * subscribing. That Intent feeds isPlugged, getBatteryLevel and getBatteryTemperature.
     */
    public static final Intent getBatteryIntent(Context context) {
        try {
            return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            return null;
        }
    }

    public static final long getElapsedMillis() {
        Clock.TimeSource timeSource = Clock.INSTANCE;
        return timeSource.getNow().millis() - timeSource.getStart().millis();
    }

    /**
     * Formatted WebView agent, written only after a non-blank read. It is volatile so a value set
     * on the main thread is seen by background callers.
     */
    private static volatile String cachedWebViewUserAgent;
    /**
     * Formatted http.agent fallback, filled on first use by getSystemUserAgent.
     */
    private static volatile String fallbackUserAgent;

    /**
     * A non-null crashRef marks the nested call made by the posted main-thread task. That call
     * records throwables in crashRef for the timing report.
     */
    private static final String resolveWebViewUserAgent(Context context,
                                                        WebView webView,
                                                        AtomicReference<Throwable> crashRef) {

        String cached = cachedWebViewUserAgent;
        if (cached != null) {
            return cached;
        } else {
            // WebView may only be created and read on the main thread, so this flag picks the
            // direct read or the posted read near the end.
            boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
            if (isMainThread) {
                AdLogger.warn("WebView User-Agent is being acquired on the main thread; potential ANR risk.");
            }

            WebViewProbe.ProbeOutcome probeOutcome = WebViewProbe.INSTANCE.probe(context);
            // On any probe state but safe, WebView is not touched at all and the answer comes from
            // preferences or http.agent. The lock report is sent only by the caller that wins the
            // shared gate.
            if (!(probeOutcome.getState() instanceof WebViewProbe.ProbeResult.ProbeSafe)) {
                if (WebViewLockDetector.Companion.tryAcquire()) {
                    // A non-null crashRef means the call was bounced from a background thread to
                    // the main thread. Otherwise the flag tells a direct main-thread call from a
                    // direct background call.
                    WebViewLockDetector.EntryPath entryPath = crashRef != null
                            ? WebViewLockDetector.EntryPath.BACKGROUND_BOUNCE
                            : (isMainThread
                                    ? WebViewLockDetector.EntryPath.MAIN_DIRECT
                                    : WebViewLockDetector.EntryPath.BACKGROUND_DIRECT);
                    new WebViewLockDetector(probeOutcome.getState(), entryPath, probeOutcome.getElapsedMs()).send();
                }
                return resolveUserAgent(context);
            }

            Ref.ObjectRef<Throwable> defaultAgentError = new Ref.ObjectRef<>();
            String userAgent = null;
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                // The failure is kept for the report and in crashRef, and resolution falls through
                // to the WebView read.
                defaultAgentError.element = e;
                if (crashRef != null) {
                    crashRef.set(e);
                }
            }

            if (userAgent != null && !StringsKt.isBlank(userAgent)) {
                // The raw agent is stored so it can be formatted again later without WebView; the
                // cache holds the formatted form.
                storeUserAgent(context, userAgent);
                cachedWebViewUserAgent = formatUserAgent(userAgent);
                return cachedWebViewUserAgent;
            }

            if (isMainThread) {
                WebView active = null;
                try {
                    // Reuses the caller's WebView when one is given, otherwise builds a temporary
                    // one.
                    active = (webView != null) ? webView : new WebView(context);
                    userAgent = active.getSettings().getUserAgentString();
                } catch (Throwable t) {
                    if (crashRef != null) {
                        crashRef.set(t);
                    }
                } finally {
                    // Only a WebView created here is destroyed
                    if (webView == null) {
                        try {
                            if (active != null) active.destroy();
                        } catch (Exception ignore) {
                        }
                    }
                }

                if (userAgent != null && !StringsKt.isBlank(userAgent)) {
                    storeUserAgent(context, userAgent);
                    cachedWebViewUserAgent = formatUserAgent(userAgent);
                    return cachedWebViewUserAgent;
                }
            } else {
                // The read is posted to the main looper and this thread waits at most 300 ms. On
                // timeout or interrupt it falls back, while the posted task still runs later and
                // can fill the cache for the next call.
                CountDownLatch latch = new CountDownLatch(1);
                AtomicReference<String> resolved = new AtomicReference<>(null);
                long start = SystemClock.elapsedRealtime();
                AtomicReference<Throwable> uaCapturedError = new AtomicReference<>(null);
                // The task carries its own error holder, so the nested call sees a non-null
                // crashRef and reports BACKGROUND_BOUNCE.
                new Handler(Looper.getMainLooper()).post(() ->
                    fetchUserAgentOnMainThread(context, webView, uaCapturedError, start, resolved, latch, defaultAgentError)
                );

                try {
                    latch.await(300L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                }

                String awaited = resolved.get();
                // Already formatted, since it came from the nested call.
                if (awaited != null && !StringsKt.isBlank(awaited)) {
                    return awaited;
                }
            }

            return resolveUserAgent(context);
        }
    }

    // Posted to the main looper; resolves the User-Agent there and reports timing
    private static final void fetchUserAgentOnMainThread(Context context,
                                                         WebView webView,
                                                         AtomicReference<Throwable> crashRef,
                                                         long start,
                                                         AtomicReference<String> resolved,
                                                         CountDownLatch latch,
                                                         Ref.ObjectRef<Throwable> defaultAgentError) {

        // Runs the whole resolution again, now on the main thread, so the cache, probe, default
        // agent and direct WebView read apply.
        String userAgent = resolveWebViewUserAgent(context, webView, crashRef);
        // Measured from before posting, so it includes time queued behind other main-thread work.
        long latencyMs = SystemClock.elapsedRealtime() - start;

        resolved.set(userAgent);
        // Counting down before building the report lets the waiting thread continue at once.
        latch.countDown();

        if (WebViewReport.ReportFlags.isEnabled()) {
            // Over 300 ms means the waiter had already given up and used the fallback, e.g. 450 ms
            // sets timeoutHit.
            boolean timeoutHit = latencyMs > 300L;
            WebViewReport report = new WebViewReport(
                    timeoutHit,
                    latencyMs,
                    cachedWebViewUserAgent != null,
                    defaultAgentError.element,
                    crashRef.get()
            );
            report.send();
        }
    }

    /**
     * loadStoredUserAgent returns only non-blank values or null, so the system agent is used
     * whenever nothing usable was stored.
     */
    private static final String resolveUserAgent(Context context) {
        String prefsUserAgent = loadStoredUserAgent(context);
        if (prefsUserAgent != null) {
            String formatted = formatUserAgent(prefsUserAgent);
            if (formatted != null) {
                return formatted;
            }
        }
        return getSystemUserAgent();
    }

    public static final String getPrefsUserAgent(Context context) {
        return Prefs.PrefsProvider.readUserAgent(context);
    }

    public static final String getUserAgent(Context context) {

        return getUserAgent(context, null, null, 4, null);
    }

    /**
     * Bit 4 of defaultsMask drops crashRef. Both public callers pass 4, so they always enter as a
     * direct call.
     */
    public static String getUserAgent(Context context, WebView webView, AtomicReference crashRef, int defaultsMask, Object marker) {
        return resolveWebViewUserAgent(context, webView, (defaultsMask & 4) != 0 ? null : crashRef);
    }

    private static final String loadStoredUserAgent(Context context) {
        Object result;
        try {
            String stored = Prefs.of(context).getString("adfit_webview_ua", null);
            result = stored;
            if (stored == null || StringsKt.isBlank(stored)) {
                result = null;
            }
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }

        // Any throwable becomes a Result.Failure and then null, so callers see only a non-blank
        // string or null.
        return (String) (!(result instanceof Result.Failure) ? result : null);
    }

    /**
     * Stores the unformatted agent under the key loadStoredUserAgent reads; apply writes
     * asynchronously and failures are ignored.
     */
    private static final void storeUserAgent(Context context, String value) {
        try {
            SharedPreferences.Editor editor = Prefs.of(context).edit();
            editor.putString("adfit_webview_ua", value);
            editor.apply();
        } catch (Throwable e) {
        }

    }

    /**
     * Appends the SDK tag and trims, e.g. "Mozilla/5.0 (Linux)" becomes "Mozilla/5.0 (Linux)
     * AdFitSDK/3.22.4". Null or blank input gives the bare tag, so the result is never null.
     */
    private static final String formatUserAgent(String baseUserAgent) {
        if (baseUserAgent != null && !StringsKt.isBlank(baseUserAgent)) {
            return StringsKt.trim(baseUserAgent + " AdFitSDK/" + "3.22.4").toString();
        } else {
            return StringsKt.trim("AdFitSDK/" + "3.22.4").toString();
        }
    }

    public static final String getSystemUserAgent() {
        String cached = fallbackUserAgent;
        if (cached != null) {
            return cached;
        } else {
            // The property can be null, which formatUserAgent turns into the bare tag.
            String systemAgent = System.getProperty("http.agent");
            String formatted = formatUserAgent(systemAgent);
            fallbackUserAgent = formatted;
            return formatted;
        }
    }

    /**
     * Uses the WebView's own context; on the main thread its settings are read instead of creating
     * a temporary WebView.
     */
    public static final String getWebViewUserAgent(WebView webView) {

        Context context = webView.getContext();

        return getUserAgent(context, webView, null, 4, null);
    }
}
