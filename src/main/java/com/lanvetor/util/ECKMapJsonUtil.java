/*
 * Both public converters recurse through toJsonValue and fromJsonValue, so maps and lists nested
 * at any depth are converted in one call. An entry that org.json refuses with JSONException is
 * logged and left out, and the rest of the map is still converted.
 */
package com.lanvetor.util;

import com.dalrolio.chat.log.SDKLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json objects and plain maps. Objects become HashMap, arrays ArrayList,
 * JSONObject.NULL becomes null; numbers keep the type org.json gives them (Integer, Long, Double).
 */
public class ECKMapJsonUtil {
    private static final String TAG = "ECKMapJsonUtil";

    public static JSONObject jsonObjectForMap(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        // A null map gives an empty object rather than null.
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), toJsonValue(entry.getValue()));
            } catch (JSONException e) {
                SDKLog.e(TAG, "jsonObjectForMap err:", e);
            }
        }
        return json;
    }

    public static String jsonStringForMap(Map<String, ?> map) {
        return jsonObjectForMap(map).toString();
    }

    public static Map<String, Object> mapForJsonObject(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns JSONObject.NULL for a JSON null, which becomes a null value, so the key
            // is still present in the map.
            map.put(key, fromJsonValue(json.opt(key)));
        }
        return map;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        // For example, {"a": [1, null]} becomes a JSONObject holding a JSONArray of 1 and
        // JSONObject.NULL.
        if (value instanceof Map) {
            return jsonObjectForMap((Map<String, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Strings, numbers, booleans and org.json objects pass through unchanged for
        // JSONObject.put to store.
        return value;
    }

    private static Object fromJsonValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return mapForJsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // Sized to the array length, and filled in index order so element positions are kept.
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.opt(i)));
            }
            return list;
        }
        return value;
    }
}
