/* Stand-in for the Baidu location SDK's LocationClient (not served by any registry): takes GPS fixes from Android's LocationManager and hands them, as BDLocations without address, to the registered listeners on the main thread. */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			dispatch(toBDLocation(location));
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		if (locationManager == null) {
			return;
		}
		try {
			// Listens only to the GPS provider and passes on its raw coordinates, unlike the SDK,
			// which also locates by network and converts fixes to its configured coordinate type.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			// no location permission: no fixes
		} catch (IllegalArgumentException e) {
			// no GPS provider on this device
		}
	}

	public void stop() {
		started = false;
		if (locationManager != null) {
			locationManager.removeUpdates(gpsListener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Posts the last known fix to the listeners; returns 0 then, or 1 when there is no fix. */
	public int requestLocation() {
		final BDLocation location = getLastKnownLocation();
		if (location == null) {
			return 1;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(location);
			}
		});
		return 0;
	}

	public BDLocation getLastKnownLocation() {
		if (locationManager == null) {
			return null;
		}
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location == null ? null : toBDLocation(location);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void dispatch(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation toBDLocation(Location location) {
		BDLocation bd = new BDLocation();
		bd.setLatitude(location.getLatitude());
		bd.setLongitude(location.getLongitude());
		bd.setRadius(location.getAccuracy());
		bd.setDirection(location.getBearing());
		return bd;
	}
}
