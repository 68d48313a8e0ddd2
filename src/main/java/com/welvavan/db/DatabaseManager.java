package com.welvavan.db;

import com.welvavan.framework.base.db.AbstractBaseDb;
import com.welvavan.framework.base.db.DbCommand;
import com.welvavan.framework.base.db.DbError;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.DownloadInfo;
import com.welvavan.module.ResDbInfo;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * The download addresses of the game records (hlx_res_info) as DownloadInfo. The async methods
 * post a DbTypeCodes event: 2 with (success, list or null, context) for a query, 3 with (success,
 * appid, null) for a delete.
 */
public class DatabaseManager extends AbstractBaseDb {
	private static final String TAG = "DatabaseManager";

	private static DatabaseManager sInstance;

	public static synchronized DatabaseManager getInstance() {
		if (sInstance == null) {
			sInstance = new DatabaseManager();
			sInstance.setDbContext(DbManager.getDatabase());
		}
		return sInstance;
	}

	public void queryDownloadInfo(final Object context) {
		asyncExecute(new DbCommand<List<DownloadInfo>>() {
			@Override
			public void execute() throws Exception {
				Dao<ResDbInfo, Long> dao = getDao(ResDbInfo.class);
				List<DownloadInfo> infos = new ArrayList<>();
				for (ResDbInfo record : dao.queryForAll()) {
					infos.add(toDownloadInfo(record));
				}
				getResult().result = infos;
			}

			@Override
			public void onSuccess(Object result) {
				EventNotifyCenter.notifyEvent(DbTypeCodes.class, 2, true, result, context);
			}

			@Override
			public void onFailure(DbError error) {
				EventNotifyCenter.notifyEvent(DbTypeCodes.class, 2, false, null, context);
			}
		});
	}

	public void queryDownloadInfos(Object context) {
		queryDownloadInfo(context);
	}

	/**
	 * Read at once; null when the game has no record or the read fails.
	 */
	public DownloadInfo getDownloadInfo(long appId) {
		try {
			Dao<ResDbInfo, Long> dao = getDao(ResDbInfo.class);
			ResDbInfo record = dao.queryForId(appId);
			return record == null ? null : toDownloadInfo(record);
		} catch (Exception e) {
			Logger.e(TAG, "query " + appId + " failed " + e);
			return null;
		}
	}

	public void deleteDownloadInfo(final long appId) {
		asyncExecute(new DbCommand<Void>() {
			@Override
			public void execute() throws Exception {
				Dao<ResDbInfo, Long> dao = getDao(ResDbInfo.class);
				dao.deleteById(appId);
			}

			@Override
			public void onSuccess(Object result) {
				EventNotifyCenter.notifyEvent(DbTypeCodes.class, 3, true, appId, null);
			}

			@Override
			public void onFailure(DbError error) {
				EventNotifyCenter.notifyEvent(DbTypeCodes.class, 3, false, appId, null);
			}
		});
	}

	private static DownloadInfo toDownloadInfo(ResDbInfo record) {
		DownloadInfo info = new DownloadInfo();
		info.appid = record.appid;
		info.downloadingUrl = record.downloadingUrl;
		info.dataDownUrl = record.dataDownUrl;
		return info;
	}
}
