/* Stand-in for the Baidu map SDK's Marker (not served by any registry): an icon at a position, made by BaiduMap.addOverlay(MarkerOptions). */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public Bundle getExtraInfo() {
		return options.extraInfo;
	}
}
