/*
 * Lazily creates one wrapper around a Baidu LocationClient and forwards listener registration,
 * start, stop and one-off requests to it. startLocation and stopLocation check isStarted, so
 * repeated calls do nothing. The instance lasts for the whole process; tests reset it by clearing
 * the instance field.
 */
package com.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/*
 * 百度定位封装，整个应用共用一个LocationClient
 */
public class TYLocationManager {

	private static TYLocationManager instance;

	private LocationClient mLocationClient;

	private TYLocationManager(Context context) {
		// Holds the application context, so the shared instance does not keep the first Activity
		// that calls it alive.
		mLocationClient = new LocationClient(context.getApplicationContext());
	}

	public static TYLocationManager getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used; later contexts are ignored.
			instance = new TYLocationManager(context);
		}
		return instance;
	}

	public void addLocationListenner(BDLocationListener listener) {
		mLocationClient.registerLocationListener(listener);
	}

	public void removeLocationListener(BDLocationListener listener) {
		mLocationClient.unRegisterLocationListener(listener);
	}

	public void startLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	public void stopLocation() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	public void requestLocation() {
		mLocationClient.requestLocation();
	}

	public BDLocation getLastKnownLocation() {
		return mLocationClient.getLastKnownLocation();
	}
}
