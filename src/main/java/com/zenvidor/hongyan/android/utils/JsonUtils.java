/*
 * Null-tolerant conversions of JSON to text: a null object gives null, and a null or empty string
 * gives null.
 */
package com.zenvidor.hongyan.android.utils;

import org.json.JSONObject;

public class JsonUtils {

    public static String toJsonString(JSONObject json) {
        return json == null ? null : json.toString();
    }

    /**
     * The stored JSON text, or null when nothing is stored.
     */
    public static String toJson(String json) {
        // Any other text, such as "{}", passes through unchanged.
        return json == null || json.isEmpty() ? null : json;
    }
}
