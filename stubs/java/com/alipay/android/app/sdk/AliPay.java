/*
 * Stand-in for the old Alipay mobile payment SDK's AliPay class. The real payment service is not
 * rebuilt here: pay answers unpaid (user cancelled) unless a test has called setPaid(true).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	// Only a test sets this; the app never does.
	private static volatile boolean sPaid = false;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * Answers at once; the SDK's pay blocks during payment.
	 */
	public String pay(String orderInfo) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
