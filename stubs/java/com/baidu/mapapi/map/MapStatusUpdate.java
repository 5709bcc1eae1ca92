/* Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry): a change to apply to the current MapStatus. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return new MapStatus(status.hasTarget ? status.target : current.target,
					status.hasZoom ? status.zoom : current.zoom,
					status.hasOverlook ? status.overlook : current.overlook,
					true, true, true);
		}
		if (target != null) {
			return new MapStatus(target, current.zoom, current.overlook, true, true, true);
		}
		return current;
	}
}
