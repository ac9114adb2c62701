/*
 * Converts objects to and from JSON through one Gson instance held for the whole process, which
 * every call reuses; the Type overload handles generic targets such as lists.
 */
package com.obrerel.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions with one shared instance.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
