/*
 * Parses JSON into the given Type, including generic types from TypeToken, using one shared Gson
 * instance.
 */
package net.caltador.smartwater.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 转对象
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
