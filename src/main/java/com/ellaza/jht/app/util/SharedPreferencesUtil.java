/*
 * Typed wrappers over one app-private preferences file. Each write opens an editor and commits at
 * once, so every call is a separate synchronous write and the value is stored before the method
 * returns.
 */
package com.ellaza.jht.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellaza.jht.app.MyApp;

/**
 * 本地保存的用户信息和设置，全部放在同一个私有文件中
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "jht_prefs";

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// 没有保存时返回null
	public static String read(Context ctx, String key) {
		return getPrefs(ctx).getString(key, null);
	}

	public static void write(Context ctx, String key, String value) {
		getPrefs(ctx).edit().putString(key, value).commit();
	}

	/**
	 * def comes back when the key is absent; readLong works the same way.
	 */
	public static int readInt(Context ctx, String key, int def) {
		return getPrefs(ctx).getInt(key, def);
	}

	public static void writeInt(Context ctx, String key, int value) {
		getPrefs(ctx).edit().putInt(key, value).commit();
	}

	public static void writeBoolean(Context ctx, String key, boolean value) {
		getPrefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static long readLong(Context ctx, String key, long def) {
		return getPrefs(ctx).getLong(key, def);
	}

	public static void writeLong(Context ctx, String key, long value) {
		getPrefs(ctx).edit().putLong(key, value).commit();
	}

	// 退出登录：清除用户信息
	public static void clearUserInfo(Context ctx) {
		// Removes all six login keys in one commit and then clears MyApp.uid, so the in-memory
		// login state matches the file.
		getPrefs(ctx).edit().remove("UID").remove("UN").remove("PWD")
				.remove("TEL").remove("UNM").remove("LOGIN_TYPE").commit();
		MyApp.uid = null;
	}
}
