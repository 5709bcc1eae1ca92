/* Stand-in for the Baidu search SDK's SuggestionSearch (not served by any registry): suggests the stand-in's places whose name contains the keyword, those in the given city first, delivered on the main thread. */
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.PlaceIndex;
import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {

	private static final int MAX_SUGGESTIONS = 10;

	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (destroyed || option == null || option.keyword == null || option.keyword.trim().length() == 0) {
			return false;
		}
		List<PlaceIndex.Place> inCity = new ArrayList<PlaceIndex.Place>();
		List<PlaceIndex.Place> others = new ArrayList<PlaceIndex.Place>();
		for (PlaceIndex.Place place : PlaceIndex.all()) {
			if (PlaceIndex.matches(place, option.keyword, true)) {
				(PlaceIndex.inCity(place, option.city) ? inCity : others).add(place);
			}
		}
		inCity.addAll(others);
		final SuggestionResult result = new SuggestionResult();
		if (inCity.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (int i = 0; i < inCity.size() && i < MAX_SUGGESTIONS; i++) {
				PlaceIndex.Place place = inCity.get(i);
				// Only key and city are filled; the SDK's suggestion entries also carry a uid and
				// a location, which this stub has no fields for.
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = place.name;
				info.city = place.city;
				result.suggestions.add(info);
			}
		}
		PlaceIndex.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetSuggestionResult(result);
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
