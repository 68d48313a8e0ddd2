package com.welvavan.module.profile;

import android.os.Parcel;

import com.welvavan.data.JsonParcels;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;

/**
 * 关注、粉丝、好友列表
 */
public class Friendships extends BaseMoreInfo
{
	public ArrayList<FriendshipInfo> friendships = new ArrayList<>();

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<Friendships> CREATOR = JsonParcels.creator(Friendships.class);
}
