package com.ralrano.listeners;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 登录请求结果的回调
 */
public interface OnLoginResponseListener {

	/**
	 * Receives the login response object as the server sent it.
	 */
	public void onLoginSuccess(JSONObject response);

	/**
	 * Receives the Volley error of a failed login (other than 401).
	 */
	public void onLoginError(VolleyError error);

}
