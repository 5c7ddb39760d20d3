// Stand-in for the update SDK's Logger: its log, with info lines only in debug mode.
package com.lenovo.lps.sus.device;

import android.util.Log;

public class Logger {

	private static boolean sDebug = false;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void info(String tag, String msg) {
		if (sDebug) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
