package com.ixrilor.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GETs of the portal and the userService plug-in over HttpURLConnection (so the standard
 * http.proxyHost/http.proxyPort settings apply), and the reversible encoding of passwords sent in
 * URLs.
 */
public class EncryptionHttp {
	/** What the GETs answer when the server cannot be reached; the screens test for it. */
	public static final String NET_ERROR = "-909";
	/**
	 * Connect and read timeouts in ms, each applied on its own, so a silent server fails after
	 * about 10 s per phase instead of hanging.
	 */
	private static final int TIMEOUT = 10000;

	/** URL-safe Base64 (- and _, no padding, no line breaks) of the UTF-8 bytes. */
	public static String encryption(String s) {
		try {
			// Example: "ab" gives "YWI", where plain Base64 gives "YWI=".
			return Base64.encodeToString(s.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// Not reached: every Java platform supports UTF-8.
			throw new RuntimeException(e);
		}
	}

	/** The response body, trimmed, or "-909" when the request fails. */
	public static String executeHttpGet(String url) {
		try {
			InputStream in = executeHttpGet1(url);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
				// Decoded as UTF-8 whatever charset the server declares; trim drops surrounding
				// whitespace such as a trailing newline.
				return new String(out.toByteArray(), "UTF-8").trim();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Any IOException maps to NET_ERROR, including a timeout and an HTTP status of 400 or
			// more, since getInputStream throws for those.
			return NET_ERROR;
		}
	}

	/** The response body as a stream (an image for example); the caller closes it. */
	public static InputStream executeHttpGet1(String url) throws IOException {
		HttpURLConnection conn = open(url);
		// Throws IOException for a status of 400 or more; the connection stays open until the
		// caller closes the stream.
		return conn.getInputStream();
	}

	/** Same as executeHttpGet; fileupload.ashx's getimg answers an image name or "-1". */
	public static String executeHttpGet2(String url) {
		return executeHttpGet(url);
	}

	/**
	 * The HTTP status code of a GET of url. A server that cannot be reached counts as 404, the
	 * code the screens answer with "服务器未响应或检查网络设置！".
	 */
	public int getRespStatus(String url) {
		try {
			HttpURLConnection conn = open(url);
			int code = conn.getResponseCode();
			// Only the status is needed, so the body is never read.
			conn.disconnect();
			return code;
		} catch (IOException e) {
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
