/*
 * Describes an SDK by name and version together with a list of MatrixPackage entries, and converts
 * it to and from JSON under the keys "name", "version" and "packages". fromJson collects package
 * objects through MatrixPackage.FACTORY, and toJson writes each package's JSON back into an array
 * in list order. equals and hashCode combine all three fields. A second constructor takes a bit
 * mask that forces chosen arguments to null.
 */
package com.kakao.adfit.matrix;

import com.kakao.adfit.view.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MatrixSdkPackage {

    public static final class MatrixSdkPackageCompanion {

        public MatrixSdkPackageCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixSdkPackageCompanion() {
        }

        /**
         * Array elements that are not objects, or that the factory maps to null, are skipped, so
         * positions in the result may not match the source array. Without a "packages" array the
         * list stays null.
         */
        public final MatrixSdkPackage fromJson(JSONObject json) {
            String name = JsonUtil.readString(json, "name");
            String version = JsonUtil.readString(json, "version");
            List<MatrixPackage> packages = null;
            JSONArray packagesArray = json.optJSONArray("packages");
            if (packagesArray != null) {
                packages = new ArrayList<>(packagesArray.length());
                int len = packagesArray.length();
                int i = 0;
                while (i < len) {
                    JSONObject obj = packagesArray.optJSONObject(i);
                    MatrixPackage pkg = null;
                    if (obj != null) {
                        pkg = MatrixPackage.FACTORY.fromJson(obj);
                    }
                    if (pkg != null) {
                        packages.add(pkg);
                    }
                    i++;
                }
            }
            return new MatrixSdkPackage(name, version, packages);
        }

    }

    public static final MatrixSdkPackageCompanion Companion = new MatrixSdkPackageCompanion(null);

    private String name;
    private String version;
    private List<MatrixPackage> packages;

    /**
     * Bit 1 nulls name, bit 2 nulls version and bit 4 nulls packages; the marker is ignored.
     * Example: mask 5 yields an instance with only version set.
     */
    public MatrixSdkPackage(
            String name,
            String version,
            List<MatrixPackage> packages,
            int defaultsMask,
            DefaultConstructorMarker marker
    ) {
        this(
                (defaultsMask & 1) != 0 ? null : name,
                (defaultsMask & 2) != 0 ? null : version,
                (defaultsMask & 4) != 0 ? null : packages
        );
    }

    public MatrixSdkPackage(
            String name,
            String version,
            List<MatrixPackage> packages
    ) {
        this.name = name;
        this.version = version;
        this.packages = packages;
    }

    /**
     * A null package JSON is stored as JSONObject.NULL to keep one array slot per list entry. A
     * null name, version or list is dropped by putOpt, whereas an empty list still writes an empty
     * array.
     */
    public final JSONObject toJson() throws JSONException {
        JSONArray packagesJson = null;
        if (packages != null) {
            packagesJson = new JSONArray();
            for (MatrixPackage pkg : packages) {
                Object packageJson = pkg.toJson();
                if (packageJson == null) {
                    packageJson = JSONObject.NULL;
                }
                packagesJson.put(packageJson);
            }
        }
        return new JSONObject()
                .putOpt("name", name)
                .putOpt("version", version)
                .putOpt("packages", packagesJson);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixSdkPackage)) {
            return false;
        }
        MatrixSdkPackage sdkPackage = (MatrixSdkPackage) other;
        if (!Intrinsics.areEqual(name, sdkPackage.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(version, sdkPackage.version)) {
            return false;
        }
        if (!Intrinsics.areEqual(packages, sdkPackage.packages)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: with name "a" and the other two fields null, the hash is (97*31 + 0)*31 + 0 =
        // 93217.
        int result = (name == null ? 0 : name.hashCode()) * 31;
        result = (result + (version == null ? 0 : version.hashCode())) * 31;
        return result + (packages != null ? packages.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MatrixSdkPackage(name=" + name + ", version=" + version + ", packages=" + packages + ")";
    }

}
