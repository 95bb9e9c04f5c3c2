/*
 * Finds the configuration for this app and device and downloads it with two requests on the
 * background thread. loadConfigMap fetches a config.json index and maps region+brand+model keys to
 * URLs; findMatchingUrl picks the most specific key, falling back to "default"; requestData
 * fetches that URL and keeps only its data array. Both requests send a per-install uuid kept in
 * the networkConfigs preferences, and a successful parse also stores the gray flag. The listener
 * gets the array as JSON text, an empty string when no URL matched or the status was not 200, or
 * null when parsing failed.
 */
package com.bravimex.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.networkconfig.BaseConfigs;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetchTask extends BaseHttpTask {
    private String region;
    private String brand;
    private String model;
    private String configBaseDir;
    
    private Context context;

    public ConfigFetchTask(Context context,String configBaseDir, String region, RequestCallback listener) {
        // No URL is known yet; requestData computes it on the background thread.
        super(null, listener);
        this.context = context;
        this.configBaseDir = configBaseDir;
        this.region = region;
    }


    @Override
    protected String requestData(Void... params) {
        // Normalized so they match the index keys, e.g. " My Phone " becomes "MY_PHONE".
        this.brand = normalizeName(BaseConfigs.getBrand());
        this.model = normalizeName(Build.MODEL);
        requestUrl = findMatchingUrl();
        if (requestUrl != null) {
            String result = request(requestUrl, getOrCreateUuid());
            // responseCode is now the status of the config request, because request overwrote the
            // index request's status.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String parsedResult = parseResponse(result);
                if(parsedResult == null){
                    // A 200 reply without a parseable data array is reported as 204.
                    responseCode = HttpURLConnection.HTTP_NO_CONTENT;
                }
                return parsedResult;
            }
        }
        return "";
    }

    @Override
    protected String parseResponse(String response) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.getJSONArray("data").toString();
            // A missing gray_ratio defaults to 100, which saveGrayValue stores as false.
            int grayValue = 100;
            if (jsonObject.has("gray_ratio")) {
                grayValue = jsonObject.getInt("gray_ratio");
            }
            // Reached only after data parsed as an array, whose text is at least "[]", so the flag
            // is saved on each successful parse.
            if (!TextUtils.isEmpty(result)) {
                saveGrayValue(grayValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String normalizeName(String name) {
        // ENGLISH locale keeps the uppercasing independent of the device's locale.
        return name.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_');
    }

    private String findMatchingUrl() {
        String result = null;
        HashMap<String, String> targetUrlList = loadConfigMap();
        // With region IN, the keys tried are IN+brand+model, IN+brand+default, IN+default+model
        // and IN+default+default, then the same four with the default region; the first hit wins.
        String[] regionNames = {region, "default"};
        String[] brandNames = {brand, "default"};
        String[] modelNames = {model, "default"};
        // An empty map, from a failed index request or from entries that were all filtered out,
        // returns null and leaves the index request's responseCode unchanged.
        if (targetUrlList.size() > 0) {
            for (String regionName : regionNames) {
                for (String brandName : brandNames) {
                    for (String modelName : modelNames) {
                        String key = regionName + brandName + modelName;
                        result = targetUrlList.get(key);
                        if (result != null) {
                            break;
                        }
                    }
                    if (result != null) {
                        break;
                    }
                }
                if (result != null) {
                    break;
                }
            }
            if (result == null) {
                // Lets isNotFound() report that no key matched.
                responseCode = HttpURLConnection.HTTP_NOT_FOUND;
            }

        }
        return result;
    }

    private HashMap<String, String> loadConfigMap() {
        HashMap<String, String> urlMap = new HashMap<String, String>();
        boolean bTinno = BaseConfigs.isTinnoMobile();
        
        // The index path is configBaseDir/debug/<package>/config.json when BaseConfigs.g_isDebug
        // is set, and configBaseDir/config/<package>/config.json otherwise.
        StringBuilder sb = new StringBuilder(configBaseDir);
        if(BaseConfigs.g_isDebug){
            sb.append("/").append("debug");
        }else{
            sb.append("/").append("config");
        }
        String appUrl = sb
                .append("/")
                .append(context.getPackageName())
                .append("/")
                .append("config.json")
                .toString();

        String response = request(appUrl, getOrCreateUuid());
        if (responseCode == HttpURLConnection.HTTP_OK && response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    // Plain concatenation with no separator, the same way findMatchingUrl builds
                    // its keys.
                    String key = jo.getString("r") + jo.getString("b")
                            + jo.getString("m");
                    String url = jo.getString("u");
                    boolean lack = !jo.has("v");
                    // When bTinno is true, only entries without a v field are kept; otherwise only
                    // entries that have one.
                    if (bTinno) {
                        if (lack) {
                            urlMap.put(key, url);
                        }
                    } else {
                        if (!lack) {
                            urlMap.put(key, url);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed entry ends the loop, but the entries already put stay in the map.
                e.printStackTrace();
            }
        }
        return urlMap;
    }

    private void saveGrayValue(int grayValue) {
        long uuid = BaseConfigs.getUUID(context);
        boolean isUseGrayValue = false;
        // With gray_ratio 30, a uuid of 1234 gives 34, which is not below 30, so the flag is
        // false; 1229 gives 29 and true.
        if (grayValue != 100) {
            long grayRandom = uuid % 100;
            isUseGrayValue = grayRandom < grayValue;
        }
        SharedPreferences sp = context.getSharedPreferences("networkConfigs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_use_gray_value", isUseGrayValue);
        editor.apply();
    }

    /**
     * Created on first use from the low 64 bits of a random UUID through Math.abs and stored as a
     * decimal string, so later requests send the same value.
     */
    private String getOrCreateUuid() {
        SharedPreferences sp = context.getSharedPreferences("networkConfigs", Context.MODE_PRIVATE);
        String uuidStr = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuidStr)) {
            long uuid = Math.abs(UUID.randomUUID().getLeastSignificantBits());
            uuidStr = String.valueOf(Math.abs(uuid));
            sp.edit().putString("uuid", uuidStr).apply();
        }
        return uuidStr;
    }

}
