package com.dorvevik.fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson parsing that answers null instead of throwing.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    private GsonUtils() {
    }

    /**
     * Null for null, empty or unparseable json.
     */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
