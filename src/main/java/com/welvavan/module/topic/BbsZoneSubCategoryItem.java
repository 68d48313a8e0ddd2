package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;

/**
 * 版块分类里的一个版块，isSubscribe 为 1 表示已关注
 */
public class BbsZoneSubCategoryItem implements Parcelable
{
	public int categoryID;
	public String title;
	public String icon;
	public long viewCount;
	public long postCount;
	public int isSubscribe;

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

	public static final Creator<BbsZoneSubCategoryItem> CREATOR = JsonParcels.creator(BbsZoneSubCategoryItem.class);
}
