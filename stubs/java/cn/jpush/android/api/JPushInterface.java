/*
 * Stand-in for the JPush SDK's JPushInterface. There is no push service here, so these do
 * nothing; the real service is not rebuilt.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
