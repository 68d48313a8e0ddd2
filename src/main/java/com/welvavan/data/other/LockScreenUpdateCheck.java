/*
 * Adds one integer switch to the BaseInfo fields and carries both across an Android Parcel. isOpen
 * reads the switch as on only when its value is exactly 1.
 */
package com.welvavan.data.other;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

public class LockScreenUpdateCheck extends BaseInfo{

	public static final Parcelable.Creator<LockScreenUpdateCheck> CREATOR = new Parcelable.Creator<LockScreenUpdateCheck>() {

		@Override
		public LockScreenUpdateCheck createFromParcel(Parcel source) {
			return new LockScreenUpdateCheck(source);
		}

		@Override
		public LockScreenUpdateCheck[] newArray(int size) {
			return new LockScreenUpdateCheck[size];
		}
	};

	private int open;

	public boolean isOpen() {
		// Any other value counts as off, including the default 0 of an instance built with the
		// no-argument constructor.
		return open == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.open);
	}

	public LockScreenUpdateCheck() {
	}

	/**
	 * Reads the BaseInfo part first and then open, in the same order writeToParcel writes them.
	 */
	protected LockScreenUpdateCheck(Parcel in) {
		super(in);
		this.open = in.readInt();
	}

}
