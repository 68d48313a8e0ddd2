package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.game.AppPermissions;
import com.welvavan.data.game.AppTypes;
import com.welvavan.data.game.DownloadAboutGameGiftStat;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.data.game.book.AppBookInfo;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.tencentgame.statistics.TencentZoneDownloadStat;
import com.welvavan.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏（资源）信息，字段名即接口返回的 json 字段名
 */
public class GameInfo implements Parcelable
{
	/** 网盘下载类型 */
	public enum DownloadType
	{
		BAIDU_CLOUD("https://pan.baidu.com"),
		QIHU_CLOUD("http://yunpan.cn");

		private final String location;

		DownloadType(String location)
		{
			this.location = location;
		}

		public String getLocation()
		{
			return location;
		}
	}

	public long appid;
	public String apptitle;
	public String appEname;
	public String applogo;
	public String appdesc;
	public String shortdesc;
	public String appWelfareDesc;
	public String appsize;
	public String apptags;
	public String applanguage;
	public String appversion;
	public int versionCode;
	public String packname;
	public String appcrc;
	public String categoryname;
	public String categoryColor;
	public int category;
	public Integer apptype;
	public String username;
	public String system;
	public String appcrackdesc;
	public String releaseNotes;
	public String incompatibleAndroid;
	public long createTime;
	public long updateTime;
	public String downCount;

	public int downFileType;
	public int businessType;
	public int packageType;
	/** 1：BT 游戏，2：H5 游戏 */
	public int gameType;
	/** H5 游戏屏幕方向，1 为横屏 */
	public int orientation;
	/** 1：合作厂商游戏 */
	public int cooperationProducer;
	public int isOnlineOrAdvert;
	public int isTeenagers;
	public int isGift;
	public int isMLRecommend;
	public int openMode;
	public boolean needlogin;
	public boolean share;
	public String shareurl;
	public String pageUrl;

	public GameDownloadUrl localurl;
	public GameDownloadUrl onlineurl;
	public List<GameDownloadUrl> onlineurllist;
	public List<GameDownloadUrl> clouddownlist;
	public CdnSegmentUrl cdnUrls3;
	public String dataDownUrl;
	public String extract360;
	public String encode;
	public String filename;

	public List<String> imageresource;
	public int imageResourceDirection;
	public String imageParams;
	public List<AppTypes> appTypes;
	public ArrayList<AppPermissions> appPermissions;
	public String appPrivacyPolicy;
	public int policyType;
	public String appIcp;
	public String appIcpJump;
	public String orderTitle;
	public int orderType;
	public int ranking;

	/** 定制页面的配色 */
	public int viewCustomized;
	public String backgroundColor;
	public String backgroundColorQuote;
	public String fontColor1st;
	public String fontColor2nd;
	public String separatorColor;

	public AppBookInfo appBook;

	/** 历史版本：原游戏 id，转换后 appid 为该版本专用的 id */
	public boolean historyVersionFlag;
	public long originAppId;

	// 以下为本地字段，不来自接口
	public String downloadingUrl;
	public long pageSize;
	public boolean resume;
	public String timeInterval;
	public String tongjiPage;
	public String gamePage;
	public String searchGameKey;
	public DownloadOriginStatistics originSta;
	public DownloadAboutGameGiftStat aboutGameGiftStat;
	public TencentZoneDownloadStat tencentZoneDownloadStat;

	public GameInfo()
	{
	}

	public String getAppTitle()
	{
		return apptitle;
	}

	public String getCategoryname()
	{
		return categoryname;
	}

	public Integer getApptype()
	{
		return apptype;
	}

	public List<String> getTagList()
	{
		return parseTags(apptags);
	}

	public boolean appIsBtSdkGame()
	{
		return gameType == 1;
	}

	public boolean gameTypeIsH5()
	{
		return gameType == 2;
	}

	public boolean isH5LandscapeGame()
	{
		return gameTypeIsH5() && orientation == 1;
	}

	public boolean isCooperationProducerGame()
	{
		return cooperationProducer == 1;
	}

	public boolean isXapkType()
	{
		return downFileType == 19;
	}

	public boolean isViewCustomized()
	{
		return viewCustomized == 1;
	}

	public boolean isHistoryVersionFlag()
	{
		return historyVersionFlag;
	}

	/**
	 * appcrc 为十进制或十六进制的 crc32，无法解析时为 0（不校验）
	 */
	public long getCrc32()
	{
		return parseCrc32(appcrc);
	}

	static long parseCrc32(String crc)
	{
		if (StringUtils.isEmpty(crc))
		{
			return 0;
		}
		try
		{
			return Long.parseLong(crc.trim());
		}
		catch (NumberFormatException e)
		{
			try
			{
				return Long.parseLong(crc.trim(), 16);
			}
			catch (NumberFormatException e2)
			{
				return 0;
			}
		}
	}

	static List<String> parseTags(String tags)
	{
		List<String> list = new ArrayList<>();
		if (!StringUtils.isEmpty(tags))
		{
			for (String tag : tags.split(","))
			{
				String t = tag.trim();
				if (t.length() > 0)
				{
					list.add(t);
				}
			}
		}
		return list;
	}

	public static boolean isModGame(List<String> tags)
	{
		return tags != null && (tags.contains("畅玩") || tags.contains("MOD版"));
	}

	public static boolean isModGame(String apptags)
	{
		return isModGame(parseTags(apptags));
	}

	/** 安装包类：apk、xapk/apks、apk 补丁 */
	public static boolean isAppType(int downFileType)
	{
		return downFileType == 0 || downFileType == 19 || downFileType == 22;
	}

	/** 带数据包（obb/data）的包类型 */
	public static boolean isHasDataType(int packageType)
	{
		return packageType == 2 || packageType == 3;
	}

	public static boolean isFreeCdnDownload(CdnSegmentUrl cdnUrl)
	{
		return cdnUrl != null && !StringUtils.isEmpty(cdnUrl.freeCdnUrl);
	}

	public static boolean isCdnBackupsEmpty(GameInfo info)
	{
		return info.cdnUrls3 == null || info.cdnUrls3.isCdnBackupsEmpty();
	}

	public static String getFileName(GameInfo info)
	{
		return buildFileName(info.apptitle, info.appid);
	}

	public static String getFileName(ResDbInfo info)
	{
		if (!StringUtils.isEmpty(info.actualName))
		{
			return info.actualName;
		}
		return buildFileName(info.apptitle, info.appid);
	}

	static String buildFileName(String title, long appid)
	{
		String name = title == null ? null : FormatUtils.normalizeFileName(title);
		return StringUtils.isEmpty(name) ? String.valueOf(appid) : name;
	}

	/**
	 * 历史版本在列表中给每个版本一个专用 id（负数，由原 id 和版本号组成），原 id 记在 originAppId
	 */
	public static void transferAppIdWhenIsHistory(GameInfo info)
	{
		if (info == null || info.originAppId != 0)
		{
			return;
		}
		info.historyVersionFlag = true;
		info.originAppId = info.appid;
		info.appid = -(info.appid * 1000000L + Math.abs(info.versionCode % 1000000));
	}

	public static long getAppIdWhenIsHistory(GameInfo info)
	{
		return info.isHistoryVersionFlag() && info.originAppId != 0 ? info.originAppId : info.appid;
	}

	@Override
	public String toString()
	{
		return "GameInfo{appid=" + appid + ", apptitle='" + apptitle + "', versionCode=" + versionCode + "}";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/** 全部字段以 json 写入，读出时按实际类型还原 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<GameInfo> CREATOR = JsonParcels.creator(GameInfo.class);
}
