/*
 * Builds an order string of key="value" pairs joined by '&', appending the fixed service and
 * charset fields after the caller's values.
 */
package com.ellaza.jht.app.pay;

import java.util.Locale;

/**
 * 生成支付宝(移动快捷支付)的订单信息。
 * The project holds no merchant signing key, so the order string is sent unsigned.
 */
public class ZfbPayUtil {

	public static String getOrderInfo(String partner, String notifyUrl, float totalFee,
			String outTradeNo, String subject, String body, String showUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(partner).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		// 没有商品描述时用商品名称
		sb.append("&body=\"").append(body != null ? body : subject).append("\"");
		// Locale.US keeps '.' as the decimal separator on every device, so 12.5f becomes "12.50".
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", totalFee)).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&_input_charset=\"utf-8\"");
		// When showUrl is null, show_url is left out entirely rather than sent empty.
		if (showUrl != null) {
			sb.append("&show_url=\"").append(showUrl).append("\"");
		}
		return sb.toString();
	}
}
