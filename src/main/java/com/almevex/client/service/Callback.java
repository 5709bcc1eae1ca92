package com.almevex.client.service;

import org.json.JSONObject;

/**
 * Result contract for TYHttpTask: parsed JSON on success, or a code and message.
 */
public interface Callback {

	void onCommonFail(int errorCode, String errorMsg);
	
	void onCommonSuccess(JSONObject obj);
}
