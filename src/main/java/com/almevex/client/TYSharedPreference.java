/*
 * Wraps the default SharedPreferences in a lazily created singleton, defining the keys and typed
 * get/put overloads. The overload is chosen by the Java type of the default or value, so a key
 * must always be read with the type it was written with. Otherwise SharedPreferences throws
 * ClassCastException. Every put commits synchronously.
 */
package com.almevex.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TYSharedPreference {
	
	public static final String USER_ID = "user_id";
	/**
	 * The stored key text differs from the constant name; changing it would orphan saved values.
	 */
	public static final String USER_PHONE = "driver_phone";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String EXPIRES_IN = "expires_in";
	
	//getui
	public static final String GETUI_CLIENT_ID = "getui_client_id";
	public static final String IS_POST_CLIENT_ID = "is_post_client_id";
	
	public static final String CURRENT_POI = "current_poi";
	public static final String CURRENT_CITY = "current_city";
	public static final String CURRENT_CITY_CODE = "current_city_code";
	public static final String CURRENT_LAT = "current_lat";
	public static final String CURRENT_LNG = "current_lng";
	
	//version
	public static final String VERSION_CODE = "current_version_code";
	
	private SharedPreferences mPreferences;
	private static TYSharedPreference instance;
	
	private TYSharedPreference(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * The first caller's context builds the instance, and context arguments on later calls are
	 * ignored.
	 */
	public static TYSharedPreference getInstance(Context context) {
		if (instance == null)
			instance = new TYSharedPreference(context);
		return instance;
	}
	
	public String getValueByKey(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}
	
	public void putValueByKey(String key, String value) {
		// commit blocks until the write finishes, so reads right after see the new value.
		mPreferences.edit().putString(key, value).commit();
	}
	
	public int getValueByKey(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}
	
	public void putValueByKey(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getValueByKey(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}

	public void putValueByKey(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public void putValueByKey(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getValueByKey(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

}
