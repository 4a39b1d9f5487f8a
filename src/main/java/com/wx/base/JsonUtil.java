/*
 * Small org.json helpers that build a request object, parse text into a JSONObject, pick the first
 * non-empty string from several objects or keys, and turn an array into a list of objects. Errors
 * yield null or skipped entries instead of exceptions.
 */
package com.wx.base;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

    /**
     * Produces {"user": user, name: value} as text, or null if put throws.
     */
    public static String buildPostContent(JSONObject user, String name, Object value){
        String s = null;
        JSONObject rslt = new JSONObject();
        try {
            rslt.put("user", user);
            rslt.put(name, value);
            s = rslt.toString();
        } catch (JSONException e) {
        }

        return s;
    }

    /**
     * Returns null for null or empty text, for malformed JSON, and for valid JSON whose top value
     * is not an object, such as an array.
     */
    public static JSONObject parseJSONObject(String content) {
        JSONObject jobj = null;
        if(content==null || content.isEmpty()){
            return jobj;
        }
        try {
            JSONTokener jsonParser = new JSONTokener(content);
            Object o = jsonParser.nextValue();
            if (o.getClass() == JSONObject.class) {
                jobj = (JSONObject) o;
            }
        } catch (JSONException e) {
            jobj = null;
        }
        return jobj;
    }

    /**
     *
     * @param name: 字串名
     * @param ordered: 多个字典按优先级排序, 优先返回含有name的字串
     * @return 如果字串优先级相同, 则返回最前面的字串; 如果全部都不存在此字串, 则返回null;
     */
    public static String getOneByOrder(String name, JSONObject... ordered) {
        if(ordered == null)
            return null;

        String v;
        // optString returns "" for a missing key, so missing and empty values are both passed
        // over; with {"n":""} then {"n":"x"}, name "n" gives "x". Null objects in the list are
        // skipped.
        for (JSONObject dict : ordered) {
            if(dict!=null) {
                v = dict.optString(name);
                if (!v.isEmpty())
                    return v;
            }
        }
        return null;
    }

    /**
     *
     * @param names: 多个字串名, 优先返回第一个非空字串
     * @return 如果字串优先级相同, 则返回最前面的字串; 如果全部都不存在或为空, 则返回null;
     */
    public static String getAnyOne(JSONObject who, String ...names) {
        if(names == null)
            return null;

        String v;
        for (String n : names) {
            // who must not be null; keys are tried in the order given.
            v = who.optString(n);
            if (!v.isEmpty())
                return v;
        }
        return null;
    }

    public static ArrayList<JSONObject> toList(JSONArray arr) {
        ArrayList<JSONObject> rslt = new ArrayList<JSONObject>();
        if(arr!=null){
            JSONObject item;
            int len = arr.length();
            for(int i=0; i<len; i++) {
                try {
                    // Elements that are not objects make getJSONObject throw and are left out, so
                    // the list can be shorter than the array.
                    item = arr.getJSONObject(i);
                    rslt.add(item);
                } catch (JSONException e) {
                }
            }
        }
        return rslt;
    }
}
