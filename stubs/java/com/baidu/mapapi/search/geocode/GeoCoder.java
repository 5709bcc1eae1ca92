/* Stand-in for the Baidu search SDK's GeoCoder (not served by any registry): reverse-geocodes against the stand-in's place list (places within 1000 m), delivering on the main thread. */
package com.baidu.mapapi.search.geocode;

import java.util.List;

import com.baidu.mapapi.search.core.PlaceIndex;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private static final double RADIUS = 1000;

	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		List<PlaceIndex.Place> near = PlaceIndex.nearby(option.location, RADIUS, null);
		if (near.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.address = near.get(0).address;
			result.poiList = PlaceIndex.page(near, near.size());
		}
		PlaceIndex.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
