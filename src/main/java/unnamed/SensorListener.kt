/*
 * Filters accelerometer events and forwards the ones that pass to the page as an UPDATE event
 * through the bridge. The last accepted sample and its time are stored on the bridge and read and
 * written here, so the filter state belongs to the bridge, not to this listener.
 */
package unnamed

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import org.json.JSONObject
import kotlin.math.abs

/**
 * Sends accelerometer samples to the page, at most one per [WebViewBridge.minIntervalNs]
 * and only when an axis moved by [WebViewBridge.shakeThreshold] or more.
 */
class SensorListener(private val bridge: WebViewBridge) : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
        // Timestamps are in nanoseconds; an event that comes too soon is dropped without touching
        // any state, so with a 100,000,000 ns interval an event 50 ms later is ignored.
        if (event.timestamp - bridge.lastSensorTime < bridge.minIntervalNs) return

        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // A sample passes when any one axis moved by the threshold. The baseline moves only on
        // accepted samples, so slow drift adds up until it crosses.
        if (abs(x - bridge.lastX) < bridge.shakeThreshold &&
            abs(y - bridge.lastY) < bridge.shakeThreshold &&
            abs(z - bridge.lastZ) < bridge.shakeThreshold
        ) return

        bridge.lastX = x
        bridge.lastY = y
        bridge.lastZ = z
        bridge.lastSensorTime = event.timestamp

        val json = JSONObject().apply {
            put("type", "ACCELEROMETER")
            put("event", "UPDATE")
            put("payload", JSONObject().apply {
                put("x", x.toDouble())
                put("y", y.toDouble())
                put("z", z.toDouble())
            })
        }

        bridge.dispatchEvent(json)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
