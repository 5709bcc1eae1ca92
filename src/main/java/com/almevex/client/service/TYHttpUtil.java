/*
 * Sends HTTP requests with HttpURLConnection and returns the body as a UTF-8 string, or "" on any
 * non-200 status or exception, so an empty 200 reply and a failure look the same. GET and DELETE
 * put the form-encoded parameters in the query string through withQuery. POST, PUT and
 * authentication send them as a form body. All of them go through request, which adds a Bearer
 * token from TYApplication for a logged-in user unless a Basic header was passed in.
 */
package com.almevex.client.service;

import android.util.Base64;

import com.almevex.client.TYApplication;
import com.almevex.client.config.TYConfig;
import com.almevex.client.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/*
 * HTTP请求，失败时返回""
 */
public class TYHttpUtil {

	private static final String TAG = TYHttpUtil.class.getSimpleName();
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	public static String get(String url, HashMap<String, String> params) {
		return request("GET", withQuery(url, params), null, null);
	}

	public static String delete(String url, HashMap<String, String> params) {
		return request("DELETE", withQuery(url, params), null, null);
	}

	public static String post(String url, HashMap<String, String> params) {
		return request("POST", url, encode(params), null);
	}

	public static String put(String url, HashMap<String, String> params) {
		return request("PUT", url, encode(params), null);
	}

	// 客户端认证，HTTP Basic
	public static String authentication(String url, HashMap<String, String> params) {
		// The id and secret are joined with a colon and Base64-encoded without line breaks, as
		// HTTP Basic requires. Because this header is non-null, request never replaces it with the
		// user's Bearer token.
		String client = TYConfig.CLIENT_ID + ":" + TYConfig.CLIENT_SECRET;
		String basic = "Basic " + Base64.encodeToString(client.getBytes(), Base64.NO_WRAP);
		return request("POST", url, encode(params), basic);
	}

	private static String request(String method, String url, String body, String authorization) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("User-Agent", TYConfig.User_Agent);
			TYApplication app = TYApplication.getApplication();
			// An explicit authorization takes precedence. Otherwise a logged-in user's access
			// token is sent as Bearer, and with no application or no login no header is sent.
			if (authorization == null && app != null && app.isLogin()) {
				authorization = "Bearer " + app.getAccessToken();
			}
			if (authorization != null) {
				conn.setRequestProperty("Authorization", authorization);
			}
			// Only POST, PUT and authentication pass a body. An empty or null params map still
			// yields "" rather than null, so a zero-length form is written.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, including 201 or 204, returns "" without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Buffers the whole body in 4096-byte chunks before decoding once, so a multi-byte
			// UTF-8 character split across two chunks is still decoded correctly.
			int n = in.read(buffer);
			while (n != -1) {
				data.write(buffer, 0, n);
				n = in.read(buffer);
			}
			in.close();
			return data.toString("UTF-8");
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			return "";
		} finally {
			// Runs on every path, including the early "" return and the exception path, so the
			// connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null value becomes empty, so {a=null} encodes as a=. Keys and values are
					// URL-encoded in UTF-8, so a value such as a&b=c becomes a%26b%3Dc and cannot
					// split the pairs. Pairs follow HashMap iteration order.
					String value = entry.getValue() == null ? "" : entry.getValue();
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					sb.append("=");
					sb.append(URLEncoder.encode(value, "UTF-8"));
				}
			} catch (Exception e) {
				// If encoding throws, the pairs appended so far are still returned.
				Logger.e(TAG, e.toString());
			}
		}
		return sb.toString();
	}

	private static String withQuery(String url, HashMap<String, String> params) {
		String query = encode(params);
		// Appends with & when the URL already has a query and with ? otherwise, e.g.
		// "/list?page=1" plus {id=5} gives "/list?page=1&id=5". An empty or null map leaves the
		// URL unchanged.
		return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}
}
