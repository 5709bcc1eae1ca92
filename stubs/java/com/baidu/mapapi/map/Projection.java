/* Stand-in for the Baidu map SDK's Projection (not served by any registry): Web-Mercator mapping between LatLng and view pixels for the current MapStatus (target at the view centre, 256*2^zoom px per world width). */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private static final double MAX_LAT = 85.05112878;

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		MapStatus status = map.getMapStatus();
		double size = worldSize(status);
		double dx = worldX(latLng.longitude, size) - worldX(status.target.longitude, size);
		double dy = worldY(latLng.latitude, size) - worldY(status.target.latitude, size);
		return new Point((int) Math.round(map.viewWidth() / 2.0 + dx),
				(int) Math.round(map.viewHeight() / 2.0 + dy));
	}

	public LatLng fromScreenLocation(Point point) {
		MapStatus status = map.getMapStatus();
		double size = worldSize(status);
		double x = worldX(status.target.longitude, size) + point.x - map.viewWidth() / 2.0;
		double y = worldY(status.target.latitude, size) + point.y - map.viewHeight() / 2.0;
		double lng = x / size * 360.0 - 180.0;
		double n = Math.PI - 2.0 * Math.PI * y / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}

	private static double worldSize(MapStatus status) {
		return 256.0 * Math.pow(2.0, status.zoom);
	}

	private static double worldX(double lng, double size) {
		return (lng + 180.0) / 360.0 * size;
	}

	private static double worldY(double lat, double size) {
		double la = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
		double sin = Math.sin(Math.toRadians(la));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}
}
