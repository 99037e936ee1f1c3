/*
 * Stand-in for com.ta.util.http (the ThinkAndroid http library), which no registry serves:
 * runs each request on its own background thread over HttpURLConnection and hands the answer
 * to the handler on the main looper (onSuccess on 2xx, onFailure on any error, other status or timeout).
 */
package com.ta.util.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpClient {

	private int timeout = 10000;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AsyncHttpResponseHandler handler) {
		send(url, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(url, params, handler);
	}

	/**
	 * No onStart or onFinish callback is made here, unlike the library, whose handler gets both
	 * around each request.
	 */
	private void send(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		final int ms = timeout;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Throwable error = null;
				try {
					body = execute(url, params, ms);
				} catch (Throwable e) {
					error = e;
				}
				final String content = body;
				final Throwable failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							handler.onSuccess(content);
						} else {
							handler.onFailure(failure);
						}
					}
				});
			}
		}, "AsyncHttpClient").start();
	}

	private static String execute(String url, RequestParams params, int ms) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(ms);
			conn.setReadTimeout(ms);
			// A post with null params goes out as a GET in this stub, unlike the library, which
			// still sends a POST.
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.getContentType());
				OutputStream out = conn.getOutputStream();
				try {
					params.writeTo(out);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
