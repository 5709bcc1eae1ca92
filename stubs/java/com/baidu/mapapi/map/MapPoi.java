/* Stand-in for the Baidu map SDK's MapPoi (not served by any registry): a named map point; the stand-in never creates one. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

	private String name;
	private LatLng position;

	public MapPoi() {
	}

	public String getName() {
		return name;
	}

	public LatLng getPosition() {
		return position;
	}
}
