/*
 * Static access to two private SharedPreferences files through the application instance. One file
 * holds general values such as the token and login flag; the other holds plan task state. Each put
 * writes with commit, which saves synchronously before returning.
 */
package com.ralrano.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrano.engine.MPSApplication;

/**
 * 应用的默认配置存储 (用户信息, token, 设置项), 基于 SharedPreferences
 */
public class Preferences {

	private static final String PREF_NAME = "mps_preferences";
	private static final String PLAN_PREF_NAME = "mps_plan_preferences";

	/**
	 * Fetched on each call; the platform hands back the same instance for the same file name.
	 */
	private static SharedPreferences get() {
		return MPSApplication.instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return get().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		get().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return get().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		get().edit().putBoolean(key, value).commit();
	}

	/**
	 * Changes made through this editor are saved only when the caller calls commit or apply.
	 */
	public static SharedPreferences.Editor getEditor() {
		return get().edit();
	}

	/**
	 * 计划任务的完成状态另存一份, 退出登录时不被清除
	 */
	public static SharedPreferences getPlanPreferences() {
		return MPSApplication.instance().getSharedPreferences(PLAN_PREF_NAME, Context.MODE_PRIVATE);
	}
}
