/*
 * Wraps a few framework calls: version lookup through PackageManager with fallbacks, opening the
 * dialler, and posting a notification that opens a given screen. Notifications use
 * TYConfig.NOTIFICATION_CODE as both request code and id, so each new one replaces the previous
 * one.
 */
package com.almevex.client.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.almevex.client.R;
import com.almevex.client.config.TYConfig;

/*
 * 版本、拨号及通知
 */
public class CommonUtils {

	/**
	 * Any lookup failure yields null, which the two getters turn into 0 and "".
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getCurrentVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getCurrentVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	// 打开拨号界面
	public static void call(Context context, String phone) {
		// ACTION_DIAL only fills in the number; the user still has to place the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	// 通知栏消息，点击打开cls并带上extras
	public static void messageNotification(Context context, String text, Class cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Needed because context may be a Service or the application, which cannot start an
		// activity outside a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fixed request code together with FLAG_UPDATE_CURRENT reuses one PendingIntent and
		// overwrites its extras with the latest ones.
		PendingIntent pending = PendingIntent.getActivity(context, TYConfig.NOTIFICATION_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// setAutoCancel removes the notification once tapped; text is used for both the ticker and
		// the body.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_logo)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setContentIntent(pending);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(TYConfig.NOTIFICATION_CODE, builder.build());
	}
}
