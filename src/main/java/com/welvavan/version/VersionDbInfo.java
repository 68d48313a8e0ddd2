package com.welvavan.version;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welvavan.framework.base.utils.StringUtils;

/**
 * A stored app version download, keyed by the url it is fetched from: the full package (restype
 * 0) or the patch (restype 22). downloadStatus 2 marks a download that turned out unusable.
 */
@DatabaseTable(tableName = "hlx_version_info")
public class VersionDbInfo {

	@DatabaseField(id = true, columnName = "url")
	public String url;

	@DatabaseField(columnName = "packname")
	public String packname;

	@DatabaseField(columnName = "name")
	public String name;

	@DatabaseField(columnName = "versioncode")
	public long versioncode;

	@DatabaseField(columnName = "versionname")
	public String versionname;

	@DatabaseField(columnName = "fullurl")
	public String fullUrl;

	@DatabaseField(columnName = "rpkurl")
	public String newRpkUrl;

	@DatabaseField(columnName = "patchurl")
	public String patchurl;

	@DatabaseField(columnName = "apksize")
	public long apksize;

	@DatabaseField(columnName = "content")
	public String content;

	@DatabaseField(columnName = "restype")
	public int restype;

	@DatabaseField(columnName = "downloadstatus")
	public int downloadStatus;

	public VersionDbInfo() {
	}

	/**
	 * The record of a version's download.
	 *
	 * @param patch whether the patch is downloaded instead of the full package
	 */
	public static VersionDbInfo getDbInfo(VersionInfo info, boolean patch, int downloadStatus) {
		VersionDbInfo db = new VersionDbInfo();
		db.packname = info.packname;
		db.name = info.name;
		db.versioncode = info.versioncode;
		db.versionname = info.versionname;
		db.fullUrl = info.url;
		db.newRpkUrl = info.newRpkUrl;
		db.patchurl = info.patchurl;
		db.apksize = info.apksize;
		db.content = info.content;
		db.restype = patch ? 22 : 0;
		db.url = patch ? info.patchurl : fullPackageUrl(info);
		db.downloadStatus = downloadStatus;
		return db;
	}

	public static VersionInfo getInfo(VersionDbInfo db) {
		VersionInfo info = new VersionInfo();
		info.packname = db.packname;
		info.name = db.name;
		info.versioncode = db.versioncode;
		info.versionname = db.versionname;
		info.url = db.fullUrl;
		info.newRpkUrl = db.newRpkUrl;
		info.patchurl = db.patchurl;
		info.apksize = db.apksize;
		info.content = db.content;
		return info;
	}

	/**
	 * The url the full package is fetched from: the rpk one when there is one.
	 */
	static String fullPackageUrl(VersionInfo info) {
		return StringUtils.isEmpty(info.newRpkUrl) ? info.url : info.newRpkUrl;
	}

	@Override
	public String toString() {
		return "VersionDbInfo{url='" + url + "', versioncode=" + versioncode + ", restype=" + restype
				+ ", downloadStatus=" + downloadStatus + '}';
	}
}
