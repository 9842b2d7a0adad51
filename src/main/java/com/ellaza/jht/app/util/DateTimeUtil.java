package com.ellaza.jht.app.util;

import android.text.format.DateFormat;

import java.util.Date;

/**
 * <p/>
 * 作用描述 时间日期相关
 * <p/>
 */
public class DateTimeUtil {

	/**
	 * 获取当前系统的时间 格式 1970-01-01 00:00:00
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		// Uses android.text.format.DateFormat, not SimpleDateFormat, so pattern letters follow the
		// Android rules.
		return DateFormat.format("yyyy-MM-dd kk:mm:ss",
				new Date(System.currentTimeMillis())).toString();
	}

	/**
	 * 
	 * @param formatStr
	 *            时间格式化例如 yyyy-MM-dd kk:mm:ss yyyy.MM.dd
	 * @return 当前的时间
	 */
	public static String getCurrentTime(String formatStr) {
		// A null pattern falls back to the same pattern as the no-argument overload.
		if (formatStr == null) {
			formatStr = "yyyy-MM-dd kk:mm:ss";
		}
		return DateFormat.format(formatStr, new Date(System.currentTimeMillis()))
				.toString();
	}

	/**
	 * 获取系统当前的时间戳
	 * 
	 * @return
	 */
	public static long getUnixTimeStamp() {
		// Whole seconds since the epoch; integer division truncates, so 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * @param date
	 * @return 对应的时间戳
	 */
	public static long getUnixTimeStamp(Date date) {
		return date.getTime() / 1000;
	}

	/**
	 * @param begin
	 *            某人的出生时间戳
	 * @return
	 */
	public static int getAge(long begin) {
		// begin is in seconds, so it is scaled to milliseconds here.
		Date beginDate = new Date(begin * 1000);
		Date endDate = new Date(System.currentTimeMillis());

		// Counts whole 365-day periods and truncates, so 3650 days gives 10.
		int age = (int) ((endDate.getTime() - beginDate.getTime())
				/ 24 / 60 / 60 / 1000 / 365);

		return age;
	}

	/**
	 * @param begin
	 *            某个时间戳
	 * @return 时间戳距离当前时间相差的秒数
	 */
	public static int getSecondToNow(long begin) {
		Date beginDate = new Date(begin * 1000);
		Date endDate = new Date(System.currentTimeMillis());
		// Positive when begin is in the past and negative when it is in the future.
		return (int) ((endDate.getTime() - beginDate.getTime()) / 1000);
	}

	/**
	 * @param mills
	 *            毫秒数
	 * @return 00:00:00 时间格式
	 */
	public static String getDuration(long mills) {
		// Under 60 s gives two fields ("00:SS"). Longer times give MM:SS after "00:", and
		// from 60 minutes on give HH:MM:SS, e.g. 3725000 ms gives "01:02:05".
		String s = "";
		long sec = mills / 1000;
		if (sec >= 60) {
			int min = (int) (sec / 60);
			if (min >= 60) {
				int hour = min / 60;
				s = get0Num(hour) + ":" + get0Num(min % 60) + ":" + get0Num((int) sec % 60);
			} else {
				s = "00:" + get0Num(min) + ":" + get0Num((int) sec % 60);
			}
		} else {
			s = "00:" + get0Num((int) sec);
		}
		return s;
	}

	/**
	 * @param n
	 *            参数n
	 * @return 如果n 小于10 返回 0n 否则返回数字字符串
	 */
	public static String get0Num(int n) {
		// Pads 0 to 9 to two digits. Larger values keep all their digits.
		return (n < 10) ? ("0" + n) : String.valueOf(n);
	}

}
