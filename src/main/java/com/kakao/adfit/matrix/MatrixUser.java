/*
 * Holds a single optional user id and maps it to and from a JSON object with one "id" key.
 * Equality and hashing depend on the id alone, so two users with null ids are equal and both hash
 * to 0.
 */
package com.kakao.adfit.matrix;

import com.kakao.adfit.view.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.BuilderUtil;

public final class MatrixUser {

    public static final class MatrixUserCompanion {

        /**
         * The marker is ignored; the static Companion is built through this constructor with null.
         */
        public MatrixUserCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixUserCompanion() {
        }

        public final MatrixUser fromJson(JSONObject json) {
            String id = JsonUtil.readString(json, "id");
            return new MatrixUser(id);
        }

    }

    public static final MatrixUserCompanion Companion = new MatrixUserCompanion(null);

    private String id;

    public MatrixUser(String id) {
        this.id = id;
    }

    /**
     * A null id yields an empty JSON object, because putOpt skips null values.
     */
    public final JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("id", id);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixUser)) {
            return false;
        }
        MatrixUser user = (MatrixUser) other;
        if (!Intrinsics.areEqual(id, user.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (id == null) {
            return 0;
        }
        return id.hashCode();
    }

    @Override
    public String toString() {
        return BuilderUtil.appendAndClose(new StringBuilder("MatrixUser(id="), id, ')');
    }

}
