/* Stand-in for the Baidu map SDK's MapPoi (not served by any registry): a named map point handed to OnMapClickListener.onMapPoiClick; the stand-in never creates one. */
package com.baidu.mapapi.map;

/**
 * Empty here; the SDK's MapPoi carries a name and a position.
 */
public class MapPoi {
}
