/*
 * Records a mechanism's type and whether it was handled, with a JSON form holding the keys "type"
 * and "handled". Both fields are optional, and null values are left out when writing.
 */
package com.kakao.adfit.matrix;

import com.kakao.adfit.view.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MatrixMechanism {

    public static final class MatrixMechanismCompanion {

        public MatrixMechanismCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixMechanismCompanion() {
        }

        /**
         * handled is kept as a nullable Boolean, so null stays distinct from false and is simply
         * omitted by putOpt when written back.
         */
        public final MatrixMechanism fromJson(JSONObject json) {
            String type = JsonUtil.readString(json, "type");
            Boolean isHandled = JsonUtil.readBoolean(json, "handled");
            return new MatrixMechanism(type, isHandled);
        }

    }

    public static final MatrixMechanismCompanion Companion = new MatrixMechanismCompanion(null);

    private String type;
    private Boolean handled;

    public MatrixMechanism(String type, Boolean handled) {
        this.type = type;
        this.handled = handled;
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("type", type)
                .putOpt("handled", handled);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixMechanism)) {
            return false;
        }
        MatrixMechanism mechanism = (MatrixMechanism) other;
        if (!Intrinsics.areEqual(type, mechanism.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(handled, mechanism.handled)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: with type null and handled true, the hash is 0*31 + Boolean.TRUE.hashCode() =
        // 1231.
        int result = (type == null ? 0 : type.hashCode()) * 31;
        return result + (handled != null ? handled.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MatrixMechanism(type=" + type + ", isHandled=" + handled + ")";
    }

}
