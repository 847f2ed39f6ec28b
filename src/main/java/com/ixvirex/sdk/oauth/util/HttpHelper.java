/*
 * Posts a string body to a URL and returns the response text, choosing the transport by scheme:
 * http URLs go through OkHttp as a JSON request, https URLs through HttpsURLConnection. post2 is
 * the entry point and rejects empty URLs and other schemes with an IOException before any network
 * call.
 */
package com.ixvirex.sdk.oauth.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpHelper {
	public static String post2(String url, String postData) throws IOException {
		String response = null;
		
		if (TextUtils.isEmpty(url)) {
			OauthLogger.error("url is null or empty string!");
			throw new IOException("url is null or empty string!");
		}
		if (url.startsWith("http://")) {
			response = postHttp(url, postData);
		} else if (url.startsWith("https://")) {
			response = postHttps(url, postData);
		} else {
			OauthLogger.error("illegal url schedule: " + url);
			throw new IOException("illegal url schedule: " + url);
		}
		
		return response;
	}
	
	/**
	 * Writes the body as UTF-8 bytes and reads the whole reply line by line; readLine drops line
	 * terminators, so a two-line reply a and b comes back as ab. Exceptions from connect, write or
	 * read propagate to the caller.
	 */
	private static String postHttps(String url, String postData) throws IOException {
		HttpsURLConnection conn = null;
		OutputStream out = null;
		BufferedReader br = null;
		String response = null;
		URL urlReq = new URL(url);
        conn = (HttpsURLConnection) urlReq.openConnection();
        if (conn != null) {
        	conn.setDoOutput(true);
        	conn.setDoInput(true);
        	conn.setRequestMethod("POST");
        	conn.connect();

        	out = conn.getOutputStream();
        	out.write(postData.getBytes("UTF-8"));
        	out.flush();

        	br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));  
            StringBuffer sb = new StringBuffer();  
            String temp = null;  
            while ((temp = br.readLine()) != null) {  
                sb.append(temp);  
            }
            response = sb.toString();  
            
            if (out != null) {
        		try {
					out.close();
				} catch (IOException e) {
					OauthLogger.errorException(e);
				}
        	}
        	if (br != null) {
        		try {
					br.close();
				} catch (IOException e) {
					OauthLogger.errorException(e);
				}
        	}
        	conn.disconnect();
        }

		return response;
	}
	/**
	 * Sends the body with a JSON UTF-8 media type on a new OkHttpClient per call; a non-successful
	 * status or a missing body leaves the result as an empty string. I/O errors propagate to the
	 * caller, as on the https path.
	 */
	private static String postHttp(String url, String postData) throws IOException {
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
		RequestBody body = RequestBody.create(JSON, postData);
		okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();
		String back = "";
		try (okhttp3.Response response = client.newCall(request).execute()) {
			if (response.isSuccessful()) {
				okhttp3.ResponseBody responseBody = response.body();
				if (null != responseBody) {
					back = responseBody.string();
				}
			}
		}

		return back;
	}
}
