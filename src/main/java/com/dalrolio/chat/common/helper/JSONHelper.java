/*
 * Wraps two shared Gson instances behind helpers that return null instead of throwing: one
 * instance handles every field, the other only fields marked @Expose. Each helper returns null for
 * null input, and the String readers also return null for empty text. Any Gson exception is logged
 * and turned into null, so callers cannot tell bad input from absent input. Gson instances are
 * thread-safe, so the static pair serves all callers.
 */
package com.dalrolio.chat.common.helper;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class JSONHelper {

    private static final String TAG = "JSONHelper";

    private static final Gson GSON = new GsonBuilder().create();

    private static final Gson GSON_REQUIRE_EXPOSE = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation() //排除未标记@Expose 注解的字段
            .create();


    public static Gson getGson() {
        return GSON;
    }

    public static Gson getGsonRequireExpose() {
        return GSON_REQUIRE_EXPOSE;
    }

    public static String toJson(Object src) {
        if (src == null) {
            return null;
        }
        try {
            return GSON.toJson(src);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
            return null;
        }
    }

    public static String toJson(Object src, Type typeOfSrc) {
        if (src == null) {
            return null;
        }
        try {
            return GSON.toJson(src, typeOfSrc);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            // null and "" both return null before any parsing is done.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // Malformed JSON or a type mismatch raises a JsonSyntaxException here, which the catch
            // turns into null.
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Type typeOfT) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * Expose-aware reading has only a Class overload; a generic Type has to go through
     * getGsonRequireExpose() directly.
     */
    public static <T> T fromJsonRequireExpose(String json, Class<T> classOfT) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GSON_REQUIRE_EXPOSE.fromJson(json, classOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    public static String toJsonRequireExpose(Object src) {
        if (src == null) {
            return null;
        }
        try {
            return GSON_REQUIRE_EXPOSE.toJson(src);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
            return null;
        }
    }

    public static String toJsonRequireExpose(Object src, Type typeOfSrc) {
        if (src == null) {
            return null;
        }
        try {
            return GSON_REQUIRE_EXPOSE.toJson(src, typeOfSrc);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
            return null;
        }
    }
}
