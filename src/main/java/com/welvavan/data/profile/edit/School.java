/*
 * Holds a school name and an integer entry year, exposed as getName/setName and getTime/setTime.
 * It is parcelled as the string followed by the int.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

public class School implements Parcelable {

	public static final Parcelable.Creator<School> CREATOR = new Parcelable.Creator<School>() {

		@Override
		public School createFromParcel(Parcel source) {
			return new School(source);
		}

		@Override
		public School[] newArray(int size) {
			return new School[size];
		}
	};

	private String school_name;
	private int school_enteryear;

	public String getName() {
		return school_name;
	}

	public void setName(String name) {
		this.school_name = name;
	}

	/**
	 * Returns whatever int the setter last stored, or 0 when setTime was never called.
	 */
	public int getTime() {
		return school_enteryear;
	}

	public void setTime(int time) {
		this.school_enteryear = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.school_name);
		dest.writeInt(this.school_enteryear);
	}

	public School() {
	}

	/**
	 * Reads the name before the entry year, the same order writeToParcel writes them.
	 */
	protected School(Parcel in) {
		this.school_name = in.readString();
		this.school_enteryear = in.readInt();
	}

}
