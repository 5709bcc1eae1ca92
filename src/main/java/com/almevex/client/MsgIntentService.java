/*
 * Handles push intents on the IntentService worker thread, switching on the int extra "action".
 * For action 10001, the byte payload is read as a "key,value" command. An "accept_order" command
 * posts a notification that opens MainActivity, and broadcasts ACTION_ORDER_RECEIVE; both carry
 * the same "order_id" extras. For action 10002, a push client id arrives. When logged in, the id
 * is posted to the server unless that same id was already posted. When logged out, it is only
 * stored. A successful post (ret_code 200) saves both the id and the posted flag.
 */
package com.almevex.client;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.almevex.client.service.Callback;
import com.almevex.client.service.assist.IAssistService;
import com.almevex.client.service.assist.impl.AssistService;
import com.almevex.client.ui.MainActivity;
import com.almevex.client.util.CommonUtils;
import com.almevex.client.util.Logger;

import org.json.JSONObject;

/*
 * 推送消息，及客户端id接收。
 */
@SuppressLint("NewApi")
public class MsgIntentService extends IntentService {

	private static final String TAG = MsgIntentService.class.getSimpleName();
	
	@SuppressWarnings("unused")
	public MsgIntentService(String name) {
		super(name);
	}
	
	public MsgIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any action other than 10001 or 10002 falls to the default branch and is ignored.
		switch (bundle.getInt("action")) {
		//消息数据到达数据
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
						
			// String(byte[]) decodes with the platform default charset.
			String mess = new String(payload);
			processCmd(mess);
			Logger.e(TAG, "payload:" + mess + ";taskid:" + taskid + ";messageId:" + messageid);
			break;
		//获取clientID
		case 10002:
			String cid = bundle.getString("clientid");
			Logger.e(TAG, "cid:" + cid);
			
			TYSharedPreference preference = TYSharedPreference.getInstance(getApplicationContext());
			String clientId = preference.getValueByKey(TYSharedPreference.GETUI_CLIENT_ID, "");
			// The false default means the first id seen while logged in is always posted.
			boolean isPostClientId = preference.getValueByKey(TYSharedPreference.IS_POST_CLIENT_ID, false);
			
			boolean isLogin = TYApplication.getApplication().isLogin();
			if (isLogin) {
				if (isPostClientId) {
					// The id is reposted only when it differs from the last one stored.
					if (!clientId.equals(cid)) {
						postGetuiClientId(cid);
					}
				}
				else {
					postGetuiClientId(cid);					
				}
			}
			else {
				// When logged out, only the id is saved; IS_POST_CLIENT_ID is left unchanged.
				preference.putValueByKey(TYSharedPreference.GETUI_CLIENT_ID, cid);
			}
			break;
		default:
			break;
		}
	}
	
	private static final String DRIVER_ACCEPT_ORDER = "accept_order";
	private void processCmd(String message) {
		//Format:key,value
		String[] cmd = message.split(",");
		// Example: "accept_order,123" gives key "accept_order" and value "123", and any fields
		// after the second are ignored. "accept_order" alone splits to length 1 and is dropped.
		if (cmd.length >= 2) {
			String cmdKey = cmd[0];
			String cmdValue = cmd[1];
			if (TextUtils.isEmpty(cmdKey) || TextUtils.isEmpty(cmdValue)) {
				return;
			}
			
			if (DRIVER_ACCEPT_ORDER.equals(cmdKey)) {
				processAcceptOrder(cmdValue);
			}
		}
	}
	
	//处理司机确认消息
	private void processAcceptOrder(String orderId) {
		// One Bundle feeds both the notification and the broadcast, so receivers of either read
		// "order_id".
		Bundle extras = new Bundle();
		extras.putString("order_id", orderId);
		CommonUtils.messageNotification(getApplicationContext(), 
				"您的订单已经被司机师傅接收!", 
				MainActivity.class, extras);
		//发送广播
		Intent mIntent = new Intent(MainActivity.ACTION_ORDER_RECEIVE);
		mIntent.putExtras(extras);
		sendBroadcast(mIntent);
	}
	
	private void postGetuiClientId(final String cid) {
		IAssistService service = new AssistService(getApplicationContext());
		int userId = TYApplication.getApplication().getUserId();
		service.postGetuiClientId(cid, String.valueOf(userId), new Callback() {
			@Override
			public void onCommonSuccess(JSONObject obj) {
				// Only ret_code 200 records the post. Any other code leaves the flag as it was, so
				// a later 10002 arrival posts again.
				if (obj.optInt("ret_code") == 200) {
					TYSharedPreference.getInstance(getApplicationContext()).
						putValueByKey(TYSharedPreference.IS_POST_CLIENT_ID, true);					
					TYSharedPreference.getInstance(getApplicationContext()).
						putValueByKey(TYSharedPreference.GETUI_CLIENT_ID, cid);
				}
			}
			@Override
			public void onCommonFail(int errorCode, String errorMsg) {
				// A failure is only logged; nothing is stored, so the next arrival retries.
				Logger.e(TAG, String.format("errorCode:%s;errorMsg:%s", 
						errorCode, errorMsg));
			}
		});
	}
}
