/*
 * Uses one connection per call. execute opens it through NetInitializer, reads the whole body as
 * UTF-8 text into content and records the connection's URL; getContent and getLastUrl then
 * describe the latest call.
 */
package com.dalreren.net;

import android.content.Context;

import com.dalreren.util.DzLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class HttpRequest {
	private final String logTag;
	private Map<String, String> headers;
	private String content;
	private String lastUrl;

	public HttpRequest(String logTag) {
		this.logTag = logTag;
	}

	/** Extra request headers for the following calls; null clears them. */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/** params: NameValuePairs, sent as a form on POST. A non-empty cookie goes as the Cookie header. */
	public void execute(Context context, String url, HttpMethod method, List params, boolean useCaches, String cookie)
			throws IOException {
		// Cleared first, so a call that throws leaves content null rather than holding the
		// previous page.
		content = null;
		lastUrl = url;
		HttpURLConnection conn = NetInitializer.open(url, method, params, useCaches, cookie, headers);
		try {
			// When this differs from the requested url, the log line shows both.
			lastUrl = conn.getURL().toString();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			content = body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
		// Logged only after a successful read; a call that throws logs nothing here.
		DzLogger.log(false, logTag, method + " " + url + (url.equals(lastUrl) ? "" : " -> " + lastUrl));
	}

	public String getContent() {
		return content;
	}

	public String getLastUrl() {
		return lastUrl;
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read returns -1; neither stream is closed here.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
