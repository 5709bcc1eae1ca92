/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult (not served by any registry): the nearest known place's address and the places around the point. */
package com.baidu.mapapi.search.geocode;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	String address;
	List<PoiInfo> poiList;

	public ReverseGeoCodeResult() {
	}

	public String getAddress() {
		return address;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
