// Stand-in for the update SDK's NetworkState: whether the network is up, and whether mobile data
// is suspended (busy, e.g. during a call).
package com.lenovo.lps.sus.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkState {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static boolean isNetworkUp(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 移动数据被挂起(如通话中)时为忙; 未init时不忙
	 */
	public static boolean isNetworkBusy() {
		if (sContext == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getDataState() == TelephonyManager.DATA_SUSPENDED;
	}
}
