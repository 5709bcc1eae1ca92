/*
 * Forwards every push broadcast, with its extras intact, to MsgIntentService by retargeting the
 * same intent.
 */
package com.almevex.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//推送消息接收广播
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, MsgIntentService.class);
		context.startService(intent);
	}

}
