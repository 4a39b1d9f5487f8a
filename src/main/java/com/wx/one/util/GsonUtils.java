/*
 * Converts JSON text into Gson beans or reads single fields through org.json.
 */
package com.wx.one.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {


	 /**
	  * Any parse error is swallowed and yields null.
	  */
	 public static <T> T json2bean(String result, Class<T> clazz) {
			T bean=null;
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(result, clazz);
			} catch (Exception e) {
			}
			return bean;
		}

	    public static <R> R getValue(String result,String name,Class<R> clazz) throws JSONException
	    {
	    	R value = null;
	        JSONObject jsonObject = new JSONObject(result);
	        // Unchecked cast: a type mismatch surfaces as ClassCastException where the caller uses
	        // the value; a missing name throws JSONException.
	        value = (R) jsonObject.get(name);
	        return value;
	 
	    }
	    
	    public static String getJsonObjectString(String result,String name) throws JSONException
	    {
	    	String value = null;
	        JSONObject jsonObject = new JSONObject(result);
	        value =jsonObject.getString(name);
	        return value;
	 
	    }
}
