package com.welvavan.module.topic;

import android.os.Parcel;

import com.welvavan.data.JsonParcels;
import com.welvavan.module.BaseInfo;

/**
 * 发帖权限：能否发帖、发游戏帖、应用帖、图文帖、视频帖（1 为可以），不能时提示 title 和 message；视频帖另给出
 * 视频处理库（32 位、64 位）的地址和 md5
 */
public class CreatePowerInfo extends BaseInfo
{
	public int ispower;
	public int isgame;
	public int isapp;
	public int isrich;
	public int isvideo;
	public String message;
	public String videosourl;
	public String videosomd5;
	public String video64sourl;
	public String video64somd5;

	public boolean isPower()
	{
		return ispower == 1;
	}

	public boolean isGamePower()
	{
		return isgame == 1;
	}

	public boolean isAppPower()
	{
		return isapp == 1;
	}

	public boolean isRichPower()
	{
		return isrich == 1;
	}

	public boolean isVideoPower()
	{
		return isvideo == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<CreatePowerInfo> CREATOR = JsonParcels.creator(CreatePowerInfo.class);
}
