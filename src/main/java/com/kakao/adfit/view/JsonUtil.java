/*
 * Reads typed values, string lists and shallow maps out of org.json objects and arrays. Each
 * static helper fetches the raw value with opt, so a missing key or index never throws, and tests
 * it with instanceof before casting. The class keeps no state and has no instances.
 */
package com.kakao.adfit.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed reads from org.json values. A missing key, or one that holds another type, gives null.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String readString(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Any Number is accepted and narrowed by intValue, so 3.9 gives 3 and a long outside the int
     * range wraps; a numeric string such as "3" is not a Number and gives null.
     */
    public static Integer readInt(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public static Long readLong(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    /**
     * floatValue can lose precision, so a Double of 0.1 comes back as the nearest float.
     */
    public static Float readFloat(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Number ? ((Number) value).floatValue() : null;
    }

    /**
     * Only a real Boolean counts, so the string "true" gives null.
     */
    public static Boolean readBoolean(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /**
     * Keeps the string entries of the array and drops the others.
     */
    public static List<String> getStringList(JSONArray array) {
        // The capacity is the full length as an upper bound; with ["a", 1, null, "b"] the result
        // is ["a", "b"], since a JSON null is JSONObject.NULL and not a String.
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            if (value instanceof String) {
                list.add((String) value);
            }
        }
        return list;
    }

    /**
     * Copies the object's entries; nested objects and arrays stay org.json values.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        // The keys come from the object itself, so each opt finds its entry; a JSON null is stored
        // as JSONObject.NULL, not Java null, and the HashMap keeps no key order.
        Map<String, Object> map = new HashMap<>(json.length());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
