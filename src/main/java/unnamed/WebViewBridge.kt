package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.WindowInsets
import android.webkit.JavascriptInterface
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * JavaScript interface for communication between WebView and native Android code.
 * Provides native functionality to JavaScript via @JavascriptInterface annotated methods.
 *
 * @property activityProvider Provider for accessing the current Activity
 * @property viewProvider Provider for accessing the current WebView
 * @property isActiveProvider Provider that returns whether the bridge is active
 * @property statusBarOverlayHandler Handler for status bar overlay changes (optional)
 * @property navigationHandler Handler for advanced navigation control (optional)
 * @property scrollHandler Handler for scroll control (optional)
 */
class WebViewBridge(
    val activityProvider: Provider,
    val viewProvider: Provider,
    val isActiveProvider: Provider,
    val statusBarOverlayHandler: FeatureHandler?,
    val statusBarOverlayProvider: Provider?,
    val statusBarColorHandler: FeatureHandler?,
    val navigationHandler: FeatureHandler?,
    val scrollHandler: FeatureHandler?,
) {
    /**
     * Stays null until registerNativeHandler runs. Until then, dispatchEvent drops every event.
     */
    var nativeHandlerName: String? = null
    /**
     * The last state mapped by onAppStateChange. registerNativeHandler replays it, so a handler
     * registered late still learns the current state.
     */
    var lifecycleState: String? = null

    val networkMonitor = NetworkMonitor.instance

    var sensorManager: SensorManager? = null
    var accelerometerListener: SensorListener? = null
    var accelerometerActive = false
    /**
     * Cleared by startAccelerometer on each new registration, so samples are never compared
     * against values from an earlier session.
     */
    var lastSensorTime = 0L
    var lastX = 0f
    var lastY = 0f
    var lastZ = 0f
    /**
     * 16_000_000 ns is 16 ms.
     */
    val minIntervalNs: Long = 16_000_000L
    val shakeThreshold = 0.05f

    val jsInterface: JsInterface = JsInterface()

    // ====================================
    // INITIAL SETUP
    // ====================================

    /**
     * Posts the four setup tasks to the Activity's UI thread.
     */
    public fun runInitialSetup() {
        // Posted in this order. runOnUiThread runs a task at once when already on the UI thread,
        // and otherwise queues it behind the earlier ones.
        runOnActivity(SetupTask(this, 0))
        runOnActivity(SetupTask(this, 1))
        runOnActivity(SetupTask(this, 2))
        runOnActivity(SetupTask(this, 3))
    }

    /**
     * Runs [block] on the UI thread of the current Activity, if there is one.
     */
    public fun runOnActivity(block: () -> Unit) {
        // Without an Activity the block is dropped silently. Nothing is queued for later.
        val activity = activityProvider() as Activity? ?: return
        activity.runOnUiThread { block() }
    }

    // ====================================
    // LIFECYCLE & SAFE AREA
    // ====================================

    /**
     * Handles app lifecycle state changes.
     *
     * @param state The lifecycle state: "pause" (BACKGROUND) or "resume" (FOREGROUND)
     */
    public fun onAppStateChange(state: String) {
        // An inactive bridge ignores state changes. Only "pause" and "resume" are mapped; any
        // other value returns without touching lifecycleState.
        if (!(isActiveProvider() as Boolean)) return

        val newState = when (state) {
            "pause" -> "BACKGROUND"
            "resume" -> "FOREGROUND"
            else -> return
        }

        // Stored before sending, so the value survives even when no handler is registered and
        // dispatchEvent drops the event.
        lifecycleState = newState
        sendLifecycleEvent(newState)
    }

    /**
     * Sends the current safe area insets to the registered native handler.
     */
    public fun sendSafeAreaUpdate() {
        if (!(isActiveProvider() as Boolean)) return

        val activity = activityProvider() as Activity? ?: return
        val view = activity.window.decorView

        val rootInsets = ViewUtils.RootInsets.of(view)
        // Null insets become zeros. Pixels are divided by density and truncated to dp; for
        // example, 100 px at density 2.75 gives 36.
        val insets = if (rootInsets != null) rootInsets.windowInsets.getInsets(WindowInsets.Type.systemBars()) else null
        val density = activity.resources.displayMetrics.density

        val json = JSONObject().apply {
            put("type", "SAFE_AREA")
            put("event", "UPDATE")
            put("payload", JSONObject().apply {
                put("top", ((insets?.top ?: 0) / density).toInt())
                put("bottom", ((insets?.bottom ?: 0) / density).toInt())
                put("left", ((insets?.left ?: 0) / density).toInt())
                put("right", ((insets?.right ?: 0) / density).toInt())
            })
        }

        dispatchEvent(json)
    }

    /**
     * Sends a lifecycle event to the app.
     *
     * @param state The lifecycle state: "BACKGROUND" or "FOREGROUND"
     */
    public fun sendLifecycleEvent(state: String) {
        val json = JSONObject().apply {
            put("type", "LIFECYCLE")
            put("event", "UPDATE")
            put("payload", JSONObject().apply {
                put("state", state)
            })
        }

        dispatchEvent(json)
    }

    /**
     * Dispatches an event to the app via JavaScript.
     *
     * Only sends if a NativeHandler was registered.
     *
     * @param event The event object to dispatch
     */
    public fun dispatchEvent(event: JSONObject) {
        // With no registered handler the event is discarded, not queued.
        val handlerName = nativeHandlerName ?: return
        if (!(isActiveProvider() as Boolean)) return

        val webView = viewProvider.target.getView()
        // Posted to the WebView so evaluation happens on its thread rather than on the caller's.
        webView.post(
            PostEventRunnable(
                handlerName,
                event,
                webView,
                4
            )
        )
    }

    // ====================================
    // JAVASCRIPT INTERFACE - ACCELEROMETER
    // ====================================

    public fun unregisterAccelerometer() {
        // A failed unregister is only logged. The fields are cleared anyway, so the next start
        // registers a fresh listener. Calling this with nothing registered only resets state.
        accelerometerListener?.let { listener ->
            runCatching {
                sensorManager?.unregisterListener(listener)
            }.onFailure { t ->
                networkMonitor.logError("unregisterListener failed", t)
            }
        }
        accelerometerListener = null
        sensorManager = null
        accelerometerActive = false
    }

    // ====================================
    // JAVASCRIPT INTERFACE
    // ====================================

    /**
     * JavaScript interface methods exposed to the WebView.
     */
    public inner class JsInterface {

        // ====================================
        // PROMISES
        // ====================================

        /**
         * Rejects the JavaScript promise with an error message.
         *
         * @param callbackId JavaScript callback ID of the promise
         * @param message Error message, escaped for a single-quoted JS string
         */
        public fun rejectPromise(callbackId: String, message: String) {
            val view = viewProvider.target.getView()
            // The id is inserted into script text, so only ids matching idPattern are used. For
            // any other id nothing is posted and that promise never settles.
            if (!JsCallbacks.idPattern.matches(callbackId)) return

            // Backslashes are escaped first, so the backslashes added for quotes and newlines are
            // not doubled again. For example, it's becomes it\'s.
            val escaped = message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
            val script = "window.__resolvePromise('$callbackId', null, '$escaped');"
            view.post(EvalRunnable(view, script, 5))
        }

        /**
         * Resolves the JavaScript promise with a JSON result.
         *
         * @param callbackId JavaScript callback ID of the promise
         * @param result JSON text passed to the promise
         */
        public fun resolvePromise(callbackId: String, result: String) {
            val view = viewProvider.target.getView()
            if (!JsCallbacks.idPattern.matches(callbackId)) return

            // result is inserted raw as a JavaScript expression, so callers pass JSON text; "{}"
            // resolves with an empty object.
            val script = "window.__resolvePromise('$callbackId', $result, null);"
            view.post(EvalRunnable(view, script, 5))
        }

        // ====================================
        // BASIC OPERATIONS
        // ====================================

        /**
         * Closes the activity.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         */
        @JavascriptInterface
        public fun close(callbackId: String) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }
            // finish() is only posted. The promise resolves without waiting for it to run.
            activity.runOnUiThread { activity.finish() }

            resolvePromise(callbackId, "{}")
        }

        // ====================================
        // STATUS BAR
        // ====================================

        /**
         * Sets the status bar overlay mode.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         * @param enable Whether the overlay is enabled
         */
        @JavascriptInterface
        public fun setStatusBarOverlay(callbackId: String, enable: Boolean) {
            run {
                val activity = activityProvider() as Activity? ?: run {
                    rejectPromise(callbackId, "Activity not available")
                    return
                }

                val handler = statusBarOverlayHandler ?: run {
                    rejectPromise(
                        callbackId,
                        "setStatusBarOverlay not supported"
                    )
                    return
                }


                // The handler runs later on the UI thread, while the promise below resolves
                // immediately and does not reflect the handler's outcome.
                activity.runOnUiThread(
                    BooleanRunnable(
                        handler,
                        enable,
                        1
                    )
                )

                resolvePromise(callbackId, "{}")
            }

        }

        /**
         * Gets the current status bar overlay state.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        public fun getStatusBarOverlay(callbackId: String) {
            run {
                val provider = statusBarOverlayProvider ?: run {
                    rejectPromise(
                        callbackId,
                        "getStatusBarOverlay not supported in this context"
                    )
                    return
                }

                val result = JSONObject().apply {
                    // The provider is invoked on the bridge's calling thread, not the UI thread.
                    put("enable", provider() as Boolean)
                }

                resolvePromise(callbackId, result.toString())
            }

        }

        /**
         * Changes the status bar color.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         * @param payload Color payload passed to the status bar color handler
         */
        @JavascriptInterface
        public fun changeStatusBarColor(
            callbackId: String,
            payload: String?,
        ) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }

            val handler = statusBarColorHandler ?: run {
                rejectPromise(
                    callbackId,
                    "changeStatusBarColor not supported in this context"
                )
                return
            }

            // payload is passed through unchecked and may be null. The promise resolves before the
            // handler runs.
            activity.runOnUiThread(
                EvalRunnable(
                    handler,
                    payload,
                    4
                )
            )

            resolvePromise(callbackId, "{}")
        }

        // ====================================
        // NETWORK
        // ====================================

        /**
         * Gets the current network connection state.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        public fun getNetworkState(callbackId: String) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }

            val result = networkMonitor.getNetworkInfo(activity)

            val resp = JSONObject().apply {
                put("isWifi", result.isWifi)
                put("networkType", result.networkType)
            }

            resolvePromise(callbackId, resp.toString())
        }

        // ====================================
        // SAFE AREA
        // ====================================

        /**
         * Gets the safe area insets.
         *
         * Resolves with { top, bottom, left, right }.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        public fun getSafeArea(callbackId: String) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }
            val view = activity.window.decorView

            val rootInsets = ViewUtils.RootInsets.of(view)
            val insets = if (rootInsets != null) rootInsets.windowInsets.getInsets(WindowInsets.Type.systemBars()) else null

            val density = activity.resources.displayMetrics.density

            val inset = JSONObject().apply {
                put("top", ((insets?.top ?: 0) / density).toInt())
                put("bottom", ((insets?.bottom ?: 0) / density).toInt())
                put("left", ((insets?.left ?: 0) / density).toInt())
                put("right", ((insets?.right ?: 0) / density).toInt())
            }

            resolvePromise(callbackId, inset.toString())
        }

        // ====================================
        // AUDIO
        // ====================================

        /**
         * Gets the current system volume state.
         *
         * Resolves with { volume: 0-1 }.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        public fun getSoundState(callbackId: String) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }
            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                ?: run {
                    rejectPromise(callbackId, "AudioManager not available")
                    return
                }

            val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // The max > 0 check avoids dividing by zero. For example, 7 of 15 gives about 0.467.
            val normalizedVolume = if (max > 0) current / max.toFloat() else 0f

            val volumeInfo = JSONObject().apply {
                put("volume", normalizedVolume.toDouble())
            }

            resolvePromise(callbackId, volumeInfo.toString())
        }

        // ====================================
        // FONT
        // ====================================

        /**
         * Gets the current font scale.
         *
         * Resolves with { key, fontScale, systemFontSize }.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        public fun getFontInfo(callbackId: String) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }
            val fontScale = activity.resources.configuration.fontScale

            val resp = JSONObject().apply {
                put("key", "FONT_INFO")
                put("fontScale", fontScale.toDouble())
                // The result is truncated; for example, fontScale 1.3 gives 18 (from 18.2).
                put("systemFontSize", (14f * fontScale).toInt())
            }

            resolvePromise(callbackId, resp.toString())
        }

        // ====================================
        // UI / LAYOUT
        // ====================================

        /**
         * Gets the view's vertical position on screen in dp.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        public fun getTopInsetHeight(callbackId: String) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }
            val density = activity.resources.displayMetrics.density

            val location = IntArray(2)
            viewProvider.target.getView().getLocationOnScreen(location)
            // location[1] is the view's top edge on screen in pixels. For example, 168 px at
            // density 3 gives 56 dp.
            val heightDp = (location[1] / density).toInt()

            val resp = JSONObject().apply {
                put("height", heightDp)
            }

            resolvePromise(callbackId, resp.toString())
        }

        // ====================================
        // NAVIGATION
        // ====================================

        /**
         * Resets the WebView session history.
         *
         * Advanced navigation feature - may not be supported in all contexts.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         * @param url URL passed to the navigation handler
         */
        @JavascriptInterface
        public fun resetWebViewHistory(callbackId: String, url: String?) {
            // A null or blank URL is rejected before the Activity and handler are checked.
            val validUrl = if (url == null || url.isBlank()) {
                rejectPromise(callbackId, "url required")
                return

            } else {
                url
            }

            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }

            val handler = navigationHandler ?: run {
                rejectPromise(callbackId, "not supported in this host")
                return
            }

            // No promise is settled here on success. The runnable receives callbackId.
            activity.runOnUiThread(
                ResetHistoryRunnable(
                    this,
                    callbackId,
                    handler,
                    validUrl
                )
            )
        }

        // ====================================
        // ORIENTATION
        // ====================================

        /**
         * Gets the current screen orientation name.
         *
         * @return "portrait" or "landscape"
         */
        public fun getOrientationName(): String {
            val activity = activityProvider() as Activity?
            val orientation =
                activity?.resources?.configuration?.orientation

            // A missing Activity, or any orientation other than landscape, reports "portrait".
            return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                "landscape"
            } else {
                "portrait"
            }
        }

        /**
         * Controls or queries the screen orientation.
         *
         * For 'current', resolves with the current orientation { value: 'portrait' | 'landscape' }.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         * @param value Orientation value: 'portrait', 'landscape', 'unspecified', or 'current'
         * @throws JSONException if JSON creation fails
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        public fun setOrientation(
            callbackId: String,
            value: String,
            isNavEnable: Boolean
        ) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }

            // 'current' is a special query — return current orientation
            if (value == "current") {
                val resp = JSONObject().apply {
                    put("value", getOrientationName())
                }
                resolvePromise(callbackId, resp.toString())
                return
            }

            val orientationConstant = when (value.lowercase(Locale.ROOT)) {
                "portrait" -> {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

                "landscape" -> {
                    // The sensor variant allows either landscape direction.
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }

                "unspecified" -> {
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }

                else -> {
                    rejectPromise(callbackId, "Invalid orientation mode: $value")
                    return
                }
            }

            // The raw value and callbackId go to the runnable, and this method does not settle the
            // promise.
            activity.runOnUiThread(
                OrientationRunnable(
                    activity,
                    orientationConstant,
                    value,
                    this,
                    callbackId
                )

            )
        }

        // ====================================
        // HAPTIC
        // ====================================

        /**
         * Triggers haptic feedback.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         * @param type Haptic pattern: 'success', 'warning', 'error', 'selection',
         *   'impact_light', 'impact_medium', 'impact_heavy', 'impact_rigid', 'impact_soft', or 'custom'
         * @param durationsJson JSON array of durations in ms (only used for 'custom')
         * @param amplitudesJson JSON array of amplitudes 0-255 (only used for 'custom')
         */
        @JavascriptInterface
        public fun haptic(
            callbackId: String,
            type: String,
            durationsJson: String?,
            amplitudesJson: String?,
        ) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }
            val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            // A missing vibrator resolves rather than rejects, so haptics quietly do nothing on
            // such devices.
            if (vibrator == null || !vibrator.hasVibrator()) {
                resolvePromise(callbackId, "{}")
                return
            }

            when (type.lowercase(Locale.ROOT)) {
                "success" -> vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        longArrayOf(0, 20, 40, 20),
                        intArrayOf(0, 150, 0, 150),
                        -1
                    )
                )

                "warning" -> vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        longArrayOf(0, 30, 40, 30),
                        intArrayOf(0, 200, 0, 200),
                        -1
                    )
                )

                "error" -> vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        longArrayOf(0, 40, 50, 40),
                        intArrayOf(0, 255, 0, 255), -1
                    )
                )

                "selection" -> vibrateOneShot(vibrator, 10, 50)
                "impact_light" -> vibrateOneShot(vibrator, 15, 50)
                "impact_medium" -> vibrateOneShot(vibrator, 25, 150)
                "impact_heavy" -> vibrateOneShot(vibrator, 35, 255)
                "impact_rigid" -> vibrateOneShot(vibrator, 20, 255)
                "impact_soft" -> vibrateOneShot(vibrator, 20, 80)

                "custom" -> {
                    // Both arrays must be present, non-empty and of equal length, or nothing
                    // vibrates. Amplitudes are clamped, so 300 becomes 255 and -5 becomes 0. Parse
                    // or waveform errors are logged, and in every case the promise still resolves.
                    if (!durationsJson.isNullOrEmpty() && !amplitudesJson.isNullOrEmpty()) {
                        try {
                            val durations = JSONArray(durationsJson)
                            val amplitudes = JSONArray(amplitudesJson)

                            if (durations.length() == amplitudes.length() && durations.length() != 0) {
                                val longArray = LongArray(durations.length()) { i ->
                                    durations.getLong(i)
                                }
                                val intArray = IntArray(amplitudes.length()) { i ->
                                    amplitudes.getInt(i).coerceIn(0, 255)
                                }

                                vibrator.vibrate(
                                    VibrationEffect.createWaveform(
                                        longArray, intArray, -1 // -1 means don't repeat
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            networkMonitor.logError("vibrateCustom parse failed", e)
                        }
                    }


                }

            }

            resolvePromise(callbackId, "{}")
        }

        /**
         * Callers here pass 10–35 ms at amplitudes 50–255, within the 1–255 range that
         * createOneShot accepts.
         */
        public fun vibrateOneShot(
            vibrator: Vibrator,
            ms: Long,
            amp: Int,
        ) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    ms,
                    amp,
                )
            )
        }

        // ====================================
        // ACCELEROMETER
        // ====================================

        /**
         * Starts listening to accelerometer data.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         * @param interval Minimum interval between samples in milliseconds (min 20ms)
         */
        @JavascriptInterface
        public fun startAccelerometer(callbackId: String, interval: Long) {

            // If already active, a repeated start resolves without re-registering, and the new
            // interval is ignored.
            if (activityProvider() == null) {
                rejectPromise(callbackId, "Activity not available")
                return
            }

            if (!accelerometerActive) {
                val activity = activityProvider() as Activity? ?: run {
                    rejectPromise(callbackId, "Accelerometer sensor not available")
                    return
                }

                val manager = activity.getSystemService(Activity.SENSOR_SERVICE) as? SensorManager
                    ?: run {
                        rejectPromise(callbackId, "Accelerometer sensor not available")
                        return
                    }
                val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                if (sensor == null) {
                    rejectPromise(callbackId, "Accelerometer sensor not available")
                    return
                }

                // Intervals are raised to at least 20 ms, then converted to microseconds for
                // registerListener. For example, 20 gives 20000 and 100 gives 100000.
                val intervalCorrect = if (interval < 20L) 20L else interval
                val delayUs = (intervalCorrect * 1000L).toInt()

                val listener = SensorListener(this@WebViewBridge)

                // onFailure is inline, so its return exits startAccelerometer and skips the state
                // updates below.
                runCatching {
                    manager.registerListener(listener, sensor, delayUs)
                }.onFailure { t ->
                    networkMonitor.logError("registerListener failed", t)
                    rejectPromise(callbackId, "Accelerometer sensor not available")
                    return
                }

                // State is committed only after registration succeeded, and the last-sample values
                // start from zero.
                sensorManager = manager
                accelerometerListener = listener
                accelerometerActive = true
                lastSensorTime = 0L
                lastX = 0f
                lastY = 0f
                lastZ = 0f
            }

            resolvePromise(callbackId, "{}")
        }

        /**
         * Stops listening to accelerometer data.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         */
        @JavascriptInterface
        public fun stopAccelerometer(callbackId: String) {
            // Resolves even when nothing was running.
            unregisterAccelerometer()
            resolvePromise(callbackId, "{}")
        }

        // ====================================
        // SCROLL CONTROL
        // ====================================

        /**
         * Enables or disables scrolling.
         *
         * May not be supported in all contexts.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         * @param enabled True to enable scrolling, false to disable
         */
        @JavascriptInterface
        public fun setScrollEnabled(callbackId: String, enabled: Boolean) {
            val activity = activityProvider() as Activity? ?: run {
                rejectPromise(callbackId, "Activity not available")
                return
            }

            val handler = scrollHandler ?: run {
                rejectPromise(
                    callbackId,
                    "setScrollEnabled not supported in this context"
                )
                return
            }

            activity.runOnUiThread(
                BooleanRunnable(
                    handler,
                    enabled,
                    0
                )
            )

            resolvePromise(callbackId, "{}")
        }

        // ====================================
        // NATIVE CALLS
        // ====================================

        /**
         * Registers a native handler that receives events from native code.
         *
         * @param callbackId JavaScript callback ID for resolving the promise
         * @param handlerName Name of the JavaScript function to call for events
         */
        @JavascriptInterface
        public fun registerNativeHandler(callbackId: String, handlerName: String) {
            if (activityProvider() == null) {
                rejectPromise(callbackId, "Activity not available")
                return
            }

            if (handlerName.isEmpty()) {
                rejectPromise(callbackId, "handlerName is required")
                return
            }

            // Replaces any earlier handler name.
            nativeHandlerName = handlerName

            networkMonitor.log("registered native handler = $handlerName")

            // Resolved first. The events below are posted to the same WebView afterwards, so
            // script sees the registration settle before the initial safe-area and lifecycle
            // events arrive.
            resolvePromise(callbackId, "{}")

            sendSafeAreaUpdate()

            lifecycleState?.let { sendLifecycleEvent(it) }
        }
    }

}
