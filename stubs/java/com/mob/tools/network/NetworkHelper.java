/*
 * Stand-in for MobTools' NetworkHelper (com.mob.tools.network.NetworkHelper), which can't be had
 * here: an HTTP POST of form fields with headers and timeouts, returning the response body.
 */
package com.mob.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetworkHelper {

	public static class NetworkTimeOut {
		/** Read timeout in ms (the field's name is spelt this way by its callers). */
		public int readTimout;
		/** Connect timeout in ms. */
		public int connectionTimeout;
	}

	/**
	 * POSTs values as application/x-www-form-urlencoded (a null value is sent empty) with the given
	 * headers and returns the body, whatever the HTTP status. file is not supported by this
	 * stand-in; its callers always pass null. A network failure is thrown unchecked.
	 */
	public String httpPost(String url, ArrayList<KVPair<String>> values, KVPair<String> file,
			ArrayList<KVPair<String>> headers, NetworkTimeOut timeout) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (values != null) {
				for (KVPair<String> kv : values) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(kv.name, "UTF-8")).append('=')
							.append(URLEncoder.encode(kv.value == null ? "" : kv.value, "UTF-8"));
				}
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			if (timeout != null) {
				conn.setConnectTimeout(timeout.connectionTimeout);
				conn.setReadTimeout(timeout.readTimout);
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (KVPair<String> h : headers) {
					if (h.value != null) {
						conn.setRequestProperty(h.name, h.value);
					}
				}
			}
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
