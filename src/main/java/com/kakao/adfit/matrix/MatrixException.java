/*
 * Holds one exception of an event and converts it to and from JSON under the keys type, value,
 * stacktrace and mechanism. The stack frames use MatrixThread's shared {"frames": [...]} format,
 * and the mechanism is read and written by MatrixMechanism. Null fields are left out of the JSON.
 */
package com.kakao.adfit.matrix;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.kakao.adfit.view.JsonUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One exception of an event: its type, message, stack frames and how it was caught. Every field
 * may be null.
 */
public final class MatrixException {

    /**
     * Holds the factory method; the single shared instance is MatrixException.Companion.
     */
    public static final class MatrixExceptionCompanion {

        public MatrixExceptionCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixExceptionCompanion() {
        }

        /**
         * Reads the key "value" into the message; a mechanism that is missing or not an object
         * gives null, and frames are read by MatrixThread.framesFromJson.
         */
        public final MatrixException fromJson(JSONObject json) {
            JSONObject mechanismJson = json.optJSONObject("mechanism");
            return new MatrixException(
                    JsonUtil.readString(json, "type"),
                    JsonUtil.readString(json, "value"),
                    MatrixThread.framesFromJson(json.optJSONObject("stacktrace")),
                    mechanismJson != null ? MatrixMechanism.Companion.fromJson(mechanismJson) : null
            );
        }
    }

    public static final MatrixExceptionCompanion Companion = new MatrixExceptionCompanion(null);

    private final String type;
    private final String value;
    private final List<MatrixStackFrame> frames;
    private final MatrixMechanism mechanism;

    public MatrixException(String type, String value, List<MatrixStackFrame> frames, MatrixMechanism mechanism) {
        this.type = type;
        this.value = value;
        this.frames = frames;
        this.mechanism = mechanism;
    }

    public final JSONObject toJson() throws JSONException {
        // A null frame list gives a null wrapper, so "stacktrace" is left out; an empty list still
        // writes {"frames": []}.
        return new JSONObject()
                .putOpt("type", type)
                .putOpt("value", value)
                .putOpt("stacktrace", MatrixThread.framesToJson(frames))
                .putOpt("mechanism", mechanism != null ? mechanism.toJson() : null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixException)) {
            return false;
        }
        MatrixException exception = (MatrixException) other;
        // Frames are compared as lists, so the same frames in another order make the exceptions
        // unequal.
        return Intrinsics.areEqual(type, exception.type) && Intrinsics.areEqual(value, exception.value)
                && Intrinsics.areEqual(frames, exception.frames) && Intrinsics.areEqual(mechanism, exception.mechanism);
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 31 plus its hash, with null counting as 0; with all
        // four fields null the result is 0.
        int result = (type == null ? 0 : type.hashCode()) * 31;
        result = (result + (value == null ? 0 : value.hashCode())) * 31;
        result = (result + (frames == null ? 0 : frames.hashCode())) * 31;
        return result + (mechanism != null ? mechanism.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MatrixException(type=" + type + ", value=" + value + ", frames=" + frames + ", mechanism=" + mechanism + ")";
    }
}
