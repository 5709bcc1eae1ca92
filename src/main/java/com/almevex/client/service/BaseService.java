/*
 * Base class for remote services that holds the context weakly and sends every request through
 * excuteCmd.
 */
package com.almevex.client.service;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class BaseService {

	protected WeakReference<Context> target;
	
	public BaseService(Context context) {
		super();
		target = new WeakReference<Context>(context);
	}
	
	/**
	 * This overload always uses GET.
	 */
	protected void excuteCmd(String url, HashMap<String, String> params, Callback callback) {
		this.excuteCmd(url, Method.GET, params, callback);
	}
	
	protected void excuteCmd(String url, Method method, Callback callback) {
		this.excuteCmd(url, method, null, callback);
	}
	
	protected void excuteCmd(String url, Method method, HashMap<String, String> params, Callback callback) {
		// If the context has already been collected, the task runs but never calls the callback.
		TYHttpTask task = new TYHttpTask(target.get(), callback);
		task.setRequestParams(url, params);
		task.setMethod(method);
		task.execute();
	}
 }
