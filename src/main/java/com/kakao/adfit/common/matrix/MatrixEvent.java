/*
 * Holds one error-report event as twenty mutable fields and converts it to and from an org.json
 * JSONObject. The companion's create builds a fresh event from a generated id, the current
 * timestamp and the given message, throwable and level, leaving every other field null for callers
 * to fill in through the setters. toJson writes each non-null field under a snake_case key,
 * wrapping threads and exceptions in a "values" object, and fromJson reads the same keys back,
 * dropping missing or malformed parts. The throwable is never serialized, so an event rebuilt by
 * fromJson has a null throwable, and only string tag and extra values survive a round trip.
 */
package com.kakao.adfit.common.matrix;

import com.kakao.adfit.matrix.MatrixBreadcrumb;
import com.kakao.adfit.matrix.MatrixContexts;
import com.kakao.adfit.matrix.MatrixDebugMeta;
import com.kakao.adfit.matrix.MatrixException;
import com.kakao.adfit.matrix.MatrixMessage;
import com.kakao.adfit.matrix.MatrixSdkPackage;
import com.kakao.adfit.matrix.MatrixThread;
import com.kakao.adfit.matrix.MatrixTimestamp;
import com.kakao.adfit.matrix.MatrixUser;
import com.kakao.adfit.view.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Error report with its fields and its JSON form.
 */
public final class MatrixEvent {
    /**
     * Single shared instance through which the factory methods create, create$default and fromJson
     * are reached.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Written under "event_id" as its toString form and read back through
     * MatrixId.Companion.parse.
     */
    private MatrixId eventId;
    private MatrixTimestamp timestamp;
    /**
     * Kept only in memory: toJson never writes it and fromJson always leaves it null, yet equals,
     * hashCode and toString include it.
     */
    private Throwable throwable;
    private MatrixMessage message;
    private String platform;
    private String release;
    private String dist;
    /**
     * toJson casts each element to MatrixThread, so the list must hold only MatrixThread objects.
     */
    private List threads;
    /**
     * toJson casts each element to MatrixException, so the list must hold only those objects.
     */
    private List exception;
    /**
     * Serialized as its toString value lowered to lower case.
     */
    private MatrixLevel level;
    /**
     * Elements may be any objects because toJson writes each through toString; fromJson fills it
     * with the strings from JsonUtil.getStringList.
     */
    private List fingerprint;
    private String serverName;
    private String environment;
    private MatrixUser user;
    private MatrixSdkPackage sdk;
    private MatrixContexts contexts;
    /**
     * Must hold only MatrixBreadcrumb objects; unlike threads and exception it is written as a
     * bare JSON array.
     */
    private List breadcrumbs;
    private MatrixDebugMeta debugMeta;
    /**
     * toJson casts each key to String; fromJson fills this map with string values only.
     */
    private Map tags;
    /**
     * Same key and value rules as tags, stored under "extra".
     */
    private Map extra;

    // Each set bit of mask replaces the parameter at that position with null.
    public MatrixEvent(MatrixId id, MatrixTimestamp timestamp, Throwable throwable, MatrixMessage message, String platform, String release, String dist, List threads, List exception, MatrixLevel level, List fingerprint, String serverName, String environment, MatrixUser user, MatrixSdkPackage sdk, MatrixContexts contexts, List breadcrumbs, MatrixDebugMeta debugMeta, Map tags, Map extra, int mask, DefaultConstructorMarker marker) {
        // For example mask 4 has only bit 2 set, so only throwable is nulled; that is the mask
        // fromJson passes.
        this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? null : timestamp, (mask & 4) != 0 ? null : throwable, (mask & 8) != 0 ? null : message, (mask & 16) != 0 ? null : platform, (mask & 32) != 0 ? null : release, (mask & 64) != 0 ? null : dist, (mask & 128) != 0 ? null : threads, (mask & 256) != 0 ? null : exception, (mask & 512) != 0 ? null : level, (mask & 1024) != 0 ? null : fingerprint, (mask & 2048) != 0 ? null : serverName, (mask & 4096) != 0 ? null : environment, (mask & 8192) != 0 ? null : user, (mask & 16384) != 0 ? null : sdk, (mask & 32768) != 0 ? null : contexts, (mask & 65536) != 0 ? null : breadcrumbs, (mask & 131072) != 0 ? null : debugMeta, (mask & 262144) != 0 ? null : tags, (mask & 524288) != 0 ? null : extra);
    }

    /**
     * Builds the JSON by chaining putOpt calls; putOpt skips a null value, so a null field is left
     * out of the result instead of being written as JSON null.
     */
    public final JSONObject toJson() throws JSONException {
        // putOpt returns the object it was called on, so withEventId and each later "with"
        // variable all refer to this one object as it fills up.
        JSONObject withEventId = new JSONObject().putOpt("event_id", this.eventId != null ? this.eventId.toString() : null);
        MatrixTimestamp matrixTimestamp = this.timestamp;
        JSONObject withTimestamp = withEventId.putOpt("timestamp", matrixTimestamp != null ? matrixTimestamp.toString() : null);
        MatrixMessage matrixMessage = this.message;
        JSONObject withDist = withTimestamp.putOpt("message", matrixMessage != null ? matrixMessage.toJson() : null).putOpt("platform", this.platform).putOpt("release", this.release).putOpt("dist", this.dist);
        Iterable threads = this.threads;
        // Stays null unless extra is set, in which case the final putOpt leaves the "extra" key
        // out.
        JSONObject extraJson = null;
        JSONObject threadsJson;
        if (threads != null) {
            JSONArray threadValues = new JSONArray();
            for (MatrixThread thread : (Iterable<MatrixThread>) threads) {
                Object value = thread.toJson();
                // A null from thread.toJson becomes an explicit JSON null so the array keeps one
                // slot per list element and indices match the list.
                if (value == null) {
                    value = JSONObject.NULL;
                }
                threadValues.put(value);
            }
            // Threads are nested as {"values": [...]}, the shape fromJson looks for under
            // "threads".
            threadsJson = new JSONObject().put("values", threadValues);
        } else {
            threadsJson = null;
        }
        JSONObject withThreads = withDist.putOpt("threads", threadsJson);
        Iterable exceptions = this.exception;
        JSONObject exceptionJson;
        if (exceptions != null) {
            JSONArray exceptionValues = new JSONArray();
            for (MatrixException matrixException : (Iterable<MatrixException>) exceptions) {
                Object value = matrixException.toJson();
                if (value == null) {
                    // Same JSON-null substitution as for threads, keeping one array slot per
                    // exception.
                    value = JSONObject.NULL;
                }
                exceptionValues.put(value);
            }
            // Same {"values": [...]} nesting as threads, which fromJson expects under "exception".
            exceptionJson = new JSONObject().put("values", exceptionValues);
        } else {
            exceptionJson = null;
        }
        JSONObject withException = withThreads.putOpt("exception", exceptionJson);
        MatrixLevel matrixLevel = this.level;
        String levelName = matrixLevel != null ? matrixLevel.toString() : null;
        if (levelName != null) {
            // Locale.ENGLISH keeps the result independent of the device locale, where rules such
            // as the Turkish dotted and dotless i would change letters; a level whose toString is
            // "ERROR" is written as "error".
            levelName = levelName.toLowerCase(Locale.ENGLISH);
        }
        JSONObject withLevel = withException.putOpt("level", levelName);
        Iterable fingerprint = this.fingerprint;
        JSONArray fingerprintArray;
        if (fingerprint != null) {
            fingerprintArray = new JSONArray();
            // Each element becomes its toString; an empty list still gives an empty array, because
            // only a null list is skipped.
            for (Object item : fingerprint) {
                fingerprintArray.put(item.toString());
            }
        } else {
            fingerprintArray = null;
        }
        JSONObject withEnvironment = withLevel.putOpt("fingerprint", fingerprintArray).putOpt("server_name", this.serverName).putOpt("environment", this.environment);
        MatrixUser matrixUser = this.user;
        JSONObject withUser = withEnvironment.putOpt("user", matrixUser != null ? matrixUser.toJson() : null);
        MatrixSdkPackage matrixSdkPackage = this.sdk;
        JSONObject withSdk = withUser.putOpt("sdk", matrixSdkPackage != null ? matrixSdkPackage.toJson() : null);
        MatrixContexts matrixContexts = this.contexts;
        JSONObject withContexts = withSdk.putOpt("contexts", matrixContexts != null ? matrixContexts.toJson() : null);
        Iterable breadcrumbs = this.breadcrumbs;
        JSONArray breadcrumbArray;
        if (breadcrumbs != null) {
            breadcrumbArray = new JSONArray();
            // Breadcrumbs go out as a bare array with no "values" wrapper; a null from toJson is
            // again stored as JSON null.
            for (MatrixBreadcrumb breadcrumb : (Iterable<MatrixBreadcrumb>) breadcrumbs) {
                Object value = breadcrumb.toJson();
                if (value == null) {
                    value = JSONObject.NULL;
                }
                breadcrumbArray.put(value);
            }
        } else {
            breadcrumbArray = null;
        }
        JSONObject withBreadcrumbs = withContexts.putOpt("breadcrumbs", breadcrumbArray);
        MatrixDebugMeta matrixDebugMeta = this.debugMeta;
        JSONObject withDebugMeta = withBreadcrumbs.putOpt("debug_meta", matrixDebugMeta != null ? matrixDebugMeta.toJson() : null);
        Map tags = this.tags;
        JSONObject tagsJson;
        if (tags != null) {
            tagsJson = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) tags.entrySet()) {
                // Values are copied as they are, so numbers or nested objects stored here are
                // written, but fromJson keeps only string values and drops the rest.
                tagsJson.put((String) entry.getKey(), entry.getValue());
            }
        } else {
            tagsJson = null;
        }
        JSONObject withTags = withDebugMeta.putOpt("tags", tagsJson);
        Map extra = this.extra;
        if (extra != null) {
            extraJson = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) extra.entrySet()) {
                extraJson.put((String) entry.getKey(), entry.getValue());
            }
        }
        // The returned object is the same one started at the top, now holding every non-null
        // field.
        return withTags.putOpt("extra", extraJson);
    }

    public final MatrixUser getUser() {
        return this.user;
    }

    public final void setRelease(String release) {
        this.release = release;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final String getServerName() {
        return this.serverName;
    }

    /**
     * Replaces the list reference without copying; later changes to the list show up in toJson.
     */
    public final void setException(List exception) {
        this.exception = exception;
    }

    public final String getRelease() {
        return this.release;
    }

    public final List getThreads() {
        return this.threads;
    }

    public final List getException() {
        return this.exception;
    }

    public final void setEventId(MatrixId eventId) {
        this.eventId = eventId;
    }

    public final MatrixId getEventId() {
        return this.eventId;
    }

    public final Map getTags() {
        return this.tags;
    }

    public final void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Compares all twenty fields, including the unserialized throwable, so an event with a
     * throwable never equals its own fromJson copy. Intrinsics.areEqual treats two nulls as equal
     * and otherwise calls equals, while level is compared by reference.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MatrixEvent)) {
            return false;
        }
        MatrixEvent matrixEvent = (MatrixEvent) obj;
        return Intrinsics.areEqual(this.eventId, matrixEvent.eventId) && Intrinsics.areEqual(this.timestamp, matrixEvent.timestamp) && Intrinsics.areEqual(this.throwable, matrixEvent.throwable) && Intrinsics.areEqual(this.message, matrixEvent.message) && Intrinsics.areEqual(this.platform, matrixEvent.platform) && Intrinsics.areEqual(this.release, matrixEvent.release) && Intrinsics.areEqual(this.dist, matrixEvent.dist) && Intrinsics.areEqual(this.threads, matrixEvent.threads) && Intrinsics.areEqual(this.exception, matrixEvent.exception) && this.level == matrixEvent.level && Intrinsics.areEqual(this.fingerprint, matrixEvent.fingerprint) && Intrinsics.areEqual(this.serverName, matrixEvent.serverName) && Intrinsics.areEqual(this.environment, matrixEvent.environment) && Intrinsics.areEqual(this.user, matrixEvent.user) && Intrinsics.areEqual(this.sdk, matrixEvent.sdk) && Intrinsics.areEqual(this.contexts, matrixEvent.contexts) && Intrinsics.areEqual(this.breadcrumbs, matrixEvent.breadcrumbs) && Intrinsics.areEqual(this.debugMeta, matrixEvent.debugMeta) && Intrinsics.areEqual(this.tags, matrixEvent.tags) && Intrinsics.areEqual(this.extra, matrixEvent.extra);
    }

    /**
     * Folds the fields in the same order as equals as h = (h + next) * 31, with 0 for a null field
     * and no multiply after the last; int overflow wraps. With only eventId set and its hash 5,
     * the result is 5 * 31^19 modulo 2^32.
     */
    public int hashCode() {
        MatrixId id = this.eventId;
        int iHashCode = (id != null ? id.hashCode() : 0) * 31;
        MatrixTimestamp matrixTimestamp = this.timestamp;
        int iHashCode2 = (iHashCode + (matrixTimestamp != null ? matrixTimestamp.hashCode() : 0)) * 31;
        Throwable th = this.throwable;
        int iHashCode3 = (iHashCode2 + (th != null ? th.hashCode() : 0)) * 31;
        MatrixMessage matrixMessage = this.message;
        int iHashCode4 = (iHashCode3 + (matrixMessage != null ? matrixMessage.hashCode() : 0)) * 31;
        String platform = this.platform;
        int iHashCode5 = (iHashCode4 + (platform != null ? platform.hashCode() : 0)) * 31;
        String release = this.release;
        int iHashCode6 = (iHashCode5 + (release != null ? release.hashCode() : 0)) * 31;
        String dist = this.dist;
        int iHashCode7 = (iHashCode6 + (dist != null ? dist.hashCode() : 0)) * 31;
        List threads = this.threads;
        int iHashCode8 = (iHashCode7 + (threads != null ? threads.hashCode() : 0)) * 31;
        List exception = this.exception;
        int iHashCode9 = (iHashCode8 + (exception != null ? exception.hashCode() : 0)) * 31;
        MatrixLevel matrixLevel = this.level;
        int iHashCode10 = (iHashCode9 + (matrixLevel != null ? matrixLevel.hashCode() : 0)) * 31;
        List fingerprint = this.fingerprint;
        int iHashCode11 = (iHashCode10 + (fingerprint != null ? fingerprint.hashCode() : 0)) * 31;
        String serverName = this.serverName;
        int iHashCode12 = (iHashCode11 + (serverName != null ? serverName.hashCode() : 0)) * 31;
        String environment = this.environment;
        int iHashCode13 = (iHashCode12 + (environment != null ? environment.hashCode() : 0)) * 31;
        MatrixUser matrixUser = this.user;
        int iHashCode14 = (iHashCode13 + (matrixUser != null ? matrixUser.hashCode() : 0)) * 31;
        MatrixSdkPackage matrixSdkPackage = this.sdk;
        int iHashCode15 = (iHashCode14 + (matrixSdkPackage != null ? matrixSdkPackage.hashCode() : 0)) * 31;
        MatrixContexts matrixContexts = this.contexts;
        int iHashCode16 = (iHashCode15 + (matrixContexts != null ? matrixContexts.hashCode() : 0)) * 31;
        List breadcrumbs = this.breadcrumbs;
        int iHashCode17 = (iHashCode16 + (breadcrumbs != null ? breadcrumbs.hashCode() : 0)) * 31;
        MatrixDebugMeta matrixDebugMeta = this.debugMeta;
        int iHashCode18 = (iHashCode17 + (matrixDebugMeta != null ? matrixDebugMeta.hashCode() : 0)) * 31;
        Map tags = this.tags;
        int iHashCode19 = (iHashCode18 + (tags != null ? tags.hashCode() : 0)) * 31;
        Map extra = this.extra;
        return iHashCode19 + (extra != null ? extra.hashCode() : 0);
    }

    public final MatrixSdkPackage getSdk() {
        return this.sdk;
    }

    public final Throwable getThrowable() {
        return this.throwable;
    }

    public String toString() {
        // Prints every field, throwable included, with the event id labelled "id".
        return "MatrixEvent(id=" + this.eventId + ", timestamp=" + this.timestamp + ", throwable=" + this.throwable + ", message=" + this.message + ", platform=" + this.platform + ", release=" + this.release + ", dist=" + this.dist + ", threads=" + this.threads + ", exception=" + this.exception + ", level=" + this.level + ", fingerprint=" + this.fingerprint + ", serverName=" + this.serverName + ", environment=" + this.environment + ", user=" + this.user + ", sdk=" + this.sdk + ", contexts=" + this.contexts + ", breadcrumbs=" + this.breadcrumbs + ", debugMeta=" + this.debugMeta + ", tags=" + this.tags + ", extra=" + this.extra + ")";
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Stores every argument by reference without copying, so later changes to the passed lists or
     * maps show up in toJson, equals and hashCode.
     */
    public MatrixEvent(MatrixId eventId, MatrixTimestamp timestamp, Throwable throwable, MatrixMessage message, String platform, String release, String dist, List threads, List exception, MatrixLevel level, List fingerprint, String serverName, String environment, MatrixUser user, MatrixSdkPackage sdk, MatrixContexts contexts, List breadcrumbs, MatrixDebugMeta debugMeta, Map tags, Map extra) {
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.throwable = throwable;
        this.message = message;
        this.platform = platform;
        this.release = release;
        this.dist = dist;
        this.threads = threads;
        this.exception = exception;
        this.level = level;
        this.fingerprint = fingerprint;
        this.serverName = serverName;
        this.environment = environment;
        this.user = user;
        this.sdk = sdk;
        this.contexts = contexts;
        this.breadcrumbs = breadcrumbs;
        this.debugMeta = debugMeta;
        this.tags = tags;
        this.extra = extra;
    }

    public final String getDist() {
        return this.dist;
    }

    public final void setEnvironment(String environment) {
        this.environment = environment;
    }

    public final void setDist(String dist) {
        this.dist = dist;
    }

    public final String getEnvironment() {
        return this.environment;
    }

    /**
     * Any element type is accepted, since toJson writes each fingerprint item through toString.
     */
    public final void setFingerprint(List fingerprint) {
        this.fingerprint = fingerprint;
    }

    public final void setThreads(List threads) {
        this.threads = threads;
    }

    public final MatrixContexts getContexts() {
        return this.contexts;
    }

    public final void setUser(MatrixUser user) {
        this.user = user;
    }

    public final MatrixDebugMeta getDebugMeta() {
        return this.debugMeta;
    }

    /**
     * Keys must be strings for toJson's cast; only string values come back through fromJson.
     */
    public final void setTags(Map tags) {
        this.tags = tags;
    }

    public final void setSdk(MatrixSdkPackage sdk) {
        this.sdk = sdk;
    }

    public final void setContexts(MatrixContexts contexts) {
        this.contexts = contexts;
    }

    public final List getBreadcrumbs() {
        return this.breadcrumbs;
    }

    /**
     * Elements must be MatrixBreadcrumb for toJson's cast to succeed.
     */
    public final void setBreadcrumbs(List breadcrumbs) {
        this.breadcrumbs = breadcrumbs;
    }

    public final void setDebugMeta(MatrixDebugMeta debugMeta) {
        this.debugMeta = debugMeta;
    }

    /**
     * Same rules as setTags; the map is stored by reference.
     */
    public final void setExtra(Map extra) {
        this.extra = extra;
    }

    public static final class Companion {
        /**
         * Ignores its marker argument and delegates to the private no-argument constructor, which
         * is how the static Companion field is created.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Bits 1, 2 and 4 null out message, throwable and level respectively; companion must be non-null.
         */
        public static MatrixEvent create$default(Companion companion, MatrixMessage message, Throwable throwable, MatrixLevel level, int defaultsMask, Object marker) {
            if ((defaultsMask & 1) != 0) {
                message = null;
            }
            if ((defaultsMask & 2) != 0) {
                throwable = null;
            }
            if ((defaultsMask & 4) != 0) {
                level = null;
            }
            // For example defaultsMask 6 clears throwable and level but keeps the given message
            // before delegating to create.
            return companion.create(message, throwable, level);
        }

        public final MatrixEvent create(MatrixMessage message, Throwable throwable, MatrixLevel level) {
            // Mask 1048048 sets bits 4 to 19 except bit 9, so id, timestamp, throwable, message
            // and level (bits 0, 1, 2, 3 and 9) keep their arguments and all other fields, already
            // passed as null, stay null.
            return new MatrixEvent(MatrixId.Companion.generate(), MatrixTimestamp.Companion.now(), throwable, message, null, null, null, null, null, level, null, null, null, null, null, null, null, null, null, null, 1048048, null);
        }

        /**
         * Reads back every key toJson writes; optJSONObject and optJSONArray return null for a
         * missing or wrongly typed value, so such parts leave their field null.
         */
        public final MatrixEvent fromJson(JSONObject jo) {
            MatrixMessage message;
            ArrayList threadList;
            ArrayList exceptionList;
            ArrayList breadcrumbList;
            JSONArray threadValues;
            JSONArray exceptionValues;
            String eventIdString = JsonUtil.readString(jo, "event_id");
            // Only a present "event_id" string is handed to MatrixId.Companion.parse; otherwise
            // the id stays null.
            MatrixId eventId = eventIdString != null ? MatrixId.Companion.parse(eventIdString) : null;
            String timestampString = JsonUtil.readString(jo, "timestamp");
            MatrixTimestamp timestamp = timestampString != null ? MatrixTimestamp.Companion.parse(timestampString) : null;
            JSONObject messageJson = jo.optJSONObject("message");
            if (messageJson != null) {
                message = MatrixMessage.FACTORY.fromJson(messageJson);
            } else {
                message = null;
            }
            String platform = JsonUtil.readString(jo, "platform");
            String release = JsonUtil.readString(jo, "release");
            String dist = JsonUtil.readString(jo, "dist");
            JSONObject threadsJson = jo.optJSONObject("threads");
            // Both the "threads" object and its "values" array must be present; otherwise
            // threadList stays null rather than empty.
            if (threadsJson != null && (threadValues = threadsJson.optJSONArray("values")) != null) {
                // Presized to the array length, but entries that are not objects, or for which
                // MatrixThread.Companion.fromJson returns null, are dropped; an array of three
                // with one string element yields two threads.
                threadList = new ArrayList(threadValues.length());
                int length = threadValues.length();
                for (int i = 0; i < length; i++) {
                    JSONObject threadJson = threadValues.optJSONObject(i);
                    MatrixThread thread = threadJson != null ? MatrixThread.Companion.fromJson(threadJson) : null;
                    if (thread != null) {
                        threadList.add(thread);
                    }
                }
            } else {
                threadList = null;
            }
            JSONObject exceptionJson = jo.optJSONObject("exception");
            // Mirrors the thread parsing: "exception" needs a "values" array, and unusable entries
            // are dropped.
            if (exceptionJson != null && (exceptionValues = exceptionJson.optJSONArray("values")) != null) {
                exceptionList = new ArrayList(exceptionValues.length());
                int length = exceptionValues.length();
                for (int i = 0; i < length; i++) {
                    JSONObject valueJson = exceptionValues.optJSONObject(i);
                    MatrixException matrixException = valueJson != null ? MatrixException.Companion.fromJson(valueJson) : null;
                    if (matrixException != null) {
                        exceptionList.add(matrixException);
                    }
                }
            } else {
                exceptionList = null;
            }
            String levelString = JsonUtil.readString(jo, "level");
            // Level text goes through MatrixLevel.Companion.parse; this reverses the lower-casing
            // done in toJson only as far as that parser accepts lower-case names.
            MatrixLevel level = levelString != null ? MatrixLevel.Companion.parse(levelString) : null;
            JSONArray fingerprintArray = jo.optJSONArray("fingerprint");
            // Fingerprint items come back as the string list produced by JsonUtil.getStringList.
            List fingerprint = fingerprintArray != null ? JsonUtil.getStringList(fingerprintArray) : null;
            String serverName = JsonUtil.readString(jo, "server_name");
            String environment = JsonUtil.readString(jo, "environment");
            JSONObject userJson = jo.optJSONObject("user");
            MatrixUser user = userJson != null ? MatrixUser.Companion.fromJson(userJson) : null;
            JSONObject sdkJson = jo.optJSONObject("sdk");
            MatrixSdkPackage sdk = sdkJson != null ? MatrixSdkPackage.Companion.fromJson(sdkJson) : null;
            JSONObject contextsJson = jo.optJSONObject("contexts");
            MatrixContexts contexts = contextsJson != null ? MatrixContexts.Companion.fromJson(contextsJson) : null;
            // Breadcrumbs are read as a bare array, matching how toJson writes them.
            JSONArray breadcrumbArray = jo.optJSONArray("breadcrumbs");
            if (breadcrumbArray != null) {
                breadcrumbList = new ArrayList(breadcrumbArray.length());
                int length = breadcrumbArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject breadcrumbJson = breadcrumbArray.optJSONObject(i);
                    MatrixBreadcrumb breadcrumb = breadcrumbJson != null ? MatrixBreadcrumb.Companion.fromJson(breadcrumbJson) : null;
                    if (breadcrumb != null) {
                        breadcrumbList.add(breadcrumb);
                    }
                }
            } else {
                breadcrumbList = null;
            }
            JSONObject debugMetaJson = jo.optJSONObject("debug_meta");
            MatrixDebugMeta debugMeta = debugMetaJson != null ? MatrixDebugMeta.Companion.fromJson(debugMetaJson) : null;
            Map tags = parseMap(jo, "tags");
            Map extra = parseMap(jo, "extra");
            // Mask 4 nulls only throwable, which is null here anyway; every parsed value passes
            // through to the fields.
            return new MatrixEvent(eventId, timestamp, null, message, platform, release, dist, threadList, exceptionList, level, fingerprint, serverName, environment, user, sdk, contexts, breadcrumbList, debugMeta, tags, extra, 4, null);
        }

        // Keeps only the string values of the named object.
        private final Map parseMap(JSONObject jsonObject, String fieldName) {
            // Returns null when the key is missing or not an object, so the field stays null
            // instead of becoming an empty map.
            JSONObject fieldObject = jsonObject.optJSONObject(fieldName);
            if (fieldObject == null) {
                return null;
            }
            HashMap map = new HashMap(fieldObject.length());
            Iterator<String> keys = fieldObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = fieldObject.opt(key);
                // A value of any other JSON type is skipped, so {"a":"x","b":2} yields a map
                // holding only a -> x.
                String str = value instanceof String ? (String) value : null;
                if (str != null) {
                    map.put(key, str);
                }
            }
            return map;
        }
    }
}
