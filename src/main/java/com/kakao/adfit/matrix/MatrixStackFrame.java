/*
 * Describes one stack frame as a value object that is compared and hashed on all six fields:
 * module, function, file name, line number, and the in-app and native flags. toJson maps the
 * fields to the keys "module", "function", "filename", "lineno", "in_app" and "native".
 * Factory.fromJson reads exactly those keys back, so renaming a key on only one side breaks the
 * round trip. toString builds its text inline with a plain StringBuilder and labels the inApp
 * field isInApp.
 */
package com.kakao.adfit.matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kakao.adfit.view.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MatrixStackFrame {

    public MatrixStackFrame(
        String module, String function, String fileName, Integer lineNumber,
        Boolean isInApp, Boolean isNative
    ) {
        this.module = module;
        this.function = function;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        // The isInApp parameter is stored in the field inApp. In JSON the same value uses the key
        // "in_app", and isNative uses "native".
        this.inApp = isInApp;
        this.isNative = isNative;
    }

    private String module;

    private String function;

    private String fileName;

    private Integer lineNumber;

    private Boolean inApp;

    private Boolean isNative;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MatrixStackFrame)) return false;
        if (!Intrinsics.areEqual(module, ((MatrixStackFrame) o).module)) return false;
        if (!Intrinsics.areEqual(function, ((MatrixStackFrame) o).function)) return false;
        if (!Intrinsics.areEqual(fileName, ((MatrixStackFrame) o).fileName)) return false;
        // lineNumber is a boxed Integer compared with equals, so two separately boxed 42s match by
        // value, and null only matches null.
        if (!Intrinsics.areEqual(lineNumber, ((MatrixStackFrame) o).lineNumber)) return false;
        if (!Intrinsics.areEqual(inApp, ((MatrixStackFrame) o).inApp)) return false;
        if (!Intrinsics.areEqual(isNative, ((MatrixStackFrame) o).isNative)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (module != null ? module.hashCode() : 0);
        result = 31 * result + (function != null ? function.hashCode() : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        // The boxed line number contributes its int value; for example, a frame with only
        // lineNumber 10 set hashes to 10*31*31 = 9610, since the two later null fields each
        // multiply by 31.
        result = 31 * result + (lineNumber != null ? lineNumber.hashCode() : 0);
        result = 31 * result + (inApp != null ? inApp.hashCode() : 0);
        result = 31 * result + (isNative != null ? isNative.hashCode() : 0);
        return result;
    }

    /**
     * A null field prints as "null".
     */
    @Override
    public String toString() {
        return new StringBuilder()
            .append("MatrixStackFrame(module=").append(module)
            .append(", function=").append(function)
            .append(", fileName=").append(fileName)
            .append(", lineNumber=").append(lineNumber)
            .append(", isInApp=").append(inApp)
            .append(", isNative=").append(isNative)
            .append(')')
            .toString();
    }

    public JSONObject toJson() throws JSONException {
        // Null fields, such as a frame with no known line number, are omitted by putOpt rather
        // than written as JSON null.
        return new JSONObject()
            .putOpt("module", module)
            .putOpt("function", function)
            .putOpt("filename", fileName)
            .putOpt("lineno", lineNumber)
            .putOpt("in_app", inApp)
            .putOpt("native", isNative);
    }

    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {

        /**
         * The marker argument is ignored; this constructor only forwards to the private one so
         * FACTORY can be created.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        public @NonNull
        MatrixStackFrame fromJson(@NonNull JSONObject json) {
            // Keys must match those written by toJson. "lineno" is read as an Integer, and the two
            // flags are read as Booleans, in constructor order.
            return new MatrixStackFrame(
                JsonUtil.readString(json, "module"),
                JsonUtil.readString(json, "function"),
                JsonUtil.readString(json, "filename"),
                JsonUtil.readInt(json, "lineno"),
                JsonUtil.readBoolean(json, "in_app"),
                JsonUtil.readBoolean(json, "native")
            );
        }
    }

}
