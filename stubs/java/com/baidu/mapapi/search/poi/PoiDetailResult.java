/* Stand-in for the Baidu search SDK's PoiDetailResult (not served by any registry): detail search is not offered by the stand-in. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	public PoiDetailResult() {
	}
}
