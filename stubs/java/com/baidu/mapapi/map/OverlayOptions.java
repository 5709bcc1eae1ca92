/* Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): base of the options that BaiduMap.addOverlay turns into overlays. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
