/*
 * Sets up process-wide HTTP networking and sends requests through it. init installs an accept-all
 * CookieManager as the default CookieHandler once per process, and it re-reads the "proxy" setting
 * on every call, replacing the shared volatile proxy that later calls to open use. open builds a
 * new connection for each hop, sends the cookie, the headers and an optional form body, and
 * follows up to 10 redirects itself. formBody turns the name/value list into UTF-8 URL-encoded
 * form text. If init is never called, open connects directly and no default cookie store is
 * installed.
 */
package com.dalreren.net;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.config.AppConfig;
import com.dalreren.util.DzLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class NetInitializer {
	/**
	 * The class lock of the synchronized init guards this flag, and it stays true for the life of
	 * the process, so the cookie handler is set at most once.
	 */
	private static boolean cookiesInstalled;
	/**
	 * Volatile so that open on any thread sees the proxy that init last wrote; the object is
	 * replaced as a whole and never changed in place.
	 */
	private static volatile Proxy proxy = Proxy.NO_PROXY;

	/** Installs the session cookie store once; takes the "proxy" setting ("host:port") on every call. */
	public static synchronized void init(Context context) {
		if (!cookiesInstalled) {
			// A null store makes CookieManager use its own in-memory store, and ACCEPT_ALL keeps
			// cookies from any host.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
			cookiesInstalled = true;
		}
		String value = new AppConfig(context).getValue("proxy");
		// Starting from NO_PROXY means an empty or bad setting turns off a proxy set by an earlier
		// call instead of keeping it.
		Proxy next = Proxy.NO_PROXY;
		if (!TextUtils.isEmpty(value)) {
			int colon = value.lastIndexOf(':');
			try {
				// A missing colon, a non-numeric port or a port outside 0..65535 throws a
				// RuntimeException here.
				next = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1))));
			} catch (RuntimeException e) {
				// The bad value is logged and next stays NO_PROXY.
				DzLogger.logError("bad proxy " + value + ": " + e);
			}
		}
		// One write publishes the new proxy to every later open.
		proxy = next;
	}

	/**
	 * Sends the request and follows redirects (a 307/308 repeats the POST, others turn into GET);
	 * the returned connection has its response, and getURL() is the last URL.
	 */
	static HttpURLConnection open(String url, HttpMethod method, List params, boolean useCaches, String cookie,
			Map<String, String> headers) throws IOException {
		URL target = new URL(url);
		// The body is encoded once and reused on a 307/308 hop; every method other than POST sends
		// no body.
		byte[] body = method == HttpMethod.POST ? formBody(params) : null;
		// hops counts the redirects followed so far; the loop ends only by return or by an
		// exception.
		for (int hops = 0;; hops++) {
			String protocol = target.getProtocol();
			// Checked on every hop, so a redirect to a scheme other than http or https ends with
			// MalformedURLException instead of being opened.
			if (!"http".equals(protocol) && !"https".equals(protocol)) {
				throw new MalformedURLException("not http: " + target);
			}
			// The proxy is passed explicitly, so the system proxy selector is not consulted;
			// NO_PROXY connects directly.
			HttpURLConnection conn = (HttpURLConnection) target.openConnection(proxy);
			// Redirects are followed by this loop, so it can cap the hops and decide which method
			// the next hop uses.
			conn.setInstanceFollowRedirects(false);
			conn.setUseCaches(useCaches);
			// Both limits are in milliseconds and apply per hop: 15 s to connect and 30 s to read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// The caller's cookie string is sent unchanged on every hop, including a hop to
			// another host.
			if (!TextUtils.isEmpty(cookie)) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (headers != null) {
				// These are set after Cookie, so a "Cookie" entry in headers replaces the cookie
				// argument.
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Content-Type is set after the caller's headers, so it wins for a POST.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The body is written and its stream closed before getResponseCode reads the
				// reply.
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// This sends the request and reads the status; a connection failure throws IOException
			// to the caller.
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			// Returns on a non-3xx status, on a 3xx without Location (e.g. 304), or on the 11th
			// response, so at most 10 redirects are followed and the last 3xx is handed back as it
			// is.
			if (code < 300 || code > 399 || location == null || hops >= 10) {
				return conn;
			}
			// The redirect response is released before the next hop opens a new connection.
			conn.disconnect();
			target = new URL(target, location);
			// 301, 302, 303 and other codes drop the body, so the next hop goes out as a GET; 307
			// and 308 keep it and POST again.
			if (code != 307 && code != 308) {
				body = null;
			}
		}
	}

	/**
	 * Each element must be a NameValuePair. A null or empty list yields zero bytes, and the POST
	 * is still sent. Example: ("a","1 2"), ("b",null) gives "a=1+2&b=".
	 */
	private static byte[] formBody(List params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Object o : params) {
				NameValuePair pair = (NameValuePair) o;
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty one.
				String value = pair.getValue() == null ? "" : pair.getValue();
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString().getBytes("UTF-8");
	}
}
