package com.welvavan.module.home;

import android.os.Parcel;

import com.welvavan.data.JsonParcels;

/**
 * 精品、最新、排行列表：游戏、广告位和分页，与 ResourceInfo 相同
 */
public class FineResourceInfo extends ResourceInfo
{
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<FineResourceInfo> CREATOR = JsonParcels.creator(FineResourceInfo.class);
}
