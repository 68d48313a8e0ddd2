/*
 * A plain holder for a hometown's province and city names and their integer ids. Its getters and
 * setters drop the hometown_ prefix of the field names. It is parcelled as the two strings
 * followed by the two ints.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

public class Hometown implements Parcelable {

	public static final Parcelable.Creator<Hometown> CREATOR = new Parcelable.Creator<Hometown>() {

		@Override
		public Hometown createFromParcel(Parcel source) {
			return new Hometown(source);
		}

		@Override
		public Hometown[] newArray(int size) {
			return new Hometown[size];
		}
	};

	/**
	 * Until a setter runs, the names stay null and both ids stay 0.
	 */
	private String hometown_province;
	private String hometown_city;
	private int hometown_province_id;
	private int hometown_city_id;

	public String getProvince() {
		return hometown_province;
	}

	public void setProvince(String province) {
		hometown_province = province;
	}

	public String getCity() {
		return hometown_city;
	}

	public void setCity(String city) {
		hometown_city = city;
	}

	public int getCityId() {
		return hometown_city_id;
	}

	public void setCityId(int city_id) {
		hometown_city_id = city_id;
	}

	public int getProvinceId() {
		return hometown_province_id;
	}

	public void setProvinceId(int provinceId) {
		this.hometown_province_id = provinceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is province, city, province id, city id, and the Parcel constructor reads back in
	 * exactly this order. Swapping the two ints on only one side would silently exchange the ids.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.hometown_province);
		dest.writeString(this.hometown_city);
		dest.writeInt(this.hometown_province_id);
		dest.writeInt(this.hometown_city_id);
	}

	public Hometown() {
	}

	protected Hometown(Parcel in) {
		this.hometown_province = in.readString();
		this.hometown_city = in.readString();
		this.hometown_province_id = in.readInt();
		this.hometown_city_id = in.readInt();
	}
}
