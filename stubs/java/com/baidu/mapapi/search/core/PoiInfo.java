/* Stand-in for the Baidu search SDK's PoiInfo (not served by any registry): one place in a search result. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String uid;
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public String postCode;
	public LatLng location;
	public boolean hasCaterDetails;
	public boolean isPano;
	public int type;

	public PoiInfo() {
	}
}
