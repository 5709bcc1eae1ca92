/* Stand-in for the Baidu map SDK's BitmapDescriptorFactory (not served by any registry): wraps a resource id without needing a context. */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
