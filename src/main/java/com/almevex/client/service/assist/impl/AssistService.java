/*
 * Sends three small requests to fixed URLs: user feedback text, an app version lookup and a device
 * client id registration. Each call builds its parameters and passes them with the Callback to the
 * inherited excuteCmd.
 */
package com.almevex.client.service.assist.impl;

import android.content.Context;

import com.almevex.client.service.BaseService;
import com.almevex.client.service.Callback;
import com.almevex.client.service.Method;
import com.almevex.client.service.assist.IAssistService;

import java.util.HashMap;

public class AssistService extends BaseService implements IAssistService {
	private final static String URL_POST_TICKLING = "http://www.carservice.example/user/tickling/tickling";
    private final static String URL_POST_CLIENT_ID = "http://www.carservice.example/user/user/device";
	private final static String URL_CHECK_VERSION = "http://www.carservice.example/user/config/app";
	
	public AssistService(Context context) {
		super(context);
	}

	@Override
	public void postTickling(String content, int userType, final Callback cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		// The int user type is sent as the "source" field in decimal text, for example 2 becomes
		// "2".
		params.put("source", String.valueOf(userType));
		excuteCmd(URL_POST_TICKLING, Method.POST, params, cb);
	}

	@Override
	public void getAppVersion(Callback cb) {
		// Takes no parameters, so the overload without a map is used. Callers read the result's
		// "version_code" and "url" fields.
		excuteCmd(URL_CHECK_VERSION,Method.GET,cb);
	}

    @Override
    public void postGetuiClientId(String clientId, String userId, Callback cb) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The client id is sent under "device_number", paired with the user id.
        params.put("device_number", clientId);
        params.put("user_id", userId);
        // No Method is given here, unlike postTickling, which forces POST.
        excuteCmd(URL_POST_CLIENT_ID, params, cb);
    }
}
