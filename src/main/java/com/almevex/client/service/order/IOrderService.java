package com.almevex.client.service.order;

import com.almevex.client.model.OrderEntity;
import com.almevex.client.service.Callback;

/**
 * Declares creating, reading, cancelling, listing and discussing orders.
 */
public interface IOrderService {
    public void postOrder(OrderEntity order,Callback callback);

    public void getOrderDetail(String orderId,Callback callback);

    public void cancelOrder(String orderId,Callback callback);

    /**
     * The argument order here is userId, pageSize, pageIndex, which differs from the driver
     * discussion list's pageIndex, pageSize.
     */
    public void getOrderList(int userId,int pageSize,int pageIndex,Callback callback);

    public void postDiscussOrder(OrderEntity order,Callback callback);
}
