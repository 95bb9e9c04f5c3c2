/*
 * Runs one HTTP request off the main thread as an AsyncTask and hands the response text to a
 * RequestCallback on the main thread. doInBackground calls requestData, which by default fetches
 * requestUrl with GET and passes the text through parseResponse; subclasses override both to chain
 * requests or extract fields. doRequest records the status in responseCode, and the overrides read
 * it after each call, so the field reflects only the latest request. For gray-release URLs with
 * data, the data is encrypted, URL-encoded and posted as a uuid form field.
 */
package com.bravimex.remoteconfig;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BaseHttpTask extends AsyncTask<Void, Void, String> {
	/**
	 * May be null; deliverResult then drops the result.
	 */
	protected RequestCallback listener;
	protected String requestUrl;
	/**
	 * Status of the latest doRequest: the server's code when getInputStream succeeds, 404 after a
	 * FileNotFoundException and 204 after any other exception.
	 */
	protected int responseCode = 0;
	// The gray-release body key is a setting; its default is the key the configuration server reads.
	protected byte[] aesKey= System.getProperty("remoteconfig.aes_key", "0000000000000000").getBytes();

	@Override
	protected String doInBackground(Void... params) {
		return requestData(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	public BaseHttpTask(String url, RequestCallback listener) {
		this.requestUrl = url;
		this.listener = listener;
	}

	protected void deliverResult(String result) {
		if (listener != null) {
			listener.requestFinish(result);
		}
	}

	protected String requestData(Void... params) {
		String result = fetch(requestUrl);
		result = parseResponse(result);
		return result;
	}

	protected String parseResponse(String response) {
		return response;
	}

	protected String fetch(String url) {
		return request(url, null);
	}

	protected String request(String url, String data) {
		return doRequest(url, data,false);
	}

	protected String doRequest(String url, String data,boolean isPost) {
		// The builder stays empty unless the status is 200, so each failure yields an empty
		// string, not null.
		StringBuilder result = new StringBuilder("");
        InputStream ins = null;
        HttpURLConnection con = null;
        try {
            URL urlBean = new URL(url);
            con = (HttpURLConnection) urlBean.openConnection();
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(10 * 1000);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod(isPost ? "POST":"GET");
            // Only a gray URL with non-empty data sends a body; in every other case data is
            // ignored and the request goes out as isPost chose, with no body.
            if(isGrayUrl(url) && !TextUtils.isEmpty(data)){
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                data = AesBase64Encoder.encrypt(new String(aesKey), data);
                try {
                    data = URLEncoder.encode(data, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // The body has the form uuid=<URL-encoded Base64 ciphertext>.
                data = new StringBuilder("uuid").append("=").append(data).toString();
                // The body has to be written before connect and getInputStream, because the
                // request is sent once the response is read.
                writeBody(con, data);
            }
            con.connect();

            // For statuses of 400 and above, getInputStream throws, so only codes below 400 reach
            // the check below.
            ins = con.getInputStream();
            InputStreamReader input = new InputStreamReader(ins);
			 responseCode = con.getResponseCode();

			 if(responseCode == HttpURLConnection.HTTP_OK){
                 BufferedReader reader = new BufferedReader(input);
                 String oneLine = null;
                 // readLine drops line endings; each line gets '\n' back, so non-empty text always
                 // ends with a newline.
                 while ((oneLine = reader.readLine()) != null) {
                     result.append(oneLine).append('\n');
                 }
             }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
			responseCode = HttpURLConnection.HTTP_NOT_FOUND;
        } catch (Exception e) {
            e.printStackTrace();
			responseCode = HttpURLConnection.HTTP_NO_CONTENT;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
		return result.toString();
	}

    public AsyncTask<Void, Void, String> startTask() {
        // Uses the shared thread pool, so several tasks can run at once instead of queuing on
        // AsyncTask's serial executor.
        return executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

	public boolean isNotFound() {
		return responseCode == HttpURLConnection.HTTP_NOT_FOUND;
	}

    public interface RequestCallback {
        void requestFinish(String target);
    }

    private boolean isGrayUrl(String url){
        // Either substring anywhere in the URL, including its query, marks it as gray.
        int grayBeginUrl = url.indexOf("grayRealse");
        int grayEndUrl = url.indexOf("grayRelease");
        return grayBeginUrl != -1 || grayEndUrl != -1;
    }

    /**
     * Writes data in the platform default charset and closes the stream; an IOException is printed
     * and not rethrown, so doRequest goes on to connect and read the response.
     */
    private void writeBody(HttpURLConnection conn, String data){
        OutputStream outputStream = null;
        try {
            outputStream = conn.getOutputStream();
            outputStream.write(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
