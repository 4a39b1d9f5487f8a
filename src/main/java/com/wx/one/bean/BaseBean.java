/*
 * Turns a reply text into a success flag, a message and a data value in one parse. It offers the
 * data as a JSON array or as a list of beans. Both capitalised and lower-case keys are accepted,
 * and the capitalised one wins when both are present. Text that cannot be parsed gives a failure
 * carrying the caller's message, so callers only need to check isSuccess.
 */
package com.wx.one.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed server reply: {"Result":1,"Message":"...","Data":...} (the data may also come under
 * "data"). Result 1 means success; the data is a JSONObject, a JSONArray, a String or a number.
 */
public class BaseBean {
    private final boolean success;
    private final String message;
    private final Object data;
    private final String json;

    private BaseBean(boolean success, String message, Object data, String json) {
        this.success = success;
        this.message = message;
        this.data = data;
        this.json = json;
    }

    /** Parses a reply; text that is no JSON object gives a failure with failMessage. */
    public static BaseBean parse(String json, String failMessage) {
        try {
            JSONObject o = new JSONObject(json);
            // A missing result reads as 0, which counts as failure. optInt also reads a numeric
            // string such as "1" as 1.
            int result = o.has("Result") ? o.optInt("Result") : o.optInt("result");
            String message = o.has("Message") ? o.optString("Message") : o.optString("message");
            Object data = o.has("Data") ? o.opt("Data") : o.opt("data");
            // A JSON null in the data becomes a plain null, so callers need only a null check. For
            // example, {"result":1,"data":[]} gives success with an empty JSONArray as data.
            return new BaseBean(result == 1, message, data == JSONObject.NULL ? null : data, json);
        } catch (JSONException e) {
            return failure(failMessage);
        }
    }

    public static BaseBean failure(String message) {
        // A failure has no data and an empty reply text.
        return new BaseBean(false, message, null, "");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    /** The whole reply text. */
    public String getJson() {
        return json;
    }

    /** The data as a JSON array, or null when it is none. */
    public JSONArray getJSONArray() {
        return data instanceof JSONArray ? (JSONArray) data : null;
    }

    /** The data array read into beans by Gson; empty when the data is no array. */
    public <T> ArrayList<T> getArrayList(Class<T> cls) {
        if (!(data instanceof JSONArray)) {
            return new ArrayList<T>();
        }
        // The array is written back to text and read by Gson into a list of cls. The null check
        // covers Gson returning null.
        ArrayList<T> list = new Gson().fromJson(data.toString(), TypeToken.getParameterized(ArrayList.class, cls).getType());
        return list != null ? list : new ArrayList<T>();
    }
}
