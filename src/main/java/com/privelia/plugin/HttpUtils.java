/*
 * Fetches a URL with a plain GET and gives back the body as text, turning every error into a null
 * result.
 */
package com.privelia.plugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/**
	 * GET 请求; returns the body as UTF-8, or null when the request fails or the status is not 200.
	 */
	public static String doGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200, even another 2xx, gives null before the body is read.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				// Runs on every path, including the early null return.
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
