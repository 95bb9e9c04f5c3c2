/*
 * Reads values from a fastjson object with fallback defaults instead of exceptions. Each getter
 * returns its default when the object is null, the key is absent or the read throws JSONException:
 * "" for strings, 0 for integers and null for arrays.
 */
package com.telmera.wikoutils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class JsonUtils {

    public static String getStringOrEmpty(JSONObject jsonObject, String key){
        if(jsonObject != null && jsonObject.containsKey(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A key that is present can still yield a value that is not 0, since the try returns the
     * library's result directly.
     */
    public static Integer getintegerOrZero(JSONObject jsonObject, String key){
        if(jsonObject != null && jsonObject.containsKey(key)) {
            try {
                return jsonObject.getInteger(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject,String key){
        if(jsonObject != null && jsonObject.containsKey(key)){
            try {
                return jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
