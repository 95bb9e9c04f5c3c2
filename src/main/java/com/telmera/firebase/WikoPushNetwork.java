package com.telmera.firebase;

import android.content.Context;

import com.telmera.utils.LogUtil;
import com.telmera.utils.StringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the push server: a notification's full content, the survey answers and the apps
 * list. Each request runs on the calling thread and always answers through its callback.
 */
public class WikoPushNetwork {
    private static final String TAG = "WikoPushNetwork";
    /** The push server; the push.base_url system property points it elsewhere. */
    private static final String BASE_URL = "https://push.example";
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Created on first use; getInstance is synchronized so that concurrent first calls share one
     * instance.
     */
    private static WikoPushNetwork sInstance;

    public static synchronized WikoPushNetwork getInstance() {
        if (sInstance == null) {
            sInstance = new WikoPushNetwork();
        }
        return sInstance;
    }

    /**
     * The property is read on every request, so a change takes effect with the next request.
     */
    private static String baseUrl() {
        return System.getProperty("push.base_url", BASE_URL);
    }

    /** The notification with this id, as JSON. */
    public void requestNotification(Context context, CallbackRequestNotification callback, int notificationId) {
        request("GET", baseUrl() + "/notification?id=" + notificationId, null, callback);
    }

    /** Sends the ids of the selected survey items, comma-separated. */
    public void pushSurvery(Context context, CallbackRequestNotification callback, String surveyIds) {
        request("POST", baseUrl() + "/survey", surveyIds, callback);
    }

    /** The apps list (a JSON array of App) newer than the given last app id. */
    public void requestApps(Context context, CallbackRequestNotification callback, String lastAppId) {
        try {
            // A null lastAppId is sent as an empty version. Encoding keeps characters such as '&'
            // or spaces from breaking the query.
            request("GET", baseUrl() + "/apps?version=" + URLEncoder.encode(lastAppId == null ? "" : lastAppId, "UTF-8"),
                    null, callback);
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, but the callback still answers so that callers are never
            // left waiting.
            callback.requestCallback(false, e.getMessage());
        }
    }

    /**
     * The callback runs exactly once, after the connection is closed. ok is true only on HTTP 200
     * with the body read. Otherwise result is "HTTP <code>" or the exception's message.
     */
    private void request(String method, String url, String body, CallbackRequestNotification callback) {
        HttpURLConnection con = null;
        boolean ok = false;
        String result;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT_MILLIS);
            con.setReadTimeout(TIMEOUT_MILLIS);
            con.setRequestMethod(method);
            if (body != null) {
                // Output must be enabled before getOutputStream, which throws otherwise. Only
                // requests with a body enable it.
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = con.getInputStream()) {
                    result = StringUtils.stringWithInputStream(in);
                }
                ok = true;
            } else {
                result = "HTTP " + code;
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so result is never null.
            result = String.valueOf(e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        LogUtil.d(TAG, method + " " + url + " ok=" + ok);
        // This call is outside the try, so an exception thrown by the callback reaches the caller.
        callback.requestCallback(ok, result);
    }
}
