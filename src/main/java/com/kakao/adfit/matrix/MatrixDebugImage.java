/*
 * Holds a debug image's type and uuid strings as a value object. Equality and hash code come from
 * both fields. toJson writes them under "type" and "uuid", and Factory.fromJson reads the same
 * keys back, so an image survives a JSON round trip. FACTORY is the shared instance for reading
 * from JSON.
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

public final class MatrixDebugImage {

    public MatrixDebugImage(String type, String uuid) {
        this.type = type;
        this.uuid = uuid;
    }

    private String type;

    private String uuid;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MatrixDebugImage)) return false;
        // Intrinsics.areEqual counts two nulls as equal, so two images with both fields null
        // compare equal.
        if (!Intrinsics.areEqual(type, ((MatrixDebugImage) o).type)) return false;
        if (!Intrinsics.areEqual(uuid, ((MatrixDebugImage) o).uuid)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // A null field counts as 0. With type hash 5 and uuid hash 7 the result is 31*(31*0+5)+7 =
        // 162.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return BuilderUtil.appendAndClose(new StringBuilder()
            .append("MatrixDebugImage(type=").append(type)
            .append(", uuid="), uuid, ')');
    }

    public JSONObject toJson() throws JSONException {
        // putOpt skips null values, so a null type or uuid leaves its key out instead of writing
        // JSON null.
        return new JSONObject()
            .putOpt("type", type)
            .putOpt("uuid", uuid);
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
        MatrixDebugImage fromJson(@NonNull JSONObject json) {
            return new MatrixDebugImage(
                JsonUtil.readString(json, "type"),
                JsonUtil.readString(json, "uuid")
            );
        }
    }

}
