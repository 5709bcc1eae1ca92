/*
 * Sends the three address requests to fixed server URLs by building a string-to-string parameter
 * map and passing it to the inherited excuteCmd together with the caller's Callback. Nothing is
 * returned or kept between calls. The response therefore reaches the caller only through that
 * Callback. Create and list requests carry a "geo_type" of "baidu", while delete sends only the
 * address id.
 */
package com.almevex.client.service.address.impl;

import android.content.Context;

import com.almevex.client.model.AddressEntity;
import com.almevex.client.service.BaseService;
import com.almevex.client.service.Callback;
import com.almevex.client.service.Method;
import com.almevex.client.service.address.IAddressService;

import java.util.HashMap;

public class AddressService extends BaseService implements IAddressService {

    private final static String URL_CREATE_ADDRESS = "http://www.carservice.example/user/address/add";
    private final static String URL_ADDRESS_LIST = "http://www.carservice.example/user/address/list";
    private final static String URL_DELETE_ADDRESS = "http://www.carservice.example/user/address/delete";

    public AddressService(Context context) {
        super(context);
    }

    @Override
    public void postAddress(AddressEntity address,Callback callback) {
        // The entity builds its own field map, and "geo_type" is put afterwards, so it replaces
        // any "geo_type" the entity supplied.
        HashMap<String, String> params = address.toCreateAddress();
        params.put("geo_type","baidu");
        excuteCmd(URL_CREATE_ADDRESS, Method.POST, params, callback);
    }

    @Override
    public void getAddressList(String userId,Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id",userId);
        params.put("geo_type","baidu");
        // This uses the excuteCmd overload without a Method, unlike create and delete, which pass
        // Method.POST explicitly.
        excuteCmd(URL_ADDRESS_LIST, params, callback);
    }

    @Override
    public void deleteAddress(String commonAddressId,Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("common_address_id", commonAddressId);
        excuteCmd(URL_DELETE_ADDRESS, Method.POST, params, callback);
    }

}
