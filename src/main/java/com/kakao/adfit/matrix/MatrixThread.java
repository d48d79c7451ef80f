/*
 * Holds one thread of an event with its id, name and stack frames, and converts it to and from
 * JSON. It also owns the {"frames": [...]} wrapper that MatrixException uses for its stack trace.
 */
package com.kakao.adfit.matrix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.kakao.adfit.view.JsonUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One thread of an event with its stack frames. Every field may be null.
 */
public final class MatrixThread {

    /**
     * Holds the factory method; the single shared instance is MatrixThread.Companion.
     */
    public static final class MatrixThreadCompanion {

        public MatrixThreadCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixThreadCompanion() {
        }

        /**
         * The id is read through JsonUtil.readLong and the name through JsonUtil.readString;
         * frames come from framesFromJson.
         */
        public final MatrixThread fromJson(JSONObject json) {
            return new MatrixThread(JsonUtil.readLong(json, "id"), JsonUtil.readString(json, "name"),
                    framesFromJson(json.optJSONObject("stacktrace")));
        }
    }

    public static final MatrixThreadCompanion Companion = new MatrixThreadCompanion(null);

    private final Long id;
    private final String name;
    private final List<MatrixStackFrame> frames;

    public MatrixThread(Long id, String name, List<MatrixStackFrame> frames) {
        this.id = id;
        this.name = name;
        this.frames = frames;
    }

    /**
     * Frames are wrapped as {"frames": [...]}; a null list leaves the wrapper out.
     */
    static JSONObject framesToJson(List<MatrixStackFrame> frames) throws JSONException {
        // Returning null rather than an empty wrapper keeps "no stack" apart from "empty stack",
        // because putOpt then leaves the key out.
        if (frames == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (MatrixStackFrame frame : frames) {
            array.put(frame.toJson());
        }
        return new JSONObject().put("frames", array);
    }

    // Entries that are not objects are dropped.
    static List<MatrixStackFrame> framesFromJson(JSONObject stacktrace) {
        // A missing wrapper or a missing "frames" array gives null, not an empty list.
        JSONArray array = stacktrace != null ? stacktrace.optJSONArray("frames") : null;
        if (array == null) {
            return null;
        }
        List<MatrixStackFrame> frames = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is a string, a number or null, and such
            // entries are skipped, so the result can be shorter than the array.
            JSONObject frame = array.optJSONObject(i);
            if (frame != null) {
                frames.add(MatrixStackFrame.FACTORY.fromJson(frame));
            }
        }
        return frames;
    }

    public final JSONObject toJson() throws JSONException {
        // The id is written as a JSON number; null fields are omitted.
        return new JSONObject()
                .putOpt("id", id)
                .putOpt("name", name)
                .putOpt("stacktrace", framesToJson(frames));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixThread)) {
            return false;
        }
        MatrixThread thread = (MatrixThread) other;
        return Intrinsics.areEqual(id, thread.id) && Intrinsics.areEqual(name, thread.name)
                && Intrinsics.areEqual(frames, thread.frames);
    }

    @Override
    public int hashCode() {
        // With id, name and frames all null the hash is 0.
        int result = (id == null ? 0 : id.hashCode()) * 31;
        result = (result + (name == null ? 0 : name.hashCode())) * 31;
        return result + (frames != null ? frames.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MatrixThread(id=" + id + ", name=" + name + ", frames=" + frames + ")";
    }
}
