/* Stand-in for the Baidu map SDK's UiSettings (not served by any registry): the stand-in map takes no gestures and has no compass, so the switches change nothing. */
package com.baidu.mapapi.map;

public class UiSettings {

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
