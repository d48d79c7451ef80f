package unnamed

import android.app.Activity
import android.webkit.WebView
import org.json.JSONObject

/**
 * Kind 5: evaluates the script [value] on the WebView [target].
 * Kind 4: hands the payload [value] to the FeatureHandler [target].
 */
class EvalRunnable(
    private val target: Any,
    private val value: String?,
    private val kind: Int,
) : Runnable {
    /**
     * Any other kind does nothing. A target of the wrong type throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            4 -> (target as FeatureHandler)(value)
            // For kind 5 the value must be non-null, or the cast throws. The script's result is
            // discarded.
            5 -> (target as WebView).evaluateJavascript(value as String, null)
        }
    }
}

/**
 * Hands the flag [value] to [handler]; kind 0 is scrolling, kind 1 the status bar overlay.
 */
class BooleanRunnable(
    private val handler: FeatureHandler,
    private val value: Boolean,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // Any other kind is ignored.
            0, 1 -> handler(value)
        }
    }
}

/**
 * Kind 4: calls the page's global function [handlerName] with [event].
 */
class PostEventRunnable(
    private val handlerName: String,
    private val event: JSONObject,
    private val webView: WebView,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // quote() turns the name into an escaped JS string literal, and the event prints as a
            // JSON object literal. For example: window["onEvt"]({"type":"X"});
            4 -> webView.evaluateJavascript("window[${JSONObject.quote(handlerName)}]($event);", null)
        }
    }
}

/**
 * Hands [url] to the navigation [handler], then resolves the promise with {}.
 */
class ResetHistoryRunnable(
    private val jsInterface: WebViewBridge.JsInterface,
    private val callbackId: String,
    private val handler: FeatureHandler,
    private val url: String,
) : Runnable {
    override fun run() {
        // The handler runs before the resolve, so the page's promise settles only after the URL
        // was handed over.
        handler(url)
        jsInterface.resolvePromise(callbackId, "{}")
    }
}

/**
 * Sets the Activity's requested [orientation], then resolves the promise with { value }.
 */
class OrientationRunnable(
    private val activity: Activity,
    private val orientation: Int,
    private val value: String,
    private val jsInterface: WebViewBridge.JsInterface,
    private val callbackId: String,
) : Runnable {
    override fun run() {
        activity.requestedOrientation = orientation
        // put() escapes the value, so "landscape" gives {"value":"landscape"}.
        jsInterface.resolvePromise(callbackId, JSONObject().put("value", value).toString())
    }
}
