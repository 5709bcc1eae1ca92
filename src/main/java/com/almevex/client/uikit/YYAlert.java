/*
 * Builds and shows stock AlertDialogs. The shorter showAlert overloads pass through to the
 * seven-argument form with 确定 and 取消 as default labels. showShared shows a list of share targets
 * and reports the chosen row to an OnAlertSelectId listener.
 */
package com.almevex.client.uikit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/*
 * 提示框及分享选择框
 */
public class YYAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Has only a confirm button with a null listener, so tapping it just dismisses the dialog.
	 */
	public static void showAlert(Context context, String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static void showAlert(Context context, String message, String title,
			DialogInterface.OnClickListener positive) {
		// The cancel button gets a null listener, so it only dismisses.
		showAlert(context, message, title, "确定", "取消", positive, null);
	}

	public static void showAlert(Context context, String message, String title, String positiveText,
			String negativeText, DialogInterface.OnClickListener positive) {
		showAlert(context, message, title, positiveText, negativeText, positive, null);
	}

	public static void showAlert(Context context, String message, String title, String positiveText,
			String negativeText, DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative) {
		// A null listener on either button means tapping it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positive)
				.setNegativeButton(negativeText, negative).show();
	}

	// 分享渠道，顺序为QQ、微信、朋友圈、短信
	public static void showShared(Context context, final OnAlertSelectId listener) {
		// The index passed to listener.onClick is the position in this array, e.g. 1 for 微信.
		// Tapping cancel never calls the listener.
		String[] items = new String[] { "QQ", "微信", "朋友圈", "短信" };
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's position. listener is used without a null
						// check, so a null listener throws on the tap.
						listener.onClick(which);
					}
				}).setNegativeButton("取消", null).show();
	}
}
