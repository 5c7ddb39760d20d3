/*
 * Wraps a Volley request queue for GET, POST and PUT calls whose listeners receive JSON objects or
 * strings. Every request goes through add, which tags it with the current tag and sets its timeout
 * and retry. Request headers come from headers, which adds the stored token when asked.
 * cancelRequest cancels whatever in this queue carries the current tag.
 */
package com.ralrano.common.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley 请求的封装: 每个请求带上当前的 tag, 需要时附加 "Authorization: Token xxx" 头,
 * 以便页面退出时用 cancelRequest() 取消自己的请求
 */
public class VolleyRequestHelper {

	private static final String DEFAULT_TAG = "GikooVolleyPatterns";

	/**
	 * Each instance creates its own queue, and cancelRequest reaches only this queue.
	 */
	private final RequestQueue mQueue;
	private String mTag;

	public VolleyRequestHelper(Context context) {
		this(context, null);
	}

	public VolleyRequestHelper(Context context, String tag) {
		mQueue = Volley.newRequestQueue(context.getApplicationContext());
		mTag = tag;
	}

	public void setVolleyTag(String tag) {
		// Requests added earlier keep their old tag, so a later cancelRequest no longer cancels
		// them.
		mTag = tag;
	}

	public void cancelRequest() {
		mQueue.cancelAll(currentTag());
	}

	public void getJSONObject4Get(String url, int timeout, boolean withToken,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// The cast picks the JSONObject constructor among the overloads.
		add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers(withToken);
			}
		}, timeout);
	}

	public void getStringObject4Get(String url, int timeout, boolean withToken,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		add(new StringRequest(Request.Method.GET, url, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers(withToken);
			}
		}, timeout);
	}

	public void getJSONObject4PostWithJsonParam(String url, Map<String, ? extends Object> params, int timeout,
			boolean withToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		add(new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers(withToken);
			}
		}, timeout);
	}

	public void getJSONObject4Put(String url, Map<String, ? extends Object> params, int timeout, boolean withToken,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		add(new JsonObjectRequest(Request.Method.PUT, url, new JSONObject(params), listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers(withToken);
			}
		}, timeout);
	}

	private Map<String, String> headers(boolean withToken) {
		Map<String, String> headers = new HashMap<String, String>();
		// Read each time Volley asks for headers, so a token saved after the request was queued is
		// still used.
		String token = Preferences.getString("token", "");
		// No header is added when withToken is false or no token is stored.
		if (withToken && !GeneralTools.isEmpty(token)) {
			headers.put("Authorization", "Token " + token);
		}
		return headers;
	}

	private String currentTag() {
		// A null or empty tag falls back to DEFAULT_TAG.
		return GeneralTools.isEmpty(mTag) ? DEFAULT_TAG : mTag;
	}

	/**
	 * 超时不大于 0 时取 5000 毫秒, 失败重试一次
	 */
	private <T> void add(Request<T> request, int timeout) {
		request.setTag(currentTag());
		// One retry with multiplier 1.0: Volley adds timeout times multiplier before retrying, so
		// a 5000 ms attempt is followed by a 10000 ms one.
		request.setRetryPolicy(new DefaultRetryPolicy(timeout <= 0 ? 5000 : timeout, 1, 1.0f));
		mQueue.add(request);
	}
}
