/*
 * Formats a millisecond timestamp as yyyy-MM-dd HH:mm in the default time zone, with a new
 * SimpleDateFormat per call because that class is not thread-safe.
 */
package com.almevex.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 日期格式化
 */
public class DateUtil {

	public static String dateToString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
