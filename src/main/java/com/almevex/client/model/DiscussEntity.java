/*
 * Holds the rating a user gives one order; OrderEntity.toDiscussOrderParams copies its star,
 * content and onCar values into the request parameters.
 */
package com.almevex.client.model;

/*
 * 订单评价，onCar 1 已上车，0 未上车
 */
public class DiscussEntity extends BaseEntity {

	private static final long serialVersionUID = -2245719303417769104L;

	private String content;
	private int star;
	private int onCar;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getOnCar() {
		return onCar;
	}

	public void setOnCar(int onCar) {
		this.onCar = onCar;
	}
}
