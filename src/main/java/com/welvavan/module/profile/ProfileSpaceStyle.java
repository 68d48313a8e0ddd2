package com.welvavan.module.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * 空间样式列表中的一个样式
 */
public class ProfileSpaceStyle extends SpaceStyleInfo implements Parcelable
{
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<ProfileSpaceStyle> CREATOR = JsonParcels.creator(ProfileSpaceStyle.class);
}
