/*
 * Static helpers for the account flow: offering a home-screen shortcut through a confirm dialog,
 * posting login requests, writing the returned profile to Preferences and clearing it on logout.
 * Both login methods build a parameter map, create a cancelable wait dialog that is shown only in
 * the foreground, and post through the supplied VolleyRequestHelper, whose request is cancelled if
 * the dialog is cancelled. Foreground results go to the OnLoginResponseListener held by a login
 * pager. Background successes are written straight to Preferences through
 * saveUserInfoOnLoginSuccessed.
 */
package com.ralrano.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.android.gikoomlp.phone.util.BlowfishECB;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnLoginResponseListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.RYBBABY_MPSLoginPager;
import com.ralrano.ui.MPSLoginPager;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog.Builder;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.utils.Trace;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTools {
	// 快捷方式
	private static final String CREATE_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Shows a two-button alert. Only the positive button does work: it dismisses the dialog and
	 * then broadcasts the shortcut request. The negative button has a null listener.
	 */
	public static void doShortcutAlert(final Context context) {
		Builder builder = new Builder(context);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.shortcut);
		builder.setOnPositiveClickListener(R.string.confirm_exitdialog, new PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				doShortcut(context);
			}
		});
		builder.setOnNegativeClickListener(R.string.cancle_exitdialog, null);
		builder.create().show();
	}

	// 桌面创建快捷
	private static void doShortcut(Context context) {
		Intent intent = new Intent(CREATE_SHORTCUT_ACTION);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, com.galnotec.phone.xmz.R.drawable.ic_launcher);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(com.galnotec.phone.xmz.R.string.app_name));
		// A false "duplicate" extra asks launchers that honor it not to add a second icon when a
		// shortcut with this name already exists.
		intent.putExtra("duplicate", false);
		// The shortcut opens the app's own launcher activity; getLaunchIntentForPackage returns
		// null if the package declares none.
		Intent destIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, destIntent);
		context.sendBroadcast(intent);
	}

	/**
	 * 执行自动登录
	 * 需要在登录前先设置服务器HOST和domain。
	 * 
	 * @param context
	 * @param action
	 * @param username
	 * @param password
	 * @param bgAction
	 *            是否在后台运行登录动作
	 */
	public static void doLogin(final Context context, final VolleyRequestHelper action, final String username, final String password,
			final boolean bgAction) {
		String urlStr = AppConfig.getHost() + "user/login/";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		// The password is sent encrypted with a key built from the username; the value is null if
		// encryption throws.
		params.put("password", buildECBPassword(username, password));
		params.put("domain", AppConfig.getDomain());
		params.put("auth", "token");
		params.put("platform", "mlp");
		params.put("client_version", AppConfig.getPackage());
		params.put("device_name", android.os.Build.MODEL);
		params.put("os", "1");
		// The SDK level is sent as text, so API 21 becomes "21".
		params.put("os_version", "" + Build.VERSION.SDK_INT);
		// The dialog is created even for background logins so that both callbacks can dismiss it
		// without checking bgAction.
		final MPSWaitDialog dialog = new MPSWaitDialog(context, com.galnotec.phone.xmz.R.string.aq_wait_msg, true, new OnDialogCancelListener() {

			@Override
			public void onCancel() {
				action.cancelRequest();
			}
		});
		if (!bgAction) {
			dialog.show();
		}
		Listener<JSONObject> success = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObjResult) {
				dialog.dismiss();
				// In the background path the password passed in, not its encrypted form, is what
				// gets saved.
				if (!bgAction) {
					// The listener holder is chosen by package: the RYBBABY package uses its own
					// pager's static holder. If no listener is registered, the response is
					// dropped.
					if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
						OnLoginResponseListener loginListener = (OnLoginResponseListener) RYBBABY_MPSLoginPager.listeners.getListener();
						if (loginListener != null) {
							loginListener.onLoginSuccess(jsonObjResult);
						}
					} else {
						OnLoginResponseListener loginListener = (OnLoginResponseListener) MPSLoginPager.listeners.getListener();
						if (loginListener != null) {
							loginListener.onLoginSuccess(jsonObjResult);
						}
					}
				} else {
					// 保存数据到Preference
					saveUserInfoOnLoginSuccessed(jsonObjResult, username, password, AppConfig.getDomain());
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				dialog.dismiss();
				// Background failures are ignored: nothing is saved and no listener is told.
				if (!bgAction) {
					// A 401 goes to the token-expired handler instead of the pager's error
					// callback. Other errors, including a null error, reach onLoginError.
					if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
						GeneralTools.loginWhenTokenExpired(context);
					} else {
						if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
							OnLoginResponseListener loginListener = (OnLoginResponseListener) RYBBABY_MPSLoginPager.listeners.getListener();
							if (loginListener != null) {
								loginListener.onLoginError(error);
							}
						} else {
							OnLoginResponseListener loginListener = (OnLoginResponseListener) MPSLoginPager.listeners.getListener();
							if (loginListener != null) {
								loginListener.onLoginError(error);
							}
						}
					}
				}
			}
		};
		Log.v("sample", "login url:" + urlStr);
		// The request times out after 5 * 1000 = 5000 ms.
		action.getJSONObject4PostWithJsonParam(urlStr, params, 5 * 1000, false, success, error);
	}
	
	
	/**
	 * 华为登录 其中Reginfo是经过加密的MPS用户名，他返回给我们的华为的用户名。
	 */
	public static void doHuaWeiLogin(final Context context,
			final VolleyRequestHelper action, final String username,
			final String password, final boolean bgAction) {
		String urlStr = "http://huawei.mlpplus.example/api/v1/user/huawei/login/";
		Map<String, Object> params = new HashMap<String, Object>();
		// RegInfo comes from the one-argument buildECBPassword, which does not catch exceptions,
		// so a null username throws here.
		params.put("RegInfo", buildECBPassword(username));
		params.put("UserName", username);
		params.put("auth", "token");
		final MPSWaitDialog dialog = new MPSWaitDialog(context,
				com.galnotec.phone.xmz.R.string.aq_wait_msg, true, new OnDialogCancelListener() {
					@Override
					public void onCancel() {
						action.cancelRequest();
					}
				});
		if (!bgAction) {
			dialog.show();
		}
		Listener<JSONObject> success = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				dialog.dismiss();
				if (!bgAction) {
					// Unlike doLogin, this always uses the MPSLoginPager holder whatever the
					// package is.
					OnLoginResponseListener loginListener = (OnLoginResponseListener) MPSLoginPager.listeners
							.getListener();
					if (loginListener != null) {
						// The profile is nested under "detail". optJSONObject yields null if it is
						// missing, so the listener may get null, and the background save then
						// writes nothing.
						JSONObject jsonObjResult = json.optJSONObject("detail");
						loginListener.onLoginSuccess(jsonObjResult);
					}
				} else {
					// 保存数据到Preference
					JSONObject jsonObjResult = json.optJSONObject("detail");
					saveUserInfoOnLoginSuccessed(jsonObjResult, username,
							password, AppConfig.getDomain());
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				if (!bgAction) {
					if (error != null && error.networkResponse != null
							&& error.networkResponse.statusCode == 401) {
						GeneralTools.loginWhenTokenExpired(context);
					} else {
						OnLoginResponseListener loginListener = (OnLoginResponseListener) MPSLoginPager.listeners
								.getListener();
						if (loginListener != null) {
							loginListener.onLoginError(error);
						}
					}
				}
			}
		};
		Trace.e("login", "login url ---- " + urlStr);
		action.getJSONObject4PostWithJsonParam(urlStr, params, 5 * 1000,
				false, success, error);
	}
	
	/**
	 * Any exception yields null instead of propagating. Because the key is the username plus a
	 * fixed suffix, the same password encrypts differently for each user.
	 */
	private static String buildECBPassword(String username, String psd) {
		String psdECB = null;
		try {
			String keyString = username + "KEY_SALT_PLACEHOLDER";
			BlowfishECB crypt = new BlowfishECB(keyString);
			psdECB = crypt.encrypt(psd);
		} catch (Exception e) {
		}
		return psdECB;
	}

	/**
	 * 登录成功后保存数据到Preferences
	 * 
	 * @param json
	 * @param username
	 * @param password
	 * @param domain
	 */
	public static void saveUserInfoOnLoginSuccessed(JSONObject json, String username, String password, String domain) {
		// A null json writes nothing, so earlier stored values stay.
		if (json != null) {
			try {
				Preferences.putString("username", username);
				Preferences.putString("password", password);
				Preferences.putString("domain", domain);
				// Unlike the fields below, company_id skips the "null" check, so a JSON null is
				// stored as the text "null".
				Preferences.putString("company_id", json.optString("company_id"));
				String companyName = json.optString("company_name");
				// optString turns a JSON null into the text "null", so both that and an empty
				// value are stored as "".
				if (GeneralTools.isEmpty(companyName) || "null".equals(companyName)) {
					companyName = "";
				}
				Preferences.putString("company_name", companyName);
				String token = json.optString("token");
				if (GeneralTools.isEmpty(token) || "null".equals(token)) {
					token = "";
				}
				Preferences.putString("token", token);
				String u_id = json.optString("u_id");
				if (GeneralTools.isEmpty(u_id) || "null".equals(u_id)) {
					u_id = "";
				}
				Preferences.putString("u_id", u_id);
				String ue_id = json.optString("ue_id");
				if (GeneralTools.isEmpty(ue_id) || "null".equals(ue_id)) {
					ue_id = "";
				}
				Preferences.putString("ue_id", ue_id);
				String accountname = json.optString("account_name");
				if (GeneralTools.isEmpty(accountname) || "null".equals(accountname)) {
					accountname = "";
				}
				Preferences.putString("account_name", accountname);
				String nickname = json.optString("nick_name");
				if (GeneralTools.isEmpty(nickname) || "null".equals(nickname)) {
					nickname = "";
				}
				Preferences.putString("nick_name", nickname);
				String realname = json.optString("real_name");
				if (GeneralTools.isEmpty(realname) || "null".equals(realname)) {
					realname = "";
				}
				Preferences.putString("real_name", realname);
				String icon = json.optString("icon");
				if (GeneralTools.isEmpty(icon) || "null".equals(icon)) {
					icon = "";
				}
				Preferences.putString("icon", icon);
				String phone = json.optString("phone");
				if (GeneralTools.isEmpty(phone) || "null".equals(phone)) {
					phone = "";
				}
				Preferences.putString("phone", phone);
				String email = json.optString("email");
				if (GeneralTools.isEmpty(email) || "null".equals(email)) {
					email = "";
				}
				Preferences.putString("email", email);
				String province = json.optString("province");
				if (GeneralTools.isEmpty(province) || "null".equals(province)) {
					province = "";
				}
				Preferences.putString("province", province);
				JSONArray permissionArray = json.optJSONArray("learner_permissions");
				if (permissionArray != null) {
					String permission;
					// The first "mobiletask" entry stores true and stops the loop, and each
					// earlier non-match stores false; ["a","mobiletask"] writes false and then
					// true. An empty array writes nothing, leaving the previous can_plan value.
					for (int i = 0; i < permissionArray.length(); i++) {
						permission = permissionArray.optString(i);
						if ("mobiletask".equals(permission)) {
							Preferences.putBoolean("can_plan", true);
							break;
						} else {
							Preferences.putBoolean("can_plan", false);
						}
					}
				} else {
					Preferences.putBoolean("can_plan", false);
				}
				String city = json.optString("city");
				if (GeneralTools.isEmpty(city) || "null".equals(city)) {
					city = "";
				}
				Preferences.putString("city", city);
				String gender = json.optString("gender");
				if (GeneralTools.isEmpty(gender) || "null".equals(gender)) {
					gender = "";
				}
				Preferences.putString("gender", gender);
				String role = json.optString("role");
				if (GeneralTools.isEmpty(role) || "null".equals(role)) {
					role = "";
				}
				Preferences.putString("role", role);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 在注销成功之后清除保存的用户信息
	 */
	public static void clearUserInfoOnLogoutSuccessed() {
		try {
			// All removals are applied together by a single commit. username and can_plan are not
			// removed, so they survive logout.
			Preferences.getEditor().remove("password")
					.remove("domain").remove("company_id")
					.remove("company_name").remove("token")
					.remove("u_id").remove("ue_id")
					.remove("account_name").remove("nick_name")
					.remove("real_name").remove("icon")
					.remove("phone").remove("email")
					.remove("province").remove("city")
					.remove("gender").remove("role").commit();
			// This flag is written separately after the commit and is not reached if the removal
			// throws.
			Preferences.putBoolean("is_first_login", true);
		} catch (Exception e) {
		}
	}

	public static String buildECBPassword(String userName) {
		// Base64.DEFAULT ends its output with a newline, which trim strips: "abc" encodes to
		// "YWJj". The same trimmed text is used both to build the key and as the plaintext.
		String encodeStr = Base64.encodeToString(userName.getBytes(), Base64.DEFAULT);
		String keyString = encodeStr.trim() + "KEY_SALT_PLACEHOLDER";
		String psdECB = encodeStr.trim();
		BlowfishECB crypt = new BlowfishECB(keyString.trim());
		psdECB = crypt.encrypt(psdECB);
		Trace.e("login", "the last psdecb built");
		return psdECB;
	}
}
