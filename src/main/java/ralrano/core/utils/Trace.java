/*
 * Sends info, debug and error messages to android.util.Log. The one-argument forms use the tag
 * "Trace", and String.valueOf turns a null message into "null" before it is logged.
 */
package ralrano.core.utils;

import android.util.Log;

/**
 * 日志输出工具, 统一经过 android.util.Log
 */
public class Trace {

	private static final String TAG = "Trace";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
