package com.welvavan.module.area;

import android.os.Parcel;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.game.GameSimilar;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版游戏详情：游戏信息和“为你推荐”
 */
public class AreaInfo extends BaseInfo
{
	public GameInfo gameinfo;
	public List<SimilarAppInfo> similarList = new ArrayList<>();

	/** 把为你推荐转成相近游戏列表用的 GameSimilar，appid 不是数字的略过 */
	public static List<GameSimilar> convertSimilarOldBean(AreaInfo info)
	{
		List<GameSimilar> list = new ArrayList<>();
		if (info == null || info.similarList == null)
		{
			return list;
		}
		for (SimilarAppInfo app : info.similarList)
		{
			try
			{
				GameSimilar similar = new GameSimilar();
				similar.setAppID(Long.parseLong(app.appid));
				similar.setAppLogo(app.applogo);
				similar.setAppTitle(app.apptitle);
				list.add(similar);
			}
			catch (NumberFormatException e)
			{
				// 没有有效的 appid
			}
		}
		return list;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<AreaInfo> CREATOR = JsonParcels.creator(AreaInfo.class);
}
