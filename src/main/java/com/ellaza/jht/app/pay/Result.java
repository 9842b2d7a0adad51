/*
 * Pulls key={value} fields out of a raw payment result string and maps the status code to a
 * message for the user. parseResult must run before the two public fields are read, because they
 * stay null until then.
 */
package com.ellaza.jht.app.pay;

/**
 * 解析支付宝返回的结果，格式为 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private String mRaw;

	// 支付状态码，"9000"表示支付成功
	public String resultCode;
	// 给用户看的结果说明
	public String resultStatus;

	public Result(String raw) {
		mRaw = raw;
	}

	public void parseResult() {
		resultCode = getValue("resultStatus");
		String memo = getValue("memo");
		if ("9000".equals(resultCode)) {
			resultStatus = "支付成功";
		} else if ("8000".equals(resultCode)) {
			resultStatus = "正在处理中";
		} else if ("4000".equals(resultCode)) {
			resultStatus = "支付失败";
		} else if ("6001".equals(resultCode)) {
			resultStatus = "用户取消支付";
		} else if ("6002".equals(resultCode)) {
			resultStatus = "网络连接出错";
		} else if (memo != null && memo.length() > 0) {
			resultStatus = memo;
		} else {
			resultStatus = "支付失败";
		}
	}

	// 取 key={value} 中的value，没有时返回null
	private String getValue(String key) {
		if (mRaw == null) {
			return null;
		}
		String prefix = key + "={";
		int start = mRaw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// For "resultStatus={9000};memo={}" start is 14 and end is 18, giving "9000"; a last field
		// with no "};" after it ends at the final '}'.
		int end = mRaw.indexOf("};", start);
		if (end < 0) {
			end = mRaw.lastIndexOf('}');
		}
		if (end < start) {
			return null;
		}
		return mRaw.substring(start, end);
	}
}
