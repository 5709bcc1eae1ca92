/*
 * Describes the driver attached to an order, as OrderEntity.getDriverInfo returns it: name, plate,
 * rating, photo, current position and phone number, in plain serialisable fields.
 */
package com.almevex.client.model;

/*
 * 订单详情中的司机信息
 */
public class DriverEntity extends BaseEntity {

	private static final long serialVersionUID = 6529374046153712815L;

	private String name;
	private String carNo;
	private float score;
	private String headerImage;
	private double lat;
	private double lng;
	private String phoneNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Passing this value to CommonUtils.call prefixes it with tel: and opens the dialler with the
	 * number filled in.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
