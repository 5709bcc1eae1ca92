/*
 * Issues the order requests to fixed URLs. Create and discuss take their parameters from the
 * OrderEntity itself, while detail, cancel and list build small maps from ids and paging numbers.
 * All results return only through the Callback passed to the inherited excuteCmd. The class holds
 * no state beyond the constants and what BaseService keeps.
 */
package com.almevex.client.service.order.impl;

import android.content.Context;

import com.almevex.client.model.OrderEntity;
import com.almevex.client.service.BaseService;
import com.almevex.client.service.Callback;
import com.almevex.client.service.Method;
import com.almevex.client.service.order.IOrderService;

import java.util.HashMap;

public class OrderService extends BaseService implements IOrderService {

    private final static String URL_CREATE_ORDER = "http://www.carservice.example/user/order/create";
    private final static String URL_ORDER_DETAIL = "http://www.carservice.example/user/order/detail";
    private final static String URL_ORDER_CANCEL = "http://www.carservice.example/user/order/cancel";
    private final static String URL_ORDER_LIST = "http://www.carservice.example/user/order/list";
    private final static String URL_ORDER_DISCUSS = "http://www.carservice.example/user/discuss/discuss";

    public OrderService(Context context) {
        super(context);
    }

    @Override
    public void postOrder(OrderEntity entity,Callback callback) {
        // The entity decides every create parameter, and no extra fields are added here.
        HashMap<String, String> params = entity.toCreateOrderParams();
        // Method.GET is passed explicitly, so these parameters go out in a GET request despite the
        // method name.
        excuteCmd(URL_CREATE_ORDER, Method.GET, params, callback);
    }

    @Override
    public void getOrderDetail(String orderId, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        // The detail request asks for "baidu" coordinates, matching the address and driver calls.
        params.put("geo_type", "baidu");
        excuteCmd(URL_ORDER_DETAIL, params, callback);
    }

    @Override
    public void cancelOrder(String orderId,Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        excuteCmd(URL_ORDER_CANCEL, params, callback);
    }

    @Override
    public void getOrderList(int userId, int pageSize, int pageIndex, Callback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id is an int here, turned into decimal text, for example 42 becomes "42".
        params.put("user_id",String.valueOf(userId));
        params.put("page_size",String.valueOf(pageSize));
        params.put("page_index", String.valueOf(pageIndex));
        excuteCmd(URL_ORDER_LIST, params, callback);
    }

    @Override
    public void postDiscussOrder(OrderEntity order, Callback callback) {
        // The discussion parameters come from a different entity builder than the create
        // parameters, so only the fields that builder picks are sent.
        HashMap<String, String> params = order.toDiscussOrderParams();
        excuteCmd(URL_ORDER_DISCUSS, Method.GET, params, callback);
    }


}
