// Stand-in for the update SDK's PhoneInfo: the phone's IMEI by SIM slot, where the app may read it.
package com.lenovo.lps.sus.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneInfo {

	/**
	 * @param slot 卡槽, 从1开始
	 * @return IMEI; 无权限或没有时为null
	 */
	public static String getDeviceIdBySlot(Context context, int slot) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return null;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return tm.getImei(slot - 1);
			}
			return tm.getDeviceId();
		} catch (Exception e) {
			Logger.info("SUS", "no device id: " + e);
			return null;
		}
	}
}
