/*
 * Static helpers for string checks, network state, click debouncing, JSON parsing, toasts, and
 * display formatting of dates, timers and file sizes. They also cover letter avatars and sending
 * the user back to log in when the token expires. The methods stand alone, except that
 * showDefaultHeader relies on isAnyEmpty, formatDate on isEmpty, and loginWhenTokenExpired clears
 * the token stored through Preferences.
 */
package com.ralrano.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrano.engine.MPSApplication;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具方法
 */
public class GeneralTools {

	/** 默认头像的底色, 按名字选取 */
	private static final int[] HEADER_COLORS = { 0xff4a90d9, 0xff50b87c, 0xffe0823d, 0xffb561c8, 0xffd9534f };

	/**
	 * Shared by every caller of isFastDoubleClick, so a click on one view counts against a recent
	 * click on another.
	 */
	private static long sLastClickTime;

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 任一字符串为空(或只有空白)即返回 true
	 */
	public static boolean isAnyEmpty(String... strs) {
		// With no arguments the loop does not run and the result is false.
		for (String str : strs) {
			if (str == null || str.trim().length() == 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) MPSApplication.instance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Uses the application instance, so no Context is needed; both a missing service and no
		// active network give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 500 毫秒内的第二次点击算作连击
	 */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		boolean fast = now - sLastClickTime < 500;
		// Updated on every call, so clicks 400 ms apart keep counting as fast however long the
		// series runs.
		sLastClickTime = now;
		return fast;
	}

	public static <T> T convertJsonToObject(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId, int gravity) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * 服务器时间 (如 2015-03-01T10:20:30) 显示为 2015-03-01 10:20; 无法解析时原样返回
	 */
	public static String formatDate(String time) {
		if (isEmpty(time)) {
			return "";
		}
		// DateFormat.parse reads only the leading text the pattern needs, so "2015-03-01T10:20:30"
		// gives 10:20 and the seconds are dropped.
		String value = time.replace('T', ' ');
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(in.parse(value));
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * 倒计时显示: 不足一小时为 mm:ss, 否则 HH:mm:ss
	 */
	public static String formatTimerCount(int seconds) {
		// Example: 3725 seconds gives hour 1, minute 2, second 5, shown as "01:02:05"; 125 seconds
		// gives "02:05".
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minute, second);
	}

	public static String getFormatFileSize(long size) {
		// "#.##" keeps at most two decimals and drops trailing zeros: 1536 gives "1.5KB", 2048
		// gives "2KB".
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 没有头像时用名字的首字作默认头像; colorful 为 true 时按名字取底色, 否则用第一种颜色
	 */
	public static void showDefaultHeader(TextView header, String name, boolean colorful) {
		String text = isAnyEmpty(name) ? "#" : name.trim();
		header.setText(text.substring(0, 1).toUpperCase(Locale.CHINA));
		header.setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		// Masking the sign bit keeps the hash non-negative, so the index lies in 0..4 and the same
		// name always gets the same colour.
		int index = colorful ? (text.hashCode() & 0x7fffffff) % HEADER_COLORS.length : 0;
		bg.setColor(HEADER_COLORS[index]);
		header.setBackgroundDrawable(bg);
	}

	/**
	 * token 失效(服务器返回 401): 清除 token, 回到应用的启动页重新登录
	 */
	public static void loginWhenTokenExpired(Context context) {
		// The removal is committed at once, so requests built after this no longer find the old
		// token.
		Preferences.getEditor().remove("token").commit();
		Preferences.putBoolean("is_first_login", true);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			// NEW_TASK lets a non-Activity context start the page, and CLEAR_TASK drops the
			// existing back stack so the launch page is the only one left; with no launch intent
			// only the stored values change.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
}
