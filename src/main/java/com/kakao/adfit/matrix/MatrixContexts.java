/*
 * Holds an event's app and device parts and converts them to and from JSON under the keys "app"
 * and "device". A missing part is left out of the JSON and read back as null, so a round trip
 * keeps the nulls.
 */
package com.kakao.adfit.matrix;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The contexts of an event: the app and the device it ran on. Either may be null.
 */
public final class MatrixContexts {

    /**
     * Holds the factory method; the single shared instance is MatrixContexts.Companion.
     */
    public static final class MatrixContextsCompanion {

        public MatrixContextsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixContextsCompanion() {
        }

        /**
         * A missing key, or a value that is not an object, gives a null part rather than an error.
         */
        public final MatrixContexts fromJson(JSONObject json) {
            JSONObject appJson = json.optJSONObject("app");
            JSONObject deviceJson = json.optJSONObject("device");
            return new MatrixContexts(
                    appJson != null ? MatrixApp.Companion.fromJson(appJson) : null,
                    deviceJson != null ? MatrixDevice.FACTORY.fromJson(deviceJson) : null
            );
        }
    }

    public static final MatrixContextsCompanion Companion = new MatrixContextsCompanion(null);

    private final MatrixApp app;
    private final MatrixDevice device;

    public MatrixContexts(MatrixApp app, MatrixDevice device) {
        this.app = app;
        this.device = device;
    }

    public final JSONObject toJson() throws JSONException {
        // putOpt skips nulls, so a contexts object with neither part gives an empty JSON object.
        return new JSONObject()
                .putOpt("app", app != null ? app.toJson() : null)
                .putOpt("device", device != null ? device.toJson() : null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixContexts)) {
            return false;
        }
        MatrixContexts contexts = (MatrixContexts) other;
        return Intrinsics.areEqual(app, contexts.app) && Intrinsics.areEqual(device, contexts.device);
    }

    @Override
    public int hashCode() {
        // With both parts null the hash is 0.
        int result = (app == null ? 0 : app.hashCode()) * 31;
        return result + (device != null ? device.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MatrixContexts(app=" + app + ", device=" + device + ")";
    }
}
