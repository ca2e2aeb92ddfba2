/*
 * Wraps one Gson and one JsonParser, created once when the class loads, behind conversion helpers
 * that log or print a failure and return a fallback instead of throwing. Serialising falls back to
 * "", deserialising and getJsonElement to null, and getJsonString to "". toMap, and
 * parseJsonObject given valid JSON that is not an object, can still throw.
 */
package com.brabevik.uread.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class GsonHelper {
    private static final Gson gson = new Gson();
    private static final JsonParser jsonParser = new JsonParser();

    private static Gson getGson() {
        return gson;
    }

    public static JsonParser getJsonParser() {
        return jsonParser;
    }

    public static String toJson(Object src) {
        String result = "";
        // Catching Throwable turns errors too, such as a stack overflow on an object that refers
        // to itself, into the "" result.
        try {
            result = getGson().toJson(src);
        } catch (Throwable t) {
            Log.e("GsonHelper", t.getMessage());
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = null;
        try {
            result = getGson().fromJson(json, clazz);
        } catch (Throwable t) {
            Log.e("GsonHelper", t.getMessage());
        }
        return result;
    }

    public static <T> T fromJsonToken(JsonElement json, TypeToken<T> typeToken) {
        // getType() keeps generic arguments such as List<Industry>, which a plain Class parameter
        // would lose.
        return fromJsonElement(json, typeToken.getType());
    }

    public static <T> T fromJsonElement(JsonElement json, Type type) {
        T result = null;
        try {
            result = getGson().fromJson(json, type);
        } catch (Throwable t) {
            Log.e("GsonHelper", t.getMessage());
        }
        return result;
    }

    public static JsonObject parseJsonObject(String jsonString) {
        JsonObject jsonObject;
        try {
            // Only JsonSyntaxException is caught; valid JSON whose top level is an array or a
            // primitive makes the cast throw ClassCastException to the caller.
            jsonObject = (JsonObject) getJsonParser().parse(jsonString);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


    public static JsonElement getJsonElement(String jsonData, String key) {
        JsonElement jsonElement = null;
        try {
            JsonObject jsonObject = (JsonObject) getJsonParser().parse(jsonData);
            // Returns null when the key is absent, the same as when parsing or the cast fails.
            jsonElement = jsonObject.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonElement;
    }

    public static String getJsonString(String jsonData, String key) {
        String jsonString = "";
        try {
            JsonObject jsonObject = (JsonObject) getJsonParser().parse(jsonData);
            // A missing key makes get() return null and the chained call throw
            // NullPointerException, which is caught, leaving the "" fallback.
            jsonString = jsonObject.get(key).getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public static Map<String, Object> toMap(String str) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        // Nothing is caught here; Gson reads JSON numbers into this Map<String, Object> as Double,
        // so 3 comes back as 3.0.
        return gson.fromJson(str, type);
    }
}
