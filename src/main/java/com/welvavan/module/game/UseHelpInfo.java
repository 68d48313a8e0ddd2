package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * 使用帮助里的一篇
 */
public class UseHelpInfo implements Parcelable
{
	public int id;
	public String title;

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

	public static final Creator<UseHelpInfo> CREATOR = JsonParcels.creator(UseHelpInfo.class);
}
