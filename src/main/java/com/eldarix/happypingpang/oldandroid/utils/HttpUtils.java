package com.eldarix.happypingpang.oldandroid.utils;

import com.eldarix.happypingpang.oldandroid.business.JSONInterface;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls made outside JSONInterface.
 */
public class HttpUtils {

	/**
	 * POSTs the object as a UTF-8 JSON body to the path on JSONInterface.mServer and returns the response body (the error body for a
	 * status of 400 or more). Call it off the main thread.
	 */
	public static String doPostRequest(String url, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(JSONInterface.mServer + url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write((body == null ? "{}" : body.toString()).getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
