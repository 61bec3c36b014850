/*
 * Gson helpers with default settings. parseToMap turns JSON numbers into Double, so {"n":1} gives
 * n = 1.0, and it gives null for null or empty input. toJsonStr leaves out entries whose value is
 * null.
 */
package com.ixriza.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonUtil {
    public static Map<String, Object> parseToMap(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static String toJsonStr(Map<String, Object> map) {
        return new Gson().toJson(map);
    }
}
