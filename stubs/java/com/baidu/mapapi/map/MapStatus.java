/* Stand-in for the Baidu map SDK's MapStatus (not served by any registry): the camera state (target, zoom, overlook). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Holds no rotation, unlike the SDK's MapStatus, which also tracks rotate.
 */
public final class MapStatus {

	static final LatLng DEFAULT_TARGET = new LatLng(39.9151, 116.4039);
	static final float DEFAULT_ZOOM = 13f;

	public final LatLng target;
	public final float zoom;
	public final float overlook;

	// Which fields a Builder set explicitly; a newMapStatus update applies only these.
	final boolean hasTarget;
	final boolean hasZoom;
	final boolean hasOverlook;

	MapStatus(LatLng target, float zoom, float overlook, boolean hasTarget, boolean hasZoom, boolean hasOverlook) {
		this.target = target;
		this.zoom = zoom;
		this.overlook = overlook;
		this.hasTarget = hasTarget;
		this.hasZoom = hasZoom;
		this.hasOverlook = hasOverlook;
	}

	public static final class Builder {

		private LatLng target;
		private Float zoom;
		private Float overlook;

		public Builder() {
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target != null ? target : DEFAULT_TARGET,
					zoom != null ? zoom : DEFAULT_ZOOM,
					overlook != null ? overlook : 0f,
					target != null, zoom != null, overlook != null);
		}
	}
}
