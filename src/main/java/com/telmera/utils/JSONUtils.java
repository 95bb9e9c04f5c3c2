/*
 * Wraps org.json getters so that a null object, a missing key or a JSON null yields a default
 * instead of an exception. A value that is present but of the wrong type still reaches org.json
 * and may throw JSONException. The two-argument forms default to 0, null or false, and the object
 * and array getters return null.
 */
package com.telmera.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	public static long getLong(JSONObject json, String name) throws JSONException {
		return getLong(json, name, 0);
	}
	
	public static long getLong(JSONObject json, String name, long defaultValue) throws JSONException {
		if(json != null && json.has(name) && !json.isNull(name)) return json.getLong(name);
		else return defaultValue;
	}
	
	public static int getInt(JSONObject json, String name) throws JSONException {
		return getInt(json, name, 0);
	}
	
	public static int getInt(JSONObject json, String name, int defaultValue) throws JSONException {
		if(json != null && json.has(name) && !json.isNull(name)) return json.getInt(name);
		else return defaultValue;
	}
	
	public static String getString(JSONObject json, String name) throws JSONException {
		return getString(json, name, null);
	}
	
	public static String getString(JSONObject json, String name, String defaultValue) throws JSONException {
		if(json != null && json.has(name) && !json.isNull(name)) return json.getString(name);
		else return defaultValue;
	}
	
	public static boolean getBoolean(JSONObject json, String name) throws JSONException {
		return getBoolean(json, name, false);
	}
	
	/**
	 * Any exception from getBoolean falls back to reading the value as a string, and only "1" then
	 * counts as true. For example, the number 1 gives true and the string "yes" gives false.
	 */
	public static boolean getBoolean(JSONObject json, String name, boolean defaultValue) throws JSONException {
		boolean truth = false;
        try {
            truth = (json != null && json.has(name) && !json.isNull(name)) ? json.getBoolean(name) : defaultValue;
        } catch (Exception e){
        	truth = "1".equalsIgnoreCase(getString(json, name, defaultValue ? "1" : "0"));
        }
        return truth;
	}
	
	public static JSONArray getJSONArray(JSONObject json, String name) throws JSONException {
		if(json != null && json.has(name) && !json.isNull(name)) return json.getJSONArray(name);
		else return null;
	}
	
	public static JSONObject getJSONObject(JSONObject json, String name) throws JSONException {
		if(json != null && json.has(name) && !json.isNull(name)) return json.getJSONObject(name);
		else return null;
	}
}
