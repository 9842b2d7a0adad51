/*
 * Stand-in for the Weibo SDK's single sign-on handler. The real Weibo service is not rebuilt
 * here: authorize always answers onCancel().
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onCancel();
	}

	/**
	 * Empty; the SDK's version passes the Weibo app's result on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
