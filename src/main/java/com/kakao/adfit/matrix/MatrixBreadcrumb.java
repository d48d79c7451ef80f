/*
 * Represents one timestamped log entry with a level, category, type, message and a free-form data
 * map, and converts it to and from JSON. New entries come either from the companion's create,
 * which stamps the current time, or from fromJson, which rebuilds an entry field by field. toJson
 * writes the reverse form, dropping null fields and lowercasing the level. There are two
 * constructors: a plain six-argument one and a masked one in which set bits force arguments to
 * null.
 */
package com.kakao.adfit.matrix;

import com.kakao.adfit.common.matrix.MatrixLevel;
import com.kakao.adfit.view.JsonUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MatrixBreadcrumb {

    public static final class MatrixBreadcrumbCompanion {

        /**
         * The marker is ignored; the static Companion is built through this constructor with null.
         */
        public MatrixBreadcrumbCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixBreadcrumbCompanion() {
        }

        /**
         * 현재 시각으로 Breadcrumb 를 생성합니다.
         */
        public final MatrixBreadcrumb create(
                String message,
                String category,
                MatrixLevel level
        ) {
            // Only timestamp, level, category and message are filled here; type and data are
            // always null. Parameters arrive as (message, category, level) but the constructor
            // takes (timestamp, level, category, type, message, data), so they are rearranged.
            return new MatrixBreadcrumb(
                    MatrixTimestamp.Companion.now(),
                    level,
                    category,
                    null,
                    message,
                    null
            );
        }

        /**
         * Each mask bit replaces one argument with null before delegating to create: 1 for
         * message, 2 for category, 4 for level. The marker is ignored. Example: mask 3 calls
         * create(null, null, level).
         */
        public static MatrixBreadcrumb create$default(
                MatrixBreadcrumbCompanion companion,
                String message,
                String category,
                MatrixLevel level,
                int defaultsMask,
                Object marker
        ) {
            return companion.create(
                    (defaultsMask & 1) != 0 ? null : message,
                    (defaultsMask & 2) != 0 ? null : category,
                    (defaultsMask & 4) != 0 ? null : level
            );
        }

        /**
         * Timestamp and level are parsed only when their text reads as non-null, otherwise they
         * stay null. data is converted only when the "data" value is a JSON object, since
         * optJSONObject yields null for any other type. The string fields pass through from
         * JsonUtil.readString unchanged.
         */
        public final MatrixBreadcrumb fromJson(JSONObject json) {
            MatrixTimestamp timestamp = null;
            String timestampString = JsonUtil.readString(json, "timestamp");
            if (timestampString != null) {
                timestamp = MatrixTimestamp.Companion.parse(timestampString);
            }
            MatrixLevel level = null;
            String levelString = JsonUtil.readString(json, "level");
            if (levelString != null) {
                // Level text is mapped through MatrixLevel.Companion.parse, so its case rules
                // apply on read.
                level = MatrixLevel.Companion.parse(levelString);
            }
            String category = JsonUtil.readString(json, "category");
            String type = JsonUtil.readString(json, "type");
            String message = JsonUtil.readString(json, "message");
            Map<String, Object> data = null;
            JSONObject dataObject = json.optJSONObject("data");
            if (dataObject != null) {
                data = JsonUtil.toMap(dataObject);
            }
            return new MatrixBreadcrumb(timestamp, level, category, type, message, data);
        }

    }

    public static final MatrixBreadcrumbCompanion Companion = new MatrixBreadcrumbCompanion(null);

    private MatrixTimestamp timestamp;
    private final MatrixLevel level;
    private final String category;

    private String type;
    private String message;
    private Map data;

    /**
     * Bits 1, 2, 4, 8, 0x10 and 0x20 force timestamp, level, category, type, message and data to
     * null, in that order; the marker is ignored. Example: mask 0x28 keeps every argument except
     * type and data, which become null.
     */
    public MatrixBreadcrumb(
            MatrixTimestamp timestamp,
            MatrixLevel level,
            String category,
            String type,
            String message,
            Map data,
            int defaultsMask,
            DefaultConstructorMarker marker
    ) {
        this(
                (defaultsMask & 1) != 0 ? null : timestamp,
                (defaultsMask & 2) != 0 ? null : level,
                (defaultsMask & 4) != 0 ? null : category,
                (defaultsMask & 8) != 0 ? null : type,
                (defaultsMask & 0x10) != 0 ? null : message,
                (defaultsMask & 0x20) != 0 ? null : data
        );
    }

    public MatrixBreadcrumb(
            MatrixTimestamp timestamp,
            MatrixLevel level,
            String category,
            String type,
            String message,
            Map data
    ) {
        this.timestamp = timestamp;
        this.level = level;
        this.category = category;
        this.type = type;
        this.message = message;
        this.data = data;
    }

    /**
     * The data map is copied entry by entry into a fresh JSONObject. Each key is cast to String,
     * so a map holding a non-String key throws ClassCastException here.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject dataJson = null;
        if (data != null) {
            dataJson = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
                dataJson.put((String) entry.getKey(), entry.getValue());
            }
        }
        // The level is lowercased with Locale.ENGLISH so the output does not depend on the device
        // locale; for example, a level whose text is "ERROR" is written as "error". Every other
        // null field is dropped by putOpt.
        return new JSONObject()
                .putOpt("timestamp", timestamp != null ? timestamp.toString() : null)
                .putOpt("level", level != null ? level.toString().toLowerCase(Locale.ENGLISH) : null)
                .putOpt("category", category)
                .putOpt("type", type)
                .putOpt("message", message)
                .putOpt("data", dataJson);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixBreadcrumb)) {
            return false;
        }
        MatrixBreadcrumb breadcrumb = (MatrixBreadcrumb) other;
        if (!Intrinsics.areEqual(timestamp, breadcrumb.timestamp)) {
            return false;
        }
        // Unlike the other fields, level is compared by reference rather than with equals.
        if (level != breadcrumb.level) {
            return false;
        }
        if (!Intrinsics.areEqual(category, breadcrumb.category)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, breadcrumb.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(message, breadcrumb.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(data, breadcrumb.data)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash folds the fields with 31 in the same order equals checks them, with null
        // counting as 0. Example: a breadcrumb whose only non-null field is message "a" hashes to
        // 97*31 = 3007.
        int result = (timestamp == null ? 0 : timestamp.hashCode()) * 31;
        result = (result + (level == null ? 0 : level.hashCode())) * 31;
        result = (result + (category == null ? 0 : category.hashCode())) * 31;
        result = (result + (type == null ? 0 : type.hashCode())) * 31;
        result = (result + (message == null ? 0 : message.hashCode())) * 31;
        return result + (data != null ? data.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MatrixBreadcrumb(timestamp=" + timestamp + ", level=" + level + ", category=" + category + ", type=" + type
                + ", message=" + message + ", data=" + data + ")";
    }

}
