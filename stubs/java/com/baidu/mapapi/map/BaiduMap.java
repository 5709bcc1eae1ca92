/* Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): the state of a MapView (status, overlays, my-location, info window, listeners); click*() methods stand in for touch input. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus.Builder().build();
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMyLocationClickListener myLocationClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		mapView.invalidate();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mapStatus = update.applyTo(mapStatus);
			mapView.onMapChanged();
		}
	}

	/**
	 * The duration is ignored and the change is applied at once, unlike the SDK, which animates
	 * over that time.
	 */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		animateMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
		mapView.onMapChanged();
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		mapView.onMapChanged();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		mapView.onMapChanged();
	}

	public Projection getProjection() {
		return projection;
	}

	// ---- Accessors for the host and tests (the stand-in's "touch input") ----

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** The info window shown, or null when hidden. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Taps a marker: calls the marker listener, returning its answer (false without one). */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Taps the map at a point: calls onMapClick. */
	public void clickMap(LatLng latLng) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(latLng);
		}
	}

	/** Taps the my-location dot: calls the my-location listener, returning its answer (false without one). */
	public boolean clickMyLocation() {
		return myLocationClickListener != null && myLocationClickListener.onMyLocationClick();
	}

	int viewWidth() {
		int w = mapView.getWidth();
		return w > 0 ? w : 480;
	}

	int viewHeight() {
		int h = mapView.getHeight();
		return h > 0 ? h : 800;
	}
}
