/*
 * Records a snapshot of a device as nullable fields, so any single value can be unknown: identity,
 * hardware, memory and storage, screen, connectivity, battery, boot time and locale. equals and
 * hashCode cover every field. toJson writes each field under a snake_case key, and
 * Factory.fromJson reads the same keys back with a reader matched to the field's type, so the two
 * key lists must stay in step. Two fields change form both ways: archs becomes a JSON array of
 * strings, and bootTime travels as text. The Factory also maps a screen rotation code and a
 * connection type code to short text names.
 */
package com.kakao.adfit.matrix;

import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kakao.adfit.view.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.BuilderUtil;

public final class MatrixDevice {

    /**
     * Every argument is stored as given, with no checks, so null stands for an unknown value in
     * any position.
     */
    public MatrixDevice(
        String id, String name, String manufacturer, String brand, String family, String model,
        String modelId, Boolean simulator, List archs, Long memorySize, Long freeMemory, Boolean lowMemory,
        Long storageSize, Long freeStorage, Integer screenWidthPixels, Integer screenHeightPixels,
        Float screenDensity, Integer screenDpi, String orientation, Boolean online, String connectionType,
        Float batteryLevel, Float batteryTemperature, Boolean charging, MatrixTimestamp bootTime, String timezone,
        String language
    ) {
        this.id = id;
        this.name = name;
        this.manufacturer = manufacturer;
        this.brand = brand;
        this.family = family;
        this.model = model;
        this.modelId = modelId;
        this.simulator = simulator;
        // The caller's list is stored by reference, not copied, so later changes the caller makes
        // to it are seen by equals, hashCode and toJson.
        this.archs = archs;
        this.memorySize = memorySize;
        this.freeMemory = freeMemory;
        this.lowMemory = lowMemory;
        this.storageSize = storageSize;
        this.freeStorage = freeStorage;
        this.screenWidthPixels = screenWidthPixels;
        this.screenHeightPixels = screenHeightPixels;
        this.screenDensity = screenDensity;
        this.screenDpi = screenDpi;
        this.orientation = orientation;
        this.online = online;
        this.connectionType = connectionType;
        this.batteryLevel = batteryLevel;
        this.batteryTemperature = batteryTemperature;
        this.charging = charging;
        this.bootTime = bootTime;
        this.timezone = timezone;
        this.language = language;
    }

    private String id;

    private String name;

    private String manufacturer;

    private String brand;

    private String family;

    private String model;

    private String modelId;

    private Boolean simulator;

    /**
     * Null means no list was given; this stays distinct from an empty list, both in equals and in
     * JSON, where an empty list becomes an empty array and null leaves the key out.
     */
    private List<String> archs;

    private Long memorySize;

    private Long freeMemory;

    private Boolean lowMemory;

    private Long storageSize;

    private Long freeStorage;

    private Integer screenWidthPixels;

    private Integer screenHeightPixels;

    private Float screenDensity;

    private Integer screenDpi;

    private String orientation;

    private Boolean online;

    private String connectionType;

    private Float batteryLevel;

    private Float batteryTemperature;

    private Boolean charging;

    /**
     * Kept as a MatrixTimestamp; only its toString text reaches JSON.
     */
    private MatrixTimestamp bootTime;

    private String timezone;

    private String language;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MatrixDevice)) return false;
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (!Intrinsics.areEqual(id, ((MatrixDevice) o).id)) return false;
        if (!Intrinsics.areEqual(name, ((MatrixDevice) o).name)) return false;
        if (!Intrinsics.areEqual(manufacturer, ((MatrixDevice) o).manufacturer)) return false;
        if (!Intrinsics.areEqual(brand, ((MatrixDevice) o).brand)) return false;
        if (!Intrinsics.areEqual(family, ((MatrixDevice) o).family)) return false;
        if (!Intrinsics.areEqual(model, ((MatrixDevice) o).model)) return false;
        if (!Intrinsics.areEqual(modelId, ((MatrixDevice) o).modelId)) return false;
        if (!Intrinsics.areEqual(simulator, ((MatrixDevice) o).simulator)) return false;
        // List equality is order-sensitive, so the same architecture names in a different order
        // make two devices unequal.
        if (!Intrinsics.areEqual(archs, ((MatrixDevice) o).archs)) return false;
        if (!Intrinsics.areEqual(memorySize, ((MatrixDevice) o).memorySize)) return false;
        if (!Intrinsics.areEqual(freeMemory, ((MatrixDevice) o).freeMemory)) return false;
        if (!Intrinsics.areEqual(lowMemory, ((MatrixDevice) o).lowMemory)) return false;
        if (!Intrinsics.areEqual(storageSize, ((MatrixDevice) o).storageSize)) return false;
        if (!Intrinsics.areEqual(freeStorage, ((MatrixDevice) o).freeStorage)) return false;
        if (!Intrinsics.areEqual(screenWidthPixels, ((MatrixDevice) o).screenWidthPixels)) return false;
        if (!Intrinsics.areEqual(screenHeightPixels, ((MatrixDevice) o).screenHeightPixels)) return false;
        // Float.equals compares bit patterns, so NaN equals NaN here but 0.0f and -0.0f differ;
        // the same holds for batteryLevel and batteryTemperature.
        if (!Intrinsics.areEqual(screenDensity, ((MatrixDevice) o).screenDensity)) return false;
        if (!Intrinsics.areEqual(screenDpi, ((MatrixDevice) o).screenDpi)) return false;
        if (!Intrinsics.areEqual(orientation, ((MatrixDevice) o).orientation)) return false;
        if (!Intrinsics.areEqual(online, ((MatrixDevice) o).online)) return false;
        if (!Intrinsics.areEqual(connectionType, ((MatrixDevice) o).connectionType)) return false;
        if (!Intrinsics.areEqual(batteryLevel, ((MatrixDevice) o).batteryLevel)) return false;
        if (!Intrinsics.areEqual(batteryTemperature, ((MatrixDevice) o).batteryTemperature)) return false;
        if (!Intrinsics.areEqual(charging, ((MatrixDevice) o).charging)) return false;
        if (!Intrinsics.areEqual(bootTime, ((MatrixDevice) o).bootTime)) return false;
        if (!Intrinsics.areEqual(timezone, ((MatrixDevice) o).timezone)) return false;
        if (!Intrinsics.areEqual(language, ((MatrixDevice) o).language)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Starting from 0, each field folds in as 31*result plus its hash, with null as 0, in the
        // same order as equals; int overflow silently wraps. With only id (hash 1) and name (hash
        // 2) set, the running value after name is 31*1+2 = 33, and each remaining null field
        // multiplies it by 31 again.
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (family != null ? family.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (modelId != null ? modelId.hashCode() : 0);
        result = 31 * result + (simulator != null ? simulator.hashCode() : 0);
        result = 31 * result + (archs != null ? archs.hashCode() : 0);
        result = 31 * result + (memorySize != null ? memorySize.hashCode() : 0);
        result = 31 * result + (freeMemory != null ? freeMemory.hashCode() : 0);
        result = 31 * result + (lowMemory != null ? lowMemory.hashCode() : 0);
        result = 31 * result + (storageSize != null ? storageSize.hashCode() : 0);
        result = 31 * result + (freeStorage != null ? freeStorage.hashCode() : 0);
        result = 31 * result + (screenWidthPixels != null ? screenWidthPixels.hashCode() : 0);
        result = 31 * result + (screenHeightPixels != null ? screenHeightPixels.hashCode() : 0);
        result = 31 * result + (screenDensity != null ? screenDensity.hashCode() : 0);
        result = 31 * result + (screenDpi != null ? screenDpi.hashCode() : 0);
        result = 31 * result + (orientation != null ? orientation.hashCode() : 0);
        result = 31 * result + (online != null ? online.hashCode() : 0);
        result = 31 * result + (connectionType != null ? connectionType.hashCode() : 0);
        result = 31 * result + (batteryLevel != null ? batteryLevel.hashCode() : 0);
        result = 31 * result + (batteryTemperature != null ? batteryTemperature.hashCode() : 0);
        result = 31 * result + (charging != null ? charging.hashCode() : 0);
        result = 31 * result + (bootTime != null ? bootTime.hashCode() : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Fields print in declaration order. freeMemory and freeStorage are labelled
        // freeMemorySize and freeStorageSize, which match neither the field names nor the JSON
        // keys. The last value, language, and the closing parenthesis are passed to
        // BuilderUtil.appendAndClose rather than appended in the chain.
        return BuilderUtil.appendAndClose(new StringBuilder()
            .append("MatrixDevice(id=").append(id)
            .append(", name=").append(name)
            .append(", manufacturer=").append(manufacturer)
            .append(", brand=").append(brand)
            .append(", family=").append(family)
            .append(", model=").append(model)
            .append(", modelId=").append(modelId)
            .append(", simulator=").append(simulator)
            .append(", archs=").append(archs)
            .append(", memorySize=").append(memorySize)
            .append(", freeMemorySize=").append(freeMemory)
            .append(", lowMemory=").append(lowMemory)
            .append(", storageSize=").append(storageSize)
            .append(", freeStorageSize=").append(freeStorage)
            .append(", screenWidthPixels=").append(screenWidthPixels)
            .append(", screenHeightPixels=").append(screenHeightPixels)
            .append(", screenDensity=").append(screenDensity)
            .append(", screenDpi=").append(screenDpi)
            .append(", orientation=").append(orientation)
            .append(", online=").append(online)
            .append(", connectionType=").append(connectionType)
            .append(", batteryLevel=").append(batteryLevel)
            .append(", batteryTemperature=").append(batteryTemperature)
            .append(", charging=").append(charging)
            .append(", bootTime=").append(bootTime)
            .append(", timezone=").append(timezone)
            .append(", language="), language, ')');
    }

    /**
     * Builds a flat object whose keys are the snake_case forms of the field names, for example
     * modelId as "model_id" and screenWidthPixels as "screen_width_pixels". putOpt drops every
     * null field, so a device with all fields null serializes as {}.
     */
    public JSONObject toJson() throws JSONException {
        // jsonArchs stays null when archs is null, and putOpt then leaves out the "archs" key.
        JSONArray jsonArchs = null;
        if (archs != null) {
            jsonArchs = new JSONArray();
            for (Object arch : archs) {
                // Elements are read as Object and written as their toString text, so the array
                // always holds strings.
                jsonArchs.put(arch.toString());
            }
        }
        // bootTime is written as its string form. fromJson reads it back through
        // MatrixTimestamp.Companion.parse, so the two forms must agree.
        return new JSONObject()
            .putOpt("id", id)
            .putOpt("name", name)
            .putOpt("manufacturer", manufacturer)
            .putOpt("brand", brand)
            .putOpt("family", family)
            .putOpt("model", model)
            .putOpt("model_id", modelId)
            .putOpt("simulator", simulator)
            .putOpt("archs", jsonArchs)
            .putOpt("memory_size", memorySize)
            .putOpt("free_memory", freeMemory)
            .putOpt("low_memory", lowMemory)
            .putOpt("storage_size", storageSize)
            .putOpt("free_storage", freeStorage)
            .putOpt("screen_width_pixels", screenWidthPixels)
            .putOpt("screen_height_pixels", screenHeightPixels)
            .putOpt("screen_density", screenDensity)
            .putOpt("screen_dpi", screenDpi)
            .putOpt("orientation", orientation)
            .putOpt("online", online)
            .putOpt("connection_type", connectionType)
            .putOpt("battery_level", batteryLevel)
            .putOpt("battery_temperature", batteryTemperature)
            .putOpt("charging", charging)
            .putOpt("boot_time", bootTime != null ? bootTime.toString() : null)
            .putOpt("timezone", timezone)
            .putOpt("language", language);
    }

    /**
     * Shared Factory for the rotation and connection-type names and for reading devices from JSON.
     */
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

        // Rotations 0 and 180 are portrait, 90 and 270 landscape; any other value is unknown
        public @Nullable
        String orientationName(int rotation) {
            // Any int other than the four Surface rotation constants, such as -1, matches no case
            // and falls through to null.
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    return "portrait";
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    return "landscape";
            }
            return null;
        }

        // 1 to 3 name a known connection type; any other value is unknown
        public @Nullable
        String connectionTypeName(int connectionType) {
            // A code such as 0 or 4 matches no case and yields null.
            switch (connectionType) {
                case 1:
                    return "cellular";
                case 2:
                    return "wifi";
                case 3:
                    return "ethernet";
            }
            return null;
        }

        public @NonNull
        MatrixDevice fromJson(@NonNull JSONObject json) {
            // optJSONArray returns null when "archs" is missing or is not an array. archs then
            // stays null, and a later toJson again leaves the key out.
            JSONArray jsonArchs = json.optJSONArray("archs");
            List<String> archs = null;
            if (jsonArchs != null) {
                // Sized to the array length up front; the list can end up shorter because
                // non-string entries are dropped.
                archs = new ArrayList<>(jsonArchs.length());
                int length = jsonArchs.length();
                for (int i = 0; i < length; i++) {
                    Object arch = jsonArchs.opt(i);
                    // Only String entries are kept, so ["x86", 5] becomes ["x86"], and a JSON null
                    // entry is dropped as well.
                    if (arch instanceof String) {
                        archs.add((String) arch);
                    }
                }
            }
            // MatrixTimestamp.Companion.parse is called only when readString returns text;
            // otherwise bootTime stays null.
            String bootTimeText = JsonUtil.readString(json, "boot_time");
            MatrixTimestamp bootTime = bootTimeText != null ? MatrixTimestamp.Companion.parse(bootTimeText) : null;
            // Arguments follow the constructor's order, each read with the helper that matches its
            // field type. readLong reads the memory and storage sizes, readInt the screen pixels
            // and dpi, readFloat the density and battery values, and readBoolean the flags.
            return new MatrixDevice(
                JsonUtil.readString(json, "id"),
                JsonUtil.readString(json, "name"),
                JsonUtil.readString(json, "manufacturer"),
                JsonUtil.readString(json, "brand"),
                JsonUtil.readString(json, "family"),
                JsonUtil.readString(json, "model"),
                JsonUtil.readString(json, "model_id"),
                JsonUtil.readBoolean(json, "simulator"),
                archs,
                JsonUtil.readLong(json, "memory_size"),
                JsonUtil.readLong(json, "free_memory"),
                JsonUtil.readBoolean(json, "low_memory"),
                JsonUtil.readLong(json, "storage_size"),
                JsonUtil.readLong(json, "free_storage"),
                JsonUtil.readInt(json, "screen_width_pixels"),
                JsonUtil.readInt(json, "screen_height_pixels"),
                JsonUtil.readFloat(json, "screen_density"),
                JsonUtil.readInt(json, "screen_dpi"),
                JsonUtil.readString(json, "orientation"),
                JsonUtil.readBoolean(json, "online"),
                JsonUtil.readString(json, "connection_type"),
                JsonUtil.readFloat(json, "battery_level"),
                JsonUtil.readFloat(json, "battery_temperature"),
                JsonUtil.readBoolean(json, "charging"),
                bootTime,
                JsonUtil.readString(json, "timezone"),
                JsonUtil.readString(json, "language")
            );
        }
    }
}
