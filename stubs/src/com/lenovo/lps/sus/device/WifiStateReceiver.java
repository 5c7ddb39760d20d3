// Stand-in for the update SDK's WifiStateReceiver: once Wi-Fi is on, reads the MAC address as the
// device identity and stops listening.
package com.lenovo.lps.sus.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		if (state == WifiManager.WIFI_STATE_ENABLED && DeviceIdentity.loadMacAddress()) {
			DeviceIdentity.unregisterWifiReceiver();
		}
	}
}
