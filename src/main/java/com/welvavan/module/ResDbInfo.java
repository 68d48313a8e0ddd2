package com.welvavan.module;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 下载记录（hlx_res_info 表），主键为 appid
 */
@DatabaseTable(tableName = "hlx_res_info")
public class ResDbInfo extends GameDbInfo
{
	/** 安装包签名 */
	@DatabaseField(columnName = "signature")
	public String signature;

	/** 历史版本：存原游戏 id，非历史版本为空 */
	@DatabaseField(columnName = "historyversionflag")
	public String historyVersionFlag;

	public ResDbInfo()
	{
	}

	public static ResDbInfo getDbInfo(GameInfo info)
	{
		ResDbInfo dbInfo = new ResDbInfo();
		dbInfo.copyFrom(info);
		if (info.isHistoryVersionFlag())
		{
			dbInfo.historyVersionFlag = String.valueOf(GameInfo.getAppIdWhenIsHistory(info));
		}
		return dbInfo;
	}

	public static GameInfo getInfo(ResDbInfo dbInfo)
	{
		GameInfo info = dbInfo.toGameInfo();
		if (dbInfo.historyVersionFlag != null && dbInfo.historyVersionFlag.length() > 0)
		{
			try
			{
				info.originAppId = Long.parseLong(dbInfo.historyVersionFlag);
				info.historyVersionFlag = true;
			}
			catch (NumberFormatException e)
			{
				// 不是历史版本
			}
		}
		return info;
	}
}
