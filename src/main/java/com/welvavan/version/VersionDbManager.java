package com.welvavan.version;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.welvavan.db.DbManager;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;

/**
 * The stored app version downloads (VersionDbInfo), in the app's database. Failed reads give null
 * and failed writes are logged.
 */
public class VersionDbManager {
	private static final String TAG = "VersionDbManager";

	private static final VersionDbManager INSTANCE = new VersionDbManager();

	public static VersionDbManager getInstance() {
		return INSTANCE;
	}

	private Dao<VersionDbInfo, String> dao() throws java.sql.SQLException {
		return DaoManager.createDao(DbManager.getDatabase().getConnectionSource(), VersionDbInfo.class);
	}

	private VersionDbInfo findByUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		try {
			return dao().queryForId(url);
		} catch (Exception e) {
			Logger.e(TAG, "query version failed " + e);
			return null;
		}
	}

	/**
	 * The stored full package download of the version, or null.
	 */
	public VersionDbInfo findVersionDbInfo(VersionInfo info) {
		return info == null ? null : findByUrl(VersionDbInfo.fullPackageUrl(info));
	}

	public VersionDbInfo queryDbInfo(VersionInfo info) {
		return findVersionDbInfo(info);
	}

	public VersionDbInfo findByPatchUrl(String patchUrl) {
		return findByUrl(patchUrl);
	}

	public void saveDbInfo(VersionDbInfo info) {
		if (info == null || StringUtils.isEmpty(info.url)) {
			return;
		}
		try {
			dao().createOrUpdate(info);
		} catch (Exception e) {
			Logger.e(TAG, "save version failed " + e);
		}
	}

	public void updateVersionDbInfo(VersionDbInfo info) {
		saveDbInfo(info);
	}

	/**
	 * Deletes the stored full package and patch downloads of the version.
	 */
	public void deleteVersionDbInfo(VersionInfo info) {
		if (info == null) {
			return;
		}
		try {
			Dao<VersionDbInfo, String> dao = dao();
			String url = VersionDbInfo.fullPackageUrl(info);
			if (!StringUtils.isEmpty(url)) {
				dao.deleteById(url);
			}
			if (!StringUtils.isEmpty(info.patchurl)) {
				dao.deleteById(info.patchurl);
			}
		} catch (Exception e) {
			Logger.e(TAG, "delete version failed " + e);
		}
	}
}
