package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * One step of [WebViewBridge.runInitialSetup], run on the Activity's UI thread.
 *
 * 0 registers the JS interface, 1 sends safe-area updates on inset changes,
 * 2 forwards pause/resume, 3 releases the accelerometer on destroy.
 */
class SetupTask(private val bridge: WebViewBridge, private val index: Int) : () -> Unit {

    override fun invoke() {
        // When there is no Activity the step is skipped. A value that isn't an Activity throws
        // ClassCastException.
        val activity = bridge.activityProvider() as Activity? ?: return
        when (index) {
            0 -> bridge.viewProvider.target.getView()
                .addJavascriptInterface(bridge.jsInterface, JS_INTERFACE_NAME)

            // This replaces any insets listener set before on the decor view.
            1 -> activity.window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                bridge.sendSafeAreaUpdate()
                // Passing the insets on keeps the view's default inset handling.
                view.onApplyWindowInsets(insets)
            }

            // Activity.registerActivityLifecycleCallbacks reports only this Activity's events.
            // Running the step twice registers twice.
            2, 3 -> activity.registerActivityLifecycleCallbacks(LifecycleCallbacks(bridge, index))
        }
    }

    /**
     * Index 2: pause/resume to [WebViewBridge.onAppStateChange]; index 3: destroy releases the accelerometer.
     */
    private class LifecycleCallbacks(
        private val bridge: WebViewBridge,
        private val index: Int,
    ) : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            if (index == 2) bridge.onAppStateChange("pause")
        }

        override fun onActivityResumed(activity: Activity) {
            if (index == 2) bridge.onAppStateChange("resume")
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (index == 3) bridge.unregisterAccelerometer()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }

    companion object {
        /** Name the page uses for the bridge's JS interface (window.AdFitBridge). */
        const val JS_INTERFACE_NAME = "AdFitBridge"
    }
}
