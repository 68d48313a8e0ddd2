/*
 * Wraps an integer push channel code that can travel in a Parcel. The static check treats code 1
 * as Huawei push and every other code as not.
 */
package com.welvavan.data.other;

import android.os.Parcel;
import android.os.Parcelable;

public class PushType implements Parcelable{

	public static final Parcelable.Creator<PushType> CREATOR = new Parcelable.Creator<PushType>() {

		@Override
		public PushType createFromParcel(Parcel source) {
			return new PushType(source);
		}

		@Override
		public PushType[] newArray(int size) {
			return new PushType[size];
		}
	};
	public int pushType;

	/**
	 * 判断是否是华为推送
	 */
	public static boolean isHuaWeiPush(int pushType) {
		// Static, so callers can test a raw code without building a PushType. For example, 1 gives
		// true, while 0 and 2 give false.
		return pushType == 1 ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.pushType);
	}

	public PushType() {
	}

	protected PushType(Parcel in) {
		this.pushType = in.readInt();
	}
}
