/* Stand-in for the Baidu search SDK's GeoCodeResult (not served by any registry): forward geocoding is not offered by the stand-in. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	public GeoCodeResult() {
	}
}
