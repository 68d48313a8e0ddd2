package com.welvavan.module;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 可升级的游戏（hlx_update_info 表），主键为 appid
 */
@DatabaseTable(tableName = "hlx_update_info")
public class UpgradeDbInfo extends GameDbInfo
{
	/** 1 为已忽略该升级 */
	@DatabaseField(columnName = "ignore")
	public int ignore;

	@DatabaseField(columnName = "updatetime")
	public long updateTime;

	/** 不兼容的机型，逗号分隔 */
	@DatabaseField(columnName = "incompatible")
	public String incompatible;

	@DatabaseField(columnName = "appauthorization")
	public String appauthorization;

	public UpgradeDbInfo()
	{
	}

	public static UpgradeDbInfo getDbInfo(GameInfo info)
	{
		UpgradeDbInfo dbInfo = new UpgradeDbInfo();
		dbInfo.copyFrom(info);
		dbInfo.incompatible = info.incompatibleAndroid;
		dbInfo.updateTime = System.currentTimeMillis();
		return dbInfo;
	}

	public static List<UpgradeDbInfo> getDbInfos(List<GameInfo> infos)
	{
		List<UpgradeDbInfo> list = new ArrayList<>();
		if (infos != null)
		{
			for (GameInfo info : infos)
			{
				list.add(getDbInfo(info));
			}
		}
		return list;
	}

	public static GameInfo getInfo(UpgradeDbInfo dbInfo)
	{
		GameInfo info = dbInfo.toGameInfo();
		info.incompatibleAndroid = dbInfo.incompatible;
		return info;
	}

	public static String getFileName(UpgradeDbInfo dbInfo)
	{
		return dbInfo.actualName != null && dbInfo.actualName.length() > 0 ? dbInfo.actualName
				: GameInfo.buildFileName(dbInfo.apptitle, dbInfo.appid);
	}
}
