/*
 * Holds one address, either a saved frequent address or a search result depending on addType, and
 * serialises as a BaseEntity. toCreateAddress turns only alias, name, address, phone number and
 * coordinates into string form parameters for the create request, and TYHttpUtil then URL-encodes
 * them.
 */
package com.almevex.client.model;

import java.util.HashMap;

/*
 * 地址：常用地址(addType 0)或搜索结果(addType 1)
 */
public class AddressEntity extends BaseEntity {

	/**
	 * Keeps the serialised form compatible across builds; changing it makes instances serialised
	 * under the old value fail to deserialise.
	 */
	private static final long serialVersionUID = 4017386911560052307L;

	private long id;
	private String alias;
	private String name;
	private String address;
	private String phoneNum;
	private double lat;
	private double lng;
	private String city;
	private boolean hasCaterDetails;
	private boolean pano;
	private String postCode;
	private String uid;
	private int type;
	private int addType;

	// 添加常用地址的参数
	public HashMap<String, String> toCreateAddress() {
		// Coordinates go through String.valueOf, so 39.9087 is sent as "39.9087" and an unset
		// coordinate as "0.0". Null strings are put in as null, which TYHttpUtil.encode sends as
		// an empty value, e.g. alias=.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("alias", alias);
		params.put("name", name);
		params.put("address", address);
		params.put("phone_num", phoneNum);
		params.put("lat", String.valueOf(lat));
		params.put("lng", String.valueOf(lng));
		return params;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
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

	public void setCity(String city) {
		this.city = city;
	}

	public void setHasCaterDetails(boolean hasCaterDetails) {
		this.hasCaterDetails = hasCaterDetails;
	}

	public void setPano(boolean pano) {
		this.pano = pano;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAddType() {
		return addType;
	}

	public void setAddType(int addType) {
		this.addType = addType;
	}
}
