// Stand-in for the push SDK's JPushInterface: a local push service that keeps the registration id
// and the alias; messages reach the app as the SDK's broadcasts (see PushStandIn).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

	/**
	 * These action strings are not the SDK's own, whose actions sit under cn.jpush.android.intent
	 * (such as cn.jpush.android.intent.REGISTRATION), so a receiver filtering on the SDK's actions
	 * does not match them.
	 */
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.ACTION_REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.ACTION_NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.ACTION_NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.api.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.api.EXTRA_REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.api.EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.api.EXTRA_NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.api.EXTRA_ALERT";

	private static final String TAG = "JPushInterface";
	private static final String PREF_NAME = "push_standin.pref";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private static Context sContext;
	private static boolean sDebug;
	private static String sRegistrationId;
	private static String sAlias;

	/**
	 * 注册推送服务; 第一次注册时生成registration id并以ACTION_REGISTRATION_ID广播给应用
	 */
	public static synchronized void init(Context context) {
		sContext = context.getApplicationContext();
		SharedPreferences pref = sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		sRegistrationId = pref.getString(KEY_REGISTRATION_ID, null);
		if (sRegistrationId == null) {
			// The registration id is a random UUID made and kept on the device, whereas the SDK
			// gets it from its push server after registering.
			sRegistrationId = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString(KEY_REGISTRATION_ID, sRegistrationId).commit();
			Intent intent = new Intent(ACTION_REGISTRATION_ID);
			intent.putExtra(EXTRA_REGISTRATION_ID, sRegistrationId);
			send(sContext, intent);
		}
		log("init, registration id: " + sRegistrationId);
	}

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	/**
	 * 设置别名, 结果在主线程回调; 未init时返回失败状态
	 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		final int status;
		synchronized (JPushInterface.class) {
			if (sContext == null) {
				status = 1;
			} else {
				sAlias = alias;
				status = 0;
			}
		}
		log("setAlias " + alias + ", status " + status);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// 只设置别名, 没有标签
					callback.gotResult(status, alias, null);
				}
			});
		}
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	static synchronized boolean isInited() {
		return sContext != null;
	}

	static synchronized String getAlias() {
		return sAlias;
	}

	/**
	 * 推送服务的广播只发给本应用
	 */
	static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	static void log(String msg) {
		if (sDebug) {
			Log.d(TAG, msg);
		}
	}
}
