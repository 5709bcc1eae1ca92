package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/*
 * Stand-in for the Getui push SDK's PushManager (a push server that commands devices; no registry
 * serves it). initialize() registers this install: it keeps one client id for it and hands it to
 * the app as the SDK does, a broadcast with action "com.igexin.sdk.action.<PUSH_APPID meta-data>"
 * and the extras action=10002, clientid. Payload messages (action 10001, extra payload) come from
 * the push server, which has no stand-in: a run sends that broadcast itself.
 */
public class PushManager {

	public static final String ACTION_PREFIX = "com.igexin.sdk.action.";

	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			// Unlike the Getui SDK, whose push service issues the client id after registering,
			// this stub makes one locally and broadcasts it at once from initialize.
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent(ACTION_PREFIX + appId(context));
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	private static String appId(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null ? "" : meta.getString("PUSH_APPID", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
