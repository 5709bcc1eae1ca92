/*
 * Declares the driver lookups: nearby drivers by coordinates, one driver's details, and a driver's
 * paged discussions.
 */
package com.almevex.client.service.driver;

import com.almevex.client.service.Callback;

public interface IDriverService {
    public void getDriverList(double lat,double lng,Callback callback);

    public void getDriverDetail(String driverId,Callback callback);

    public void getDiscussList(String driverId,int pageIndex,int pageSize,Callback callback);
}
