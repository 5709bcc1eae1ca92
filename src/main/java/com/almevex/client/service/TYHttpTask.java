/*
 * Runs one request as an AsyncTask. Setters fill the url, params and method before execute.
 * doInBackground calls the TYHttpUtil method matching the request kind off the main thread and
 * returns the raw body. onPostExecute, back on the main thread, strips a leading BOM, parses JSON
 * and reports to the Callback. An empty body reports code 0, and a parse exception reports code 1
 * with its message.
 */
package com.almevex.client.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.almevex.client.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * 数据请求
 */
@SuppressLint("NewApi")
public class TYHttpTask extends AsyncTask<Void, Integer, String> {
	
	private final static String TAG = TYHttpTask.class.getSimpleName();
	
	/**
	 * A task that never calls setMethod sends GET.
	 */
	private Method method = Method.GET;
	private String url;
	private HashMap<String, String> mParams;
	@SuppressWarnings("unused")
	private File file;
	@SuppressWarnings("unused")
	private String fileKey;
	private Callback callback;

	private WeakReference<Context> target;

	public TYHttpTask(Context context, Callback commonCallBack) {
		target = new WeakReference<Context>(context);
		callback = commonCallBack;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void setRequestParams(String url, HashMap<String, String> params) {
		this.url = url;
		// Null params leave the previous map in place, which is null for a new task.
		if (params != null)
			this.mParams = params;
	}

	public void setRequestParams(String url, HashMap<String, String> params,
			String keyString, File file) {
		this.url = url;
		if (params != null)
			this.mParams = params;
		if (file != null)
			this.file = file;
		this.fileKey = keyString;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		if (method.equals(Method.GET)) {
			result = TYHttpUtil.get(url, mParams);
		} else if (method.equals(Method.POST)) {
			result = TYHttpUtil.post(url, mParams);
		} else if (method.equals(Method.PUT)) {
			result = TYHttpUtil.put(url, mParams);
		} else if (method.equals(Method.DELETE)) {
			result = TYHttpUtil.delete(url, mParams);
		} else if (method.equals(Method.AUTHENTICATION)) {
			result = TYHttpUtil.authentication(url, mParams);
		}
		Logger.e(TAG, result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Context context = target.get();
		// If the context is gone, neither success nor failure is reported.
		if (context != null) {
			Logger.e(TAG, result);
			if (TextUtils.isEmpty(result)) {
				callback.onCommonFail(0, "请求失败，请重试!");
			} else {
				try {
					final JSONObject obj = new JSONObject(removeBOM(result));					
					callback.onCommonSuccess(obj);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onCommonFail(1, e.getMessage());
					Logger.e(TAG, e.getMessage());
				}
			}
		}

	}

	// 去除开头的UTF-8 BOM
	public static final String removeBOM(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		// Only one leading U+FEFF is removed; marks elsewhere in the string stay.
		return data.startsWith("\uFEFF") ? data.substring(1) : data;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
