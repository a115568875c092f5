/*
 * Routes the JSONObject failure callback into the String one, passing the object's text, or "null"
 * when there is no body. Subclasses then need to override only the String form.
 */
package com.fenrirel.util;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * A JsonHttpResponseHandler whose failures all reach onFailure(int, Header[], String, Throwable).
 * The library calls the JSONObject form when there is no body (no network) or the body is JSON.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject res) {
		onFailure(statusCode, headers, String.valueOf(res), error);
	}
}
