/*
 * Stand-in for com.ta.util.http (the ThinkAndroid http library), which no registry serves:
 * the callback of AsyncHttpClient, run on the main looper. The app's handlers override both methods.
 */
package com.ta.util.http;

public class AsyncHttpResponseHandler {

	/** 2xx: the body as UTF-8 text */
	public void onSuccess(String content) {
	}

	/** connection error, timeout or a status other than 2xx */
	public void onFailure(Throwable error) {
	}
}
