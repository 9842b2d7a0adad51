/*
 * Sets up the whole process before any screen runs. It publishes the Application through instance,
 * reloads uid from shared preferences and initialises the ImageLoader singleton, which has to
 * happen before any displayImage call.
 */
package com.ellaza.jht.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApp extends Application {

	public static MyApp instance;

	// 登录用户id，null表示未登录
	public static String uid;

	public static String acode = "1";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 进程重启后恢复登录状态
		uid = SharedPreferencesUtil.read(this, "UID");
		// Memory and disk caching are switched on per request by the DisplayImageOptions.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * The manifest's versionCode, an integer, so it compares equal to the server's "ver".
	 */
	public float getVersionCode() throws PackageManager.NameNotFoundException {
		// The int versionCode is widened to float on return, so 12 becomes 12.0.
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	}
}
