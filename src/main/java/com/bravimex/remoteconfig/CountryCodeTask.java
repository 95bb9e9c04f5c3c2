/*
 * Looks up the device's country in two steps: a GET to requestUrl returns JSON that names an
 * ip2localUrl, and a POST to that URL, without its query, returns the country. parseResponse turns
 * the second reply into an upper-case country_id. The listener gets null when either step fails or
 * when code is not 0.
 */
package com.bravimex.remoteconfig;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodeTask extends BaseHttpTask{

    public CountryCodeTask(String url, RequestCallback listener) {
        super(url, listener);
    }

    @Override
    protected String requestData(Void... params) {
        String result = fetch(requestUrl);
        String ip2LocalUrl = extractIp2LocalUrl(result);
        if(ip2LocalUrl != null){
            // The POST carries no body, so any parameters in the stripped query are not sent.
            result = doRequest(stripQuery(ip2LocalUrl), null,true);
            return parseResponse(result);
        }
        return null;
    }
    
    private String extractIp2LocalUrl(String result){
        String ip2LocalUrl = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing key or a reply that is not JSON, including the empty string doRequest
            // returns on failure, leaves null and ends the lookup.
            ip2LocalUrl = jsonObject.getString("ip2localUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ip2LocalUrl;
        
    }


    @Override
    protected String parseResponse(String response) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            // Any other code yields null.
            if (code == 0) {
                JSONObject ob = jsonObject.getJSONObject("data");
                result = ob.getString("country_id");

                result = result.toUpperCase(Locale.ENGLISH);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps everything before the first "?", so a/b?x=1 becomes a/b; a URL without "?" is returned
     * unchanged.
     */
    private static String stripQuery(String url) {
        int index = url.indexOf("?");
        if (index != -1) {
            url = url.substring(0, index);
        }
        return url;
    }

}
