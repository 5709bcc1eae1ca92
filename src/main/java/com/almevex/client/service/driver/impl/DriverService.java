/*
 * Queries driver data from fixed URLs: drivers near a coordinate, one driver's details, and a
 * driver's discussion page. Every method converts its arguments to strings in a new map and hands
 * it with the caller's Callback to the inherited excuteCmd. No state is kept between calls.
 */
package com.almevex.client.service.driver.impl;

import android.content.Context;

import com.almevex.client.service.BaseService;
import com.almevex.client.service.Callback;
import com.almevex.client.service.driver.IDriverService;

import java.util.HashMap;

public class DriverService extends BaseService implements IDriverService {

    private final static String URL_DRIVER_LIST = "http://www.carservice.example/user/driver/list";
    private final static String URL_DRIVER_DETAIL = "http://www.carservice.example/user/driver/detail";
    private final static String URL_DISCUSS_LIST = "http://www.carservice.example/user/discuss/list";

    public DriverService(Context context) {
        super(context);
    }

    @Override
    public void getDriverList(double lat, double lng,Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Coordinates go out as Java's decimal form of the double, for example 31.5 becomes
        // "31.5". The "geo_type" entry below tags them as the "baidu" coordinate type.
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        params.put("geo_type","baidu");
        excuteCmd(URL_DRIVER_LIST, params, callback);
    }

    @Override
    public void getDriverDetail(String driverId, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("driver_id", driverId);
        excuteCmd(URL_DRIVER_DETAIL, params, callback);
    }

    @Override
    public void getDiscussList(String driverId, int pageIndex, int pageSize, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("driver_id", driverId);
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        excuteCmd(URL_DISCUSS_LIST, params, callback);
    }
}
