/*
 * Keeps at most one ProgressDialog in a static field. Showing a new one first dismisses the old
 * one, and closing again when none is shown does nothing.
 */
package com.almevex.client.util;

import android.app.ProgressDialog;
import android.content.Context;

/*
 * 请求进度框，同一时间只显示一个
 */
public class TYProgress {

	private static ProgressDialog progress;

	public static void showProgress(Context context, String message) {
		closeProgress();
		// Indeterminate and not cancelable, so only closeProgress removes it.
		progress = ProgressDialog.show(context, null, message, true, false);
	}

	public static void closeProgress() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				// the screen that showed it is already gone
			}
			progress = null;
		}
	}
}
