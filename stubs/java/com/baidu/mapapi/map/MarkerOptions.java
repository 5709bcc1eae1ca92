/* Stand-in for the Baidu map SDK's MarkerOptions (not served by any registry): position, icon and extra info of a marker. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;
	Bundle extraInfo;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	// markers are drawn in the order they are added
	public MarkerOptions zIndex(int zIndex) {
		// The value is ignored here, unlike the SDK, where it orders overlapping overlays.
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(this);
	}
}
