/* Stand-in for the Baidu search SDK's PoiResult (not served by any registry): the places found by a PoiSearch. */
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {

	List<PoiInfo> allPoi;

	public PoiResult() {
	}

	/** The places found, or null when none (error RESULT_NOT_FOUND). */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
