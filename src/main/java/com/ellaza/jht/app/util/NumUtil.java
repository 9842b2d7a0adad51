package com.ellaza.jht.app.util;

import java.math.BigDecimal;

/**
 * <p/>
 * 作用描述
 * <p/>
 */
public class NumUtil {

	/**
	 * float处理
	 * @param ft
	 * @param digit 精确到小数点后位数
	 * @return
	 */
	public static float getFloat(float ft, int digit) {
		int roundingMode = BigDecimal.ROUND_HALF_UP;// 表示四舍五入，可以选择其他舍值方式，例如去尾，等等.
		// Rounds the float's shortest decimal form, not its exact binary value.
		BigDecimal bd = new BigDecimal(Float.toString(ft));
		bd = bd.setScale(digit, roundingMode);
		ft = bd.floatValue();
		return ft;
	}

	/**
	 * float处理, 精确到小数点后两位
	 * 
	 * @param ft
	 * @return
	 */
	public static float getFloat(float ft) {
		return getFloat(ft, 2);
	}

}
