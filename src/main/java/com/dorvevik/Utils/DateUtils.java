/*
 * Date helpers: parsing a string by pattern, making a compact timestamp of the current time, and
 * turning a millisecond duration into a Chinese "remaining time" text.
 */
package com.dorvevik.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final long MILLIS_SECOND = 1000;
	private static final long MILLIS_MINUTE = 60 * MILLIS_SECOND;
	private static final long MILLIS_HOUR = 60 * MILLIS_MINUTE;
	private static final long MILLIS_DAY = 24 * MILLIS_HOUR;
	private static final long MILLIS_31_DAYS = 31 * MILLIS_DAY;
	private static final long MILLIS_372_DAYS = 372 * MILLIS_DAY;

	/**
	 * 根据给定的模式字符串将日期字符串转换为日期对象
	 *
	 * @param dateString
	 *            给定的日期字符串
	 * @param pattern
	 *            日期模式
	 * @return 日期对象
	 */
	public static Date parseDate(String dateString, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date = null;
		try {
			// On a ParseException the trace is printed and null is returned.
			date = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Always 14 characters long (yyyyMMddHHmmss), which is the length TimeCodeGenerator walks.
	 */
	public static String currentTimestamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(new Date());
	}

	/**
	 * Takes whole days, hours, minutes and seconds in turn and appends only the nonzero units.
	 * Example: 90061000 gives "剩余1天1时1分1秒", and 3601000 gives "剩余1时1秒". Input below 1000,
	 * including negative input, yields just "剩余".
	 */
	public static String formatRemainingTime(long millis) {
		StringBuffer output = new StringBuffer();
		output.append("剩余");
		if (millis >= MILLIS_DAY) {
			output.append(millis / MILLIS_DAY + "天");
			millis = millis - (millis / MILLIS_DAY) * MILLIS_DAY;
		}

		if (millis >= MILLIS_HOUR) {
			output.append(millis / MILLIS_HOUR + "时");
			millis = millis - (millis / MILLIS_HOUR) * MILLIS_HOUR;
		}

		if (millis >= MILLIS_MINUTE) {
			output.append(millis / MILLIS_MINUTE + "分");
			millis = millis - (millis / MILLIS_MINUTE) * MILLIS_MINUTE;
		}

		if (millis >= MILLIS_SECOND) {
			output.append(millis / MILLIS_SECOND + "秒");
			millis = millis - (millis / MILLIS_SECOND) * MILLIS_SECOND;
		}

		return output.toString();
	}

}
