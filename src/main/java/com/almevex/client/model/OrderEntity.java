/*
 * Represents one car order. It builds the form parameters for placing an order and for rating it,
 * and sorts newest first through compareTo. The driver and the user's rating travel with it as
 * nested DriverEntity and DiscussEntity objects. toDiscussOrderParams reads the nested
 * DiscussEntity, so setDiscuss must be called before it.
 */
package com.almevex.client.model;

import java.util.HashMap;

/*
 * 订单，status: 0 等待派车，10 司机已接单，20 服务已完成，30 已取消，40 已评价
 */
public class OrderEntity extends BaseEntity implements Comparable<OrderEntity> {

	private static final long serialVersionUID = -1862590184950437756L;

	private long orderId;
	private int userId;
	private int status;
	// 用车时间，秒
	private long useTime;
	private String poi;
	private String address;
	private String endAddress;
	private double lat;
	private double lng;
	private String phone;
	private String message;
	private DriverEntity driverInfo;
	private DiscussEntity discuss;

	// 发布订单的参数
	public HashMap<String, String> toCreateOrderParams() {
		// Numbers are converted with String.valueOf, so an unset userId, coordinate or useTime is
		// sent as "0" or "0.0" and not left out. Null strings such as endAddress become empty
		// values in TYHttpUtil.encode.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(userId));
		params.put("phone", phone);
		params.put("poi", poi);
		params.put("address", address);
		params.put("end_address", endAddress);
		params.put("lat", String.valueOf(lat));
		params.put("lng", String.valueOf(lng));
		params.put("use_time", String.valueOf(useTime));
		params.put("message", message);
		return params;
	}

	// 评价订单的参数
	public HashMap<String, String> toDiscussOrderParams() {
		// discuss is read without a null check, so a null discuss throws NullPointerException
		// here. orderId and userId must also be set, or they are sent as "0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", String.valueOf(orderId));
		params.put("user_id", String.valueOf(userId));
		params.put("star", String.valueOf(discuss.getStar()));
		params.put("content", discuss.getContent());
		params.put("on_car", String.valueOf(discuss.getOnCar()));
		return params;
	}

	// 用车时间晚的在前，同一时间订单号大的在前
	@Override
	public int compareTo(OrderEntity another) {
		// Example: useTime 2000 against 1000 returns -1, so the later ride sorts first. Comparing
		// with > and not returning a difference avoids truncating long values to int.
		if (useTime != another.useTime) {
			return useTime > another.useTime ? -1 : 1;
		}
		// Same time and same orderId give 0. Otherwise the larger id comes first, e.g. orderId 7
		// against 5 returns -1.
		return orderId == another.orderId ? 0 : (orderId > another.orderId ? -1 : 1);
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DriverEntity getDriverInfo() {
		return driverInfo;
	}

	public void setDriverInfo(DriverEntity driverInfo) {
		this.driverInfo = driverInfo;
	}

	public DiscussEntity getDiscuss() {
		return discuss;
	}

	public void setDiscuss(DiscussEntity discuss) {
		this.discuss = discuss;
	}
}
