/* Internal to the stand-in for the Baidu search SDK (not served by any registry): the place list (/places.json on the class path) shared by GeoCoder, PoiSearch and SuggestionSearch, with the matching/distance code and main-thread delivery. Not part of the SDK API. */
package com.baidu.mapapi.search.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public final class PlaceIndex {

	/** One entry of places.json. */
	public static final class Place {
		public final String uid;
		public final String name;
		public final String address;
		public final String city;
		public final String cityCode;
		public final String phone;
		public final LatLng location;

		Place(JSONObject o) {
			uid = o.getString("uid");
			name = o.getString("name");
			address = o.getString("address");
			city = o.getString("city");
			cityCode = o.getString("city_code");
			phone = o.getString("phone");
			location = new LatLng(o.getDoubleValue("lat"), o.getDoubleValue("lng"));
		}

		/** A fresh PoiInfo, so callers may change it freely. */
		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.uid = uid;
			info.name = name;
			info.address = address;
			info.city = city;
			info.phoneNum = phone;
			info.location = location;
			return info;
		}
	}

	private static List<Place> places;

	private PlaceIndex() {
	}

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			try (InputStream in = SearchResult.class.getResourceAsStream("/places.json")) {
				JSONArray array = in == null ? new JSONArray()
						: JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (int i = 0; i < array.size(); i++) {
					list.add(new Place(array.getJSONObject(i)));
				}
			} catch (IOException e) {
				// an unreadable list behaves as an empty one
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** True when city is empty or names the place's city by name ("北京市" or "北京") or code ("131"). */
	public static boolean inCity(Place place, String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		String c = city.trim();
		if (c.equals(place.cityCode)) {
			return true;
		}
		if (place.city == null) {
			return false;
		}
		String bare = place.city.endsWith("市") ? place.city.substring(0, place.city.length() - 1) : place.city;
		return c.equals(place.city) || c.equals(bare);
	}

	/** True when keyword is empty or the place's name or address contains it. */
	public static boolean matches(Place place, String keyword, boolean nameOnly) {
		if (keyword == null || keyword.trim().length() == 0) {
			return true;
		}
		String k = keyword.trim();
		return contains(place.name, k) || (!nameOnly && contains(place.address, k));
	}

	private static boolean contains(String text, String keyword) {
		return text != null && text.toLowerCase().contains(keyword.toLowerCase());
	}

	/** Places within radius metres of center whose name or address contains keyword (when given), nearest first. */
	public static List<Place> nearby(final LatLng center, double radius, String keyword) {
		List<Place> result = new ArrayList<Place>();
		for (Place place : all()) {
			if (DistanceUtil.getDistance(center, place.location) <= radius && matches(place, keyword, false)) {
				result.add(place);
			}
		}
		Collections.sort(result, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(DistanceUtil.getDistance(center, a.location),
						DistanceUtil.getDistance(center, b.location));
			}
		});
		return result;
	}

	/** The first pageCapacity places, as PoiInfos. */
	public static List<PoiInfo> page(List<Place> list, int pageCapacity) {
		List<PoiInfo> infos = new ArrayList<PoiInfo>();
		int capacity = pageCapacity > 0 ? pageCapacity : 10;
		for (int i = 0; i < list.size() && i < capacity; i++) {
			infos.add(list.get(i).toPoiInfo());
		}
		return infos;
	}

	/** Runs r later on the main thread, as the SDK delivers its results. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
