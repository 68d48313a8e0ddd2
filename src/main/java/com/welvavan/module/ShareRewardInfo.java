/*
 * Parcelable reward for sharing that adds one int, expIncrement, to the BaseInfo data.
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享板块的奖励
 */
public class ShareRewardInfo extends BaseInfo {
	public int expIncrement;

	public ShareRewardInfo() {
	}

	/**
	 * Reads the BaseInfo part first and expIncrement second, mirroring the order in writeToParcel.
	 */
	protected ShareRewardInfo(Parcel source) {
		super(source);
		this.expIncrement = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.expIncrement);
	}

	public static final Creator<ShareRewardInfo> CREATOR = new Creator<ShareRewardInfo>() {
		@Override
		public ShareRewardInfo createFromParcel(Parcel source) {
			return new ShareRewardInfo(source);
		}

		@Override
		public ShareRewardInfo[] newArray(int size) {
			return new ShareRewardInfo[size];
		}
	};
}
