/* Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): keeps the application context for the other stand-in classes. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		Context app = context == null ? null : context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	/** The context given to initialize(), or null before it. */
	public static Context getContext() {
		return sContext;
	}
}
