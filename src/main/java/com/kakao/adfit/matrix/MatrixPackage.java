/*
 * Records a package name and version as a value object, and both fields decide equality and hash
 * code. toJson writes them under "name" and "version", and Factory.fromJson reads the same keys
 * back into a new instance through the shared FACTORY.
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

public final class MatrixPackage {

    public MatrixPackage(String name, String version) {
        this.name = name;
        this.version = version;
    }

    private String name;

    private String version;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MatrixPackage)) return false;
        // Name is checked before version. Both must match, and two nulls count as a match.
        if (!Intrinsics.areEqual(name, ((MatrixPackage) o).name)) return false;
        if (!Intrinsics.areEqual(version, ((MatrixPackage) o).version)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Field order matters: name hash 2 and version hash 3 give 31*2+3 = 65, while swapping the
        // two hashes gives 31*3+2 = 95.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return BuilderUtil.appendAndClose(new StringBuilder()
            .append("MatrixPackage(name=").append(name)
            .append(", version="), version, ')');
    }

    public JSONObject toJson() throws JSONException {
        // A null name or version is left out of the object, because putOpt ignores null values.
        return new JSONObject()
            .putOpt("name", name)
            .putOpt("version", version);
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
        MatrixPackage fromJson(@NonNull JSONObject json) {
            return new MatrixPackage(
                JsonUtil.readString(json, "name"),
                JsonUtil.readString(json, "version")
            );
        }
    }

}
