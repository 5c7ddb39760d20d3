/*
 * Picks one process-wide device identifier and its type. It tries the slot-1 IMEI first, then the
 * build serial on devices whose manufacturer or model contains "lenovo", then the WiFi MAC
 * address. initIdentity must run first, because it stores the Context that the MAC lookup and the
 * receiver registration rely on. A MAC saved in the SUS_SETTINGS preferences wins over the current
 * one; when neither exists, a WifiStateReceiver is registered until unregisterWifiReceiver removes
 * it. Until an identity is set, callers get the default id with type "mac".
 */
package com.lenovo.lps.sus.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * This class is used to identify a device:
 * <ol>
 * <li>Get the DeviceType&Id as below(priority): IMEI->SN (Lenovo devices
 * only)->MAC</li>
 * <li>If no MAC address is available yet, a receiver waits for WiFi state
 * changes</li>
 * <li>The MAC address is stored in the SUS_SETTINGS preferences</li>
 * </ol>
 * 
 */
public final class DeviceIdentity {

    /**
     * Preference key holding the MAC without colons and in upper case, so a later run reuses the
     * same id without asking WifiManager.
     */
    private final static String MAC_PREF_KEY = "SUS_MAC";
    /**
     * Default values returned by the getters until setIdentity replaces them.
     */
    private static String deviceId = "000000000000";
    private static String deviceType = "mac";
    private static boolean loaded = false;
    /**
     * Set by initIdentity; loadMacAddress dereferences it directly, so it must not be called
     * before initIdentity.
     */
    private static Context context;
    /**
     * Non-null only while a receiver is registered, which keeps registerWifiReceiver from
     * registering a second one.
     */
    private static BroadcastReceiver wifiReceiver;

    private DeviceIdentity() {

    }

    /*
     * unregisters the WiFi state receiver, if one is registered
     */
    public static void unregisterWifiReceiver() {
        if (context != null && wifiReceiver != null) {
            try {
                context.unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                Logger.warn("SUS", e.getMessage());
            }
            // Cleared even if unregistering threw, so a later registerWifiReceiver can register
            // again.
            wifiReceiver = null;
        }
    }

    /*
     * get identity from imei -> sn -> mac in these order when context inited
     */
    public static void initIdentity(Context context) {
        DeviceIdentity.context = context;
        String id = PhoneInfo.getDeviceIdBySlot(context, 1);
        // Rejects a missing or empty IMEI and the literal "00000000"; only then does the serial or
        // MAC path run.
        if (id != null && id.length() > 0 && !"00000000".equals(id)) {
            setIdentity(id.toUpperCase(), "imei");
        } else if (isLenovoDevice()) {
            String serialNumber = getSerial();
            Logger.info("SUS", "SN: " + serialNumber);
            // A null serial (SDK below 9), an empty one or "unknown" in any case falls through to
            // the MAC path.
            if (serialNumber != null && serialNumber.length() > 0
                    && !serialNumber.equalsIgnoreCase("unknown")) {
                setIdentity(serialNumber.toUpperCase(), "sn");
            } else {
                registerWifiReceiver();
            }
        } else {
            registerWifiReceiver();
        }
    }

    /*
     * contain three identities' type: IMEI,SN,MAC
     */
    private static void setIdentity(String id, String type) {
        deviceId = id;
        deviceType = type;
        Logger.info("SUS", "DeviceType&Id is Set to: "
                + getDeviceType() + getDeviceId());
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    private static void registerWifiReceiver() {
        IntentFilter i = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // loadMacAddress runs first; the receiver is registered only when it found no MAC, the
        // context is set and no receiver exists yet.
        if (!loadMacAddress() && context != null && wifiReceiver == null) {
            wifiReceiver = new WifiStateReceiver();
            context.registerReceiver(wifiReceiver, i);
        }
    }

    static boolean loadMacAddress() {
        SharedPreferences settings = context.getSharedPreferences(
                "SUS_SETTINGS", 0);
        // A saved MAC takes priority over the adapter's current address.
        if (settings.contains(MAC_PREF_KEY)) {
            setIdentity(settings.getString(MAC_PREF_KEY, deviceId), "mac");
            return true;
        } else {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wifiManager.getConnectionInfo();
            String macAdress = wifi.getMacAddress();
            if (macAdress != null) {
                Logger.info("SUS", "MAC: " + macAdress);
                // Normalises before storing, e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF";
                // commit writes synchronously so the reread below sees the value.
                settings.edit()
                        .putString(MAC_PREF_KEY,
                                macAdress.replace(":", "").toUpperCase())
                        .commit();
                setIdentity(settings.getString(MAC_PREF_KEY, deviceId), "mac");
                return true;
            } else {
                return false;
            }
        }
    }

    private static String getSerial() {
        // Build.SERIAL exists from API level 9, so older platforms report no serial.
        return (Build.VERSION.SDK_INT >= 9) ? Build.SERIAL : null;
    }

    private static boolean isLenovoDevice() {
        // Compared in lower case, so "LENOVO" or "Lenovo" in either field matches.
        if (Build.MANUFACTURER.toLowerCase().contains("lenovo")) {
            return true;
        }
        if (Build.MODEL.toLowerCase().contains("lenovo")) {
            return true;
        }
        return false;
    }

}
