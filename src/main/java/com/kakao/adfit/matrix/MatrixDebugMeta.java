/*
 * Wraps an optional list of MatrixDebugImage entries and maps it to and from a JSON object with a
 * single "images" array. fromJson builds the list element by element through
 * MatrixDebugImage.FACTORY, and toJson serializes each image back in list order. equals and
 * hashCode defer entirely to the list.
 */
package com.kakao.adfit.matrix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MatrixDebugMeta {

    public static final class MatrixDebugMetaCompanion {

        public MatrixDebugMetaCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixDebugMetaCompanion() {
        }

        /**
         * Elements that are not JSON objects, or that the factory turns into null, are dropped, so
         * the list can be shorter than the array. A missing or non-array "images" value leaves the
         * list null rather than empty.
         */
        public final MatrixDebugMeta fromJson(JSONObject json) {
            List<MatrixDebugImage> images = null;
            JSONArray imagesArray = json.optJSONArray("images");
            if (imagesArray != null) {
                images = new ArrayList<>(imagesArray.length());
                int len = imagesArray.length();
                int i = 0;
                while (i < len) {
                    JSONObject obj = imagesArray.optJSONObject(i);
                    MatrixDebugImage image = null;
                    if (obj != null) {
                        image = MatrixDebugImage.FACTORY.fromJson(obj);
                    }
                    if (image != null) {
                        images.add(image);
                    }
                    i++;
                }
            }
            return new MatrixDebugMeta(images);
        }

    }

    public static final MatrixDebugMetaCompanion Companion = new MatrixDebugMetaCompanion(null);

    private List<MatrixDebugImage> images;

    public MatrixDebugMeta(List<MatrixDebugImage> images) {
        this.images = images;
    }

    /**
     * A null image JSON is stored as JSONObject.NULL so the array keeps one slot per list entry. A
     * null list omits the key through putOpt, while an empty list still writes an empty array.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray imagesJson = null;
        if (images != null) {
            imagesJson = new JSONArray();
            for (MatrixDebugImage image : images) {
                Object imageJson = image.toJson();
                if (imageJson == null) {
                    imageJson = JSONObject.NULL;
                }
                imagesJson.put(imageJson);
            }
        }
        return json.putOpt("images", imagesJson);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatrixDebugMeta)) {
            return false;
        }
        MatrixDebugMeta debugMeta = (MatrixDebugMeta) other;
        // List equality is element-wise and order-sensitive, so the same images in a different
        // order are not equal.
        if (!Intrinsics.areEqual(images, debugMeta.images)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (images == null) {
            return 0;
        }
        return images.hashCode();
    }

    @Override
    public String toString() {
        return "MatrixDebugMeta(images=" + images + ")";
    }

}
