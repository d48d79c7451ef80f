/*
 * Holds one application's identity, version and start time, and converts it to and from a flat
 * JSON object. The companion's fromJson reads five string keys and turns app_start_time into a
 * MatrixTimestamp only when a value is present. toJson writes the same keys back and leaves out
 * any field that is null. equals and hashCode cover all five fields, so two records with the same
 * values, including matching nulls, compare equal.
 */
package com.kakao.adfit.matrix;

import com.kakao.adfit.view.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MatrixApp {

    public static final class MatrixAppCompanion {

        /**
         * The marker argument is ignored and only selects this public signature; the static
         * Companion below is created through it with null, while the no-argument constructor stays
         * private.
         */
        public MatrixAppCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixAppCompanion() {
        }

        /**
         * Each string comes straight from JsonUtil.readString, and only app_start_time is
         * converted, and only when that read is non-null. The key mapping is app_version to
         * versionName and app_build to versionCode; toJson uses the same mapping, so the two must
         * change together for a round trip to compare equal.
         */
        public final MatrixApp fromJson(JSONObject json) {
            String identifier = JsonUtil.readString(json, "app_identifier");
            String name = JsonUtil.readString(json, "app_name");
            String versionName = JsonUtil.readString(json, "app_version");
            String versionCode = JsonUtil.readString(json, "app_build");
            MatrixTimestamp startTime = null;
            String startTimeString = JsonUtil.readString(json, "app_start_time");
            if (startTimeString != null) {
                startTime = MatrixTimestamp.Companion.parse(startTimeString);
            }
            // Arguments follow the constructor's order, in which versionName comes before
            // versionCode, unlike the field declarations.
            return new MatrixApp(
                    identifier,
                    name,
                    versionName,
                    versionCode,
                    startTime
            );
        }

    }

    public static final MatrixAppCompanion Companion = new MatrixAppCompanion(null);

    private String identifier;
    private String name;
    private String versionCode;
    private String versionName;
    private MatrixTimestamp startTime;

    public MatrixApp(
            String identifier,
            String name,
            String versionName,
            String versionCode,
            MatrixTimestamp startTime
    ) {
        this.identifier = identifier;
        this.name = name;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.startTime = startTime;
    }

    /**
     * putOpt skips null values, so a null field produces no key rather than a JSON null. The start
     * time is written as its toString text, which fromJson later hands to
     * MatrixTimestamp.Companion.parse, so a round trip depends on that text being parseable.
     */
    public final JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("app_identifier", identifier)
                .putOpt("app_name", name)
                .putOpt("app_version", versionName)
                .putOpt("app_build", versionCode)
                .putOpt("app_start_time", startTime != null ? startTime.toString() : null);
    }

    public final String getVersionCode() {
        return versionCode;
    }

    /**
     * Fields are compared with null-safe equality, so two nulls match; startTime relies on
     * MatrixTimestamp's own equals.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixApp)) {
            return false;
        }
        MatrixApp app = (MatrixApp) other;
        if (!Intrinsics.areEqual(identifier, app.identifier)) {
            return false;
        }
        if (!Intrinsics.areEqual(name, app.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(versionName, app.versionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(versionCode, app.versionCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(startTime, app.startTime)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash folds the fields with a multiplier of 31 in the order identifier, name,
        // versionName, versionCode, startTime, with null counting as 0. Example: if only
        // versionCode is "7", the value is 55*31 = 1705. Keep this in step with equals if a field
        // is added.
        int result = (identifier == null ? 0 : identifier.hashCode()) * 31;
        result = (result + (name == null ? 0 : name.hashCode())) * 31;
        result = (result + (versionName == null ? 0 : versionName.hashCode())) * 31;
        result = (result + (versionCode == null ? 0 : versionCode.hashCode())) * 31;
        return result + (startTime != null ? startTime.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MatrixApp(id=" + identifier + ", name=" + name + ", versionName=" + versionName + ", versionCode=" + versionCode
                + ", startTime=" + startTime + ")";
    }

}
