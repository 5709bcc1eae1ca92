/* Stand-in for the Baidu map SDK's MapView (not served by any registry): a plain view that draws its BaiduMap's markers and my-location dot on a flat background and shows the info window as a child view. */
package com.baidu.mapapi.map;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BaiduMap map;
	private View infoView;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (SDKInitializer.getContext() == null) {
			SDKInitializer.initialize(context);
		}
		setWillNotDraw(false);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * onResume and onPause do nothing here, unlike the SDK's MapView, which pauses and resumes its
	 * map rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
		infoView = null;
	}

	/** Called by BaiduMap when the status or the info window changed: syncs the info window child and redraws. */
	void onMapChanged() {
		InfoWindow window = map.getInfoWindow();
		View view = window == null ? null : window.getView();
		if (view != infoView) {
			if (infoView != null) {
				removeView(infoView);
			}
			infoView = view;
			if (view != null) {
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.getInfoWindow();
		if (infoView != null && window != null && window.getPosition() != null) {
			Point p = map.getProjection().toScreenLocation(window.getPosition());
			int w = infoView.getMeasuredWidth();
			int h = infoView.getMeasuredHeight();
			int x = p.x - w / 2;
			int y = p.y - h + window.getYOffset();
			infoView.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A flat colour stands in for the map tiles the SDK draws.
		canvas.drawColor(0xFFE8EEF2);
		Projection projection = map.getProjection();
		List<Marker> markers = map.getMarkers();
		for (Marker marker : markers) {
			if (marker.getPosition() == null) {
				continue;
			}
			Point p = projection.toScreenLocation(marker.getPosition());
			Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight() / 2f, paint);
			} else {
				paint.setColor(0xFFE53935);
				canvas.drawCircle(p.x, p.y, 12, paint);
			}
		}
		MyLocationData data = map.getLocationData();
		if (map.isMyLocationEnabled() && data != null) {
			Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(p.x, p.y, 14, paint);
			paint.setColor(0xFF1E88E5);
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}
}
