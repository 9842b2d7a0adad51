/*
 * Stand-in for the Weibo SDK's WeiboAuth (app key, redirect url and scope of a Weibo sign-in).
 * The real Weibo service is not rebuilt here.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	/**
	 * Ignores its arguments; the SDK keeps them.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
