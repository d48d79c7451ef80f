package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

/**
 * Reads the current network state and writes the bridge's log lines.
 */
class NetworkMonitor private constructor() {

    /**
     * Network state: whether it is Wi-Fi, and its type ("wifi", "cellular", "ethernet", "other" or "none").
     */
    class NetworkState(val isWifi: Boolean, val networkType: String)

    fun getNetworkInfo(context: Context): NetworkState {
        /**
         * as? turns a service of another type into null, which is then reported as "none".
         */
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val network = manager?.activeNetwork ?: return NetworkState(false, "none")
        /**
         * Capabilities are null when the network went away after activeNetwork was read.
         */
        val caps = manager.getNetworkCapabilities(network) ?: return NetworkState(false, "none")

        /**
         * The order sets the priority: a network with both Wi-Fi and cellular transports reports
         * "wifi".
         */
        val type = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
        return NetworkState(type == "wifi", type)
    }

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun logError(msg: String, t: Throwable) {
        Log.e(TAG, msg, t)
    }

    companion object {
        /**
         * Every log line carries this tag, so logcat can be filtered on it.
         */
        private const val TAG = "WebViewBridge"

        val instance = NetworkMonitor()
    }
}
