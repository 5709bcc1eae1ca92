/*
 * Wraps android.util.Log so all output is switched by one flag; String.valueOf prints a null
 * message as "null".
 */
package com.almevex.client.util;

import android.util.Log;

import com.almevex.client.config.TYConfig;

/*
 * 日志输出，只在TYConfig.IS_PRINT_LOG打开时打印
 */
public class Logger {

	public static void e(String tag, String msg) {
		if (TYConfig.IS_PRINT_LOG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (TYConfig.IS_PRINT_LOG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
