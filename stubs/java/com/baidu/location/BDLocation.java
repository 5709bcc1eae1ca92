/* Stand-in for the Baidu location SDK's BDLocation (not served by any registry): a Parcelable location fix with optional address fields. */
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {

	private double latitude;
	private double longitude;
	private float radius;
	private float direction;
	private String addrStr;
	private String city;
	private String cityCode;
	private String district;
	private String floor;

	public BDLocation() {
	}

	protected BDLocation(Parcel in) {
		readFromParcel(in);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getFloor() {
		return floor;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the coordinates, radius, direction and address string are parcelled, so city, cityCode,
	 * district and floor come back null; the SDK's BDLocation keeps its fields across a parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(radius);
		dest.writeFloat(direction);
		dest.writeString(addrStr);
	}

	public void readFromParcel(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		radius = in.readFloat();
		direction = in.readFloat();
		addrStr = in.readString();
	}

	public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel in) {
			return new BDLocation(in);
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
