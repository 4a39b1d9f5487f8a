/*
 * Pulls single values out of JSON object text with org.json and maps JSON text onto bean classes
 * with one shared Gson. Every failure turns into a fallback value ("", an empty list or null)
 * instead of an exception.
 */
package com.wx.one.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads server replies: one value of a JSON object, or JSON text into beans (Gson).
 */
public class JsonParser {
    private static final Gson GSON = new Gson();

    /** The value of key in the JSON object text: a string as is, an object or array as JSON text; "" when absent, null or unreadable. */
    public static String getValue(String json, String key) {
        try {
            Object v = new JSONObject(json).opt(key);
            // Numbers and booleans come back as text too: 1 gives "1".
            return v == null || v == JSONObject.NULL ? "" : v.toString();
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /** A JSON array text as a list of beans; empty when the text is no array of them. */
    public static <T> List<T> parseList(String json, Class<T> cls) {
        try {
            // A runtime ArrayList<cls> type makes Gson build cls beans rather than generic maps.
            List<T> list = GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
            // Gson gives null for empty text, which becomes an empty list here.
            return list != null ? list : new ArrayList<T>();
        } catch (JsonParseException e) {
            return new ArrayList<T>();
        }
    }

    /** A JSON object text as a bean; null when it is none. */
    public static <T> T parseObject(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
