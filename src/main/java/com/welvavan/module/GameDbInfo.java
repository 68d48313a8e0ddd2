package com.welvavan.module;

import com.j256.ormlite.field.DatabaseField;
import com.welvavan.framework.base.utils.StringUtils;

/**
 * 下载记录表与升级表共有的列（ORMLite 会读取父类的字段），列名即字段名的小写
 */
public abstract class GameDbInfo
{
	@DatabaseField(columnName = "appid", id = true)
	public long appid;
	@DatabaseField(columnName = "apptitle")
	public String apptitle;
	@DatabaseField(columnName = "appdesc")
	public String appdesc;
	@DatabaseField(columnName = "appsize")
	public String appsize;
	@DatabaseField(columnName = "applogo")
	public String applogo;
	@DatabaseField(columnName = "apptags")
	public String apptags;
	@DatabaseField(columnName = "applanguage")
	public String applanguage;
	@DatabaseField(columnName = "appversion")
	public String appversion;
	@DatabaseField(columnName = "categoryname")
	public String categoryname;
	@DatabaseField(columnName = "opentype")
	public int opentype;
	@DatabaseField(columnName = "apptype")
	public Integer apptype;
	@DatabaseField(columnName = "packname")
	public String packname;
	@DatabaseField(columnName = "appcrc")
	public String appcrc;
	@DatabaseField(columnName = "shareurl")
	public String shareurl;
	@DatabaseField(columnName = "share")
	public boolean share;
	@DatabaseField(columnName = "username")
	public String username;
	@DatabaseField(columnName = "system")
	public String system;
	@DatabaseField(columnName = "versioncode")
	public int versionCode;
	@DatabaseField(columnName = "storagepath")
	public String storagePath;
	@DatabaseField(columnName = "businesstype")
	public int businessType;
	@DatabaseField(columnName = "appcrackdesc")
	public String appcrackdesc;
	@DatabaseField(columnName = "needlogin")
	public boolean needlogin;
	@DatabaseField(columnName = "downloadingurl")
	public String downloadingUrl;
	@DatabaseField(columnName = "extract360")
	public String extract360;
	@DatabaseField(columnName = "downloadstatus")
	public int downloadStatus;
	@DatabaseField(columnName = "filepath")
	public String filePath;
	@DatabaseField(columnName = "actualname")
	public String actualName;
	@DatabaseField(columnName = "pagesize")
	public long pageSize;
	@DatabaseField(columnName = "fromwap")
	public int fromWap;
	@DatabaseField(columnName = "releasenotes")
	public String releaseNotes;
	@DatabaseField(columnName = "md5")
	public String md5;
	@DatabaseField(columnName = "chksum")
	public String chksum;
	@DatabaseField(columnName = "urls")
	public String urls;
	@DatabaseField(columnName = "downfiletype")
	public int downFileType;
	@DatabaseField(columnName = "opencloudtype")
	public int openCloudType;
	@DatabaseField(columnName = "categoryalias")
	public String categoryalias;
	/** 备用下载地址（GameInfo.localurl） */
	@DatabaseField(columnName = "cdnurl")
	public String cdnUrl;
	@DatabaseField(columnName = "datadownurl")
	public String dataDownUrl;
	@DatabaseField(columnName = "virtualapp")
	public int virtualApp;
	/** 加密方式（GameInfo.encode） */
	@DatabaseField(columnName = "reserve1")
	public String reserve1;
	@DatabaseField(columnName = "reserve2")
	public String reserve2;
	@DatabaseField(columnName = "reserve3")
	public String reserve3;
	/** 最终文件名（GameInfo.filename） */
	@DatabaseField(columnName = "reserve4")
	public String reserve4;
	@DatabaseField(columnName = "reserve5")
	public String reserve5;
	@DatabaseField(columnName = "reserve6")
	public String reserve6;
	@DatabaseField(columnName = "reserve7")
	public String reserve7;
	@DatabaseField(columnName = "reserve8")
	public String reserve8;
	/** 免流 CDN 地址（CdnSegmentUrl.freeCdnUrl） */
	@DatabaseField(columnName = "reserve9")
	public String reserve9;
	@DatabaseField(columnName = "reserve10")
	public String reserve10;
	@DatabaseField(columnName = "speed")
	public int speed;
	@DatabaseField(columnName = "encoded")
	public int encoded;
	@DatabaseField(columnName = "url0")
	public String url0;
	@DatabaseField(columnName = "url1")
	public String url1;
	@DatabaseField(columnName = "url2")
	public String url2;
	@DatabaseField(columnName = "url3")
	public String url3;
	@DatabaseField(columnName = "url4")
	public String url4;
	@DatabaseField(columnName = "packagetype")
	public int packageType;

	public String getAppTitle()
	{
		return apptitle;
	}

	public String getFinalFileName()
	{
		return reserve4;
	}

	public String getEncodeType()
	{
		return reserve1;
	}

	public long getCrc32()
	{
		return GameInfo.parseCrc32(appcrc);
	}

	public boolean isCdnBackupsEmpty()
	{
		return StringUtils.isEmpty(url0) && StringUtils.isEmpty(url1) && StringUtils.isEmpty(url2)
				&& StringUtils.isEmpty(url3) && StringUtils.isEmpty(url4) && StringUtils.isEmpty(reserve9);
	}

	/**
	 * 该记录的任一下载地址是否为 url
	 */
	public boolean contains(String url)
	{
		if (url == null)
		{
			return false;
		}
		return url.equals(downloadingUrl) || url.equals(dataDownUrl) || url.equals(cdnUrl) || url.equals(url0)
				|| url.equals(url1) || url.equals(url2) || url.equals(url3) || url.equals(url4) || url.equals(reserve9);
	}

	/** 从游戏信息复制要保存的列 */
	void copyFrom(GameInfo info)
	{
		appid = info.appid;
		apptitle = info.apptitle;
		appdesc = info.appdesc;
		appsize = info.appsize;
		applogo = info.applogo;
		apptags = info.apptags;
		applanguage = info.applanguage;
		appversion = info.appversion;
		categoryname = info.categoryname;
		apptype = info.apptype;
		packname = info.packname;
		appcrc = info.appcrc;
		shareurl = info.shareurl;
		share = info.share;
		username = info.username;
		system = info.system;
		versionCode = info.versionCode;
		businessType = info.businessType;
		appcrackdesc = info.appcrackdesc;
		needlogin = info.needlogin;
		downloadingUrl = info.downloadingUrl;
		extract360 = info.extract360;
		pageSize = info.pageSize;
		releaseNotes = info.releaseNotes;
		downFileType = info.downFileType;
		cdnUrl = info.localurl == null ? null : info.localurl.url;
		dataDownUrl = info.dataDownUrl;
		reserve1 = info.encode;
		reserve4 = info.filename;
		packageType = info.packageType;
		CdnSegmentUrl cdn = info.cdnUrls3;
		if (cdn != null)
		{
			speed = cdn.speed;
			encoded = cdn.encoded;
			url0 = cdn.url0;
			url1 = cdn.url1;
			url2 = cdn.url2;
			url3 = cdn.url3;
			url4 = cdn.url4;
			reserve9 = cdn.freeCdnUrl;
		}
	}

	/** 还原成游戏信息 */
	GameInfo toGameInfo()
	{
		GameInfo info = new GameInfo();
		info.appid = appid;
		info.apptitle = apptitle;
		info.appdesc = appdesc;
		info.appsize = appsize;
		info.applogo = applogo;
		info.apptags = apptags;
		info.applanguage = applanguage;
		info.appversion = appversion;
		info.categoryname = categoryname;
		info.apptype = apptype;
		info.packname = packname;
		info.appcrc = appcrc;
		info.shareurl = shareurl;
		info.share = share;
		info.username = username;
		info.system = system;
		info.versionCode = versionCode;
		info.businessType = businessType;
		info.appcrackdesc = appcrackdesc;
		info.needlogin = needlogin;
		info.downloadingUrl = downloadingUrl;
		info.extract360 = extract360;
		info.pageSize = pageSize;
		info.releaseNotes = releaseNotes;
		info.downFileType = downFileType;
		if (!StringUtils.isEmpty(cdnUrl))
		{
			info.localurl = new GameDownloadUrl();
			info.localurl.url = cdnUrl;
		}
		info.dataDownUrl = dataDownUrl;
		info.encode = reserve1;
		info.filename = reserve4;
		info.packageType = packageType;
		if (!isCdnBackupsEmpty())
		{
			CdnSegmentUrl cdn = new CdnSegmentUrl();
			cdn.speed = speed;
			cdn.encoded = encoded;
			cdn.url0 = url0;
			cdn.url1 = url1;
			cdn.url2 = url2;
			cdn.url3 = url3;
			cdn.url4 = url4;
			cdn.freeCdnUrl = reserve9;
			info.cdnUrls3 = cdn;
		}
		return info;
	}

	/** 同一个 appid 即同一条记录 */
	@Override
	public boolean equals(Object o)
	{
		return o != null && o.getClass() == getClass() && ((GameDbInfo) o).appid == appid;
	}

	@Override
	public int hashCode()
	{
		return (int) (appid ^ (appid >>> 32));
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "{appid=" + appid + ", apptitle='" + apptitle + "', versionCode=" + versionCode
				+ ", downloadStatus=" + downloadStatus + ", downloadingUrl='" + downloadingUrl + "'}";
	}
}
