/* Stand-in for the Baidu search SDK's PoiSearch (not served by any registry): city and nearby searches over the stand-in's place list, delivered on the main thread. */
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.PlaceIndex;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (destroyed || option == null) {
			return false;
		}
		List<PlaceIndex.Place> found = new ArrayList<PlaceIndex.Place>();
		for (PlaceIndex.Place place : PlaceIndex.all()) {
			if (PlaceIndex.inCity(place, option.city) && PlaceIndex.matches(place, option.keyword, false)) {
				found.add(place);
			}
		}
		// Only the first page of matches is built: no page number is applied, while the SDK's city
		// search can return later pages.
		deliver(PlaceIndex.page(found, option.pageCapacity));
		return true;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		List<PlaceIndex.Place> found = PlaceIndex.nearby(option.location, option.radius, option.keyword);
		deliver(PlaceIndex.page(found, option.pageCapacity));
		return true;
	}

	private void deliver(List<PoiInfo> infos) {
		final PoiResult result = new PoiResult();
		if (infos.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.allPoi = infos;
		}
		PlaceIndex.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
