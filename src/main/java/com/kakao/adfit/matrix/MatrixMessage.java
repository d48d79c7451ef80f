/*
 * Wraps one formatted message string as a value object whose equality and hash come from that
 * string alone. toJson writes it under "formatted", and Factory.fromJson reads that key back.
 * Factory.fromString builds a message directly from text, without JSON.
 */
package com.kakao.adfit.matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kakao.adfit.view.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.BuilderUtil;

public final class MatrixMessage {

    public MatrixMessage(String formatted) {
        this.formatted = formatted;
    }

    private String formatted;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MatrixMessage)) return false;
        // Two messages whose text is null are equal, because areEqual counts two nulls as equal.
        if (!Intrinsics.areEqual(formatted, ((MatrixMessage) o).formatted)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // A null text hashes to 0; otherwise the result is 31*0 plus the string's hash, which is
        // just the string's hash.
        result = 31 * result + (formatted != null ? formatted.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return BuilderUtil.appendAndClose(new StringBuilder()
            .append("MatrixMessage(formatted="), formatted, ')');
    }

    public JSONObject toJson() throws JSONException {
        // putOpt drops a null value, so a message with no text serializes as an empty object {}.
        return new JSONObject()
            .putOpt("formatted", formatted);
    }

    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        public @NonNull
        MatrixMessage fromString(@NonNull String formatted) {
            // Any text is accepted as given, including an empty string.
            return new MatrixMessage(formatted);
        }

        public @NonNull
        MatrixMessage fromJson(@NonNull JSONObject json) {
            return new MatrixMessage(
                JsonUtil.readString(json, "formatted")
            );
        }
    }

}
