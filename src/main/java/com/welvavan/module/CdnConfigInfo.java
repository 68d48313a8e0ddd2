/*
 * Parcelable configuration record that adds one int, speedLimited, to the data BaseInfo carries.
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配置信息</br>
 * 包含超出下载限速
 */
public class CdnConfigInfo extends BaseInfo implements Parcelable {
	public int speedLimited;

	public CdnConfigInfo() {
	}

	/**
	 * The BaseInfo part must be read first, because writeToParcel writes the superclass data
	 * before speedLimited.
	 */
	protected CdnConfigInfo(Parcel source) {
		super(source);
		speedLimited = source.readInt();
	}

	public final static Creator<CdnConfigInfo> CREATOR = new Creator<CdnConfigInfo>() {
		@Override
		public CdnConfigInfo createFromParcel(Parcel source) {
			return new CdnConfigInfo(source);
		}

		@Override
		public CdnConfigInfo[] newArray(int size) {
			return new CdnConfigInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written last, so it must also be read last.
		dest.writeInt(speedLimited);
	}

	@Override
	public String toString() {
		return "CdnConfigInfo{" +
				"speedLimited=" + speedLimited +
				'}';
	}
}
