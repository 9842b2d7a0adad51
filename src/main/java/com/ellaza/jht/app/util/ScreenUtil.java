/*
 * Reads screen size and density from the context's display metrics; every result is in pixels.
 */
package com.ellaza.jht.app.util;

import android.content.Context;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtil {

	// 屏幕宽度(px)
	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	// 屏幕高度(px)
	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	// dp转px，四舍五入
	public static int getPixel(Context ctx, int dp) {
		// At density 1.5, 6 dp gives 9 px; at 2.75, 3 dp gives 8.25, which rounds to 8.
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}
}
