package unnamed

import android.webkit.WebView

/**
 * Host screen that owns the bridge's WebView.
 */
interface WebViewHost {
    fun getView(): WebView
}

/**
 * Gives one host value on demand (the Activity, the active flag, the overlay state).
 *
 * @property target Host screen that owns the WebView
 */
class Provider(val target: WebViewHost, private val value: () -> Any?) {
    /**
     * The value is computed on every call, so it follows the host's current state.
     */
    operator fun invoke(): Any? = value()
}
