package com.welvavan.db;

import com.welvavan.logger.Logger;
import com.welvavan.module.ResDbInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The game download records (hlx_res_info), read and written at once on the calling thread. A
 * read that fails gives null or an empty list; a write that fails is logged.
 */
public class DownloadDbHelper {
	private static final String TAG = "DownloadDbHelper";

	private static final DownloadDbHelper INSTANCE = new DownloadDbHelper();

	public static DownloadDbHelper getInstance() {
		return INSTANCE;
	}

	private Dao<ResDbInfo, Long> dao() throws SQLException {
		return DaoManager.createDao(DbManager.getDatabase().getConnectionSource(), ResDbInfo.class);
	}

	public List<ResDbInfo> queryAll() {
		try {
			return dao().queryForAll();
		} catch (Exception e) {
			Logger.e(TAG, "query all failed " + e);
			return new ArrayList<>();
		}
	}

	public ResDbInfo queryRecord(long appId) {
		try {
			return dao().queryForId(appId);
		} catch (Exception e) {
			Logger.e(TAG, "query " + appId + " failed " + e);
			return null;
		}
	}

	/**
	 * The first record that has url among its download addresses.
	 */
	public ResDbInfo getRecordByUrl(String url) {
		if (url == null) {
			return null;
		}
		for (ResDbInfo info : queryAll()) {
			if (info.contains(url)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Inserts the record or replaces the one with its appid.
	 */
	public void upsertRecord(ResDbInfo info) {
		try {
			dao().createOrUpdate(info);
		} catch (Exception e) {
			Logger.e(TAG, "save " + info.appid + " failed " + e);
		}
	}

	public void deleteByAppId(long appId) {
		try {
			dao().deleteById(appId);
		} catch (Exception e) {
			Logger.e(TAG, "delete " + appId + " failed " + e);
		}
	}

	public void updateSignature(long appId, String signature) {
		try {
			UpdateBuilder<ResDbInfo, Long> builder = dao().updateBuilder();
			builder.updateColumnValue("signature", signature).where().eq("appid", appId);
			builder.update();
		} catch (Exception e) {
			Logger.e(TAG, "update signature of " + appId + " failed " + e);
		}
	}

	// The names the callers use for the same reads and writes.

	public List<ResDbInfo> getAllResDbInfos() {
		return queryAll();
	}

	public List<ResDbInfo> getAllResDbInfo() {
		return queryAll();
	}

	public List<ResDbInfo> syncQueryDownloadGameInfos() {
		return queryAll();
	}

	public List<ResDbInfo> getRecords() {
		return queryAll();
	}

	public List<ResDbInfo> getAllRecords() {
		return queryAll();
	}

	public ResDbInfo findByAppId(long appId) {
		return queryRecord(appId);
	}

	public ResDbInfo getResDbInfo(long appId) {
		return queryRecord(appId);
	}

	public ResDbInfo getDbInfo(long appId) {
		return queryRecord(appId);
	}

	public ResDbInfo queryByAppId(long appId) {
		return queryRecord(appId);
	}

	public ResDbInfo queryResDbInfo(long appId) {
		return queryRecord(appId);
	}

	public ResDbInfo query(long appId) {
		return queryRecord(appId);
	}

	public ResDbInfo queryResDbInfoByUrl(String url) {
		return getRecordByUrl(url);
	}

	public void insertRecord(ResDbInfo info) {
		upsertRecord(info);
	}

	public void updateResDbInfo(ResDbInfo info) {
		upsertRecord(info);
	}

	public void saveRecord(ResDbInfo info) {
		upsertRecord(info);
	}

	public void save(ResDbInfo info) {
		upsertRecord(info);
	}

	public void deleteResDbInfo(long appId) {
		deleteByAppId(appId);
	}

	public void deleteRecord(long appId) {
		deleteByAppId(appId);
	}

	public void delete(long appId) {
		deleteByAppId(appId);
	}
}
