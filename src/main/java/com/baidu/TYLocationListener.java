/*
 * Receives Baidu location callbacks and logs each fix's latitude and longitude at debug level,
 * ignoring a null location. Subclasses override onReceiveLocation to use the fix.
 */
package com.baidu;

import com.almevex.client.util.Logger;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/*
 * 定位监听基类，记录每次定位结果
 */
public class TYLocationListener implements BDLocationListener {

	private static final String TAG = TYLocationListener.class.getSimpleName();

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Logger.d(TAG, String.format("lat:%f;lng:%f", location.getLatitude(), location.getLongitude()));
		}
	}
}
