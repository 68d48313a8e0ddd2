/*
 * Keeps an in-memory, newest-first list of stored transfer records in step with the database. load
 * reads the rows on a background task. applyLoadedRecords then sorts them, drops those whose file
 * is gone, swaps the list in, refreshes install states and calls the one stored listener.
 * addRecord and deleteRecord change the list at once and queue the database write, and each of
 * these steps stamps lastUpdateTime, which load and isUpdatedAfter compare with callers' times.
 * clear drops the list, so the next load reads the database again.
 */
package com.welvavan.share.translate.manager;

import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.logger.Logger;
import com.welvavan.share.RapidShareApplication;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.share.db.ShareDb;
import com.welvavan.share.translate.manager.socket.ConnectionManager;
import com.welvavan.share.util.Callback;
import com.welvavan.share.view.model.ApkInfo;
import com.welvavan.share.view.identity.ShareState;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DBFileRecordManager {
	public static final String TAG = "DBFileRecordManager";
	/**
	 * Replaced under the lock on this; null after clear, and then add and delete only reach the
	 * database.
	 */
	List<FileRecode> recordList = null;
	Callback listener;
	/**
	 * Stops a second load from queueing another read while one is in flight; reset only at the end
	 * of applyLoadedRecords, after the listener has run.
	 */
	private boolean loading = false;
	public static final byte[] LOCK = new byte[1];

	/**
	 * Millis of the last load start, add or delete; 0 after clear.
	 */
	private long lastUpdateTime = 0;
	
	public DBFileRecordManager() {
		recordList = new ArrayList<FileRecode>();
	}
	/**
	 * Runs on the background task. On failure the current list is kept but the listener is still
	 * called, so the screen always gets an answer.
	 */
	private void applyLoadedRecords(boolean succ, List<FileRecode> data) {
		if (succ && data != null) {
			List<FileRecode> loaded = new ArrayList<FileRecode>();
			// Orders by record time descending: for times 100 and 200, compare(100, 200) returns
			// 1, so the record at 200 comes first.
			Collections.sort(data, new Comparator() {
				@Override
				public int compare(Object o, Object o1) {
					return compareByTime((FileRecode) o, (FileRecode) o1);
				}
				// newest first
				public int compareByTime(FileRecode lhs, FileRecode rhs){
					return Long.compare(rhs.getRecodeTime(), lhs.getRecodeTime());
				}
			});
			for (FileRecode his : data) {
				File file = new File(his.getStoragePath());
				// Records whose stored file no longer exists are left out of the list but stay in
				// the database.
				if (file.exists()) {
					his.setRead(true);
					loaded.add(his);
				}
			}
			// The new list is built aside and swapped in one step, so getRecordsCopy sees either
			// the old or the new list, never a half-filled one.
			synchronized (this) {
				recordList = loaded;
			}
			if (listener != null) {
				updateApkStates();
				listener.onResult("");
			}
		} else {
			if (listener != null) {
				updateApkStates();
				listener.onResult("");
			}
		}
		loading = false;
	}
	public synchronized void clear() {
		if (recordList != null) {
			recordList.clear();
			recordList = null;
		}
		loading = false;
		listener = null;
		lastUpdateTime = 0;
	}

	public void load(final Callback listener, long time) {
		if (listener != null) {
			this.listener = listener;
		}
		// Serves the cached list when the caller's time is non-zero and not older than the last
		// change: with lastUpdateTime 400, a caller passing 500 gets the cache, while 0 or 300
		// forces a reload.
		if (recordList != null && time >= lastUpdateTime && time != 0) {
			if (this.listener != null) {
				updateApkStates();
				this.listener.onResult("");
			}
			return;
		}
		if (loading) {
			return;
		}
		loading = true;
		lastUpdateTime = System.currentTimeMillis();
		AsyncTaskCenter.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<FileRecode> fileRecodes;
				try {
					fileRecodes = ShareDb.getInstance().syncGetFileRecordList();
				} catch (SQLException e) {
					Logger.e(TAG, "get file records failed");
					applyLoadedRecords(false, null);
					return;
				}
				applyLoadedRecords(true, fileRecodes);
			}
		});
	}
	/**
	 * Loads the stored records for the record screen; the listener is told when they are ready.
	 */
	public void setRefreshListener(Callback listener, long time) {
		load(listener, time);
	}

	/**
	 * Works on the connection manager's records, not on recordList. For APK records (file type 1)
	 * in STATE_CONNECTING it sets state 0 when the package is not installed, 1 when the record's
	 * version is higher than the installed one, else 2. A stored version of 0 is first read from
	 * the archive and saved on the record.
	 */
	private void updateApkStates() {
		List<FileRecode> records = ConnectionManager.getInstance().getFileRecords();
		if (records != null && records.size() > 0) {
			Map<String, ApkInfo> apkMap = ShareState.getInstance()
					.getApkMapByPackageName();
			for (int i = records.size() - 1; i >= 0; i--) {
				FileRecode his = records.get(i);
				if (his != null && his.getFileType() == 1
						&& his.getDownLoadState() == ShareConfig.STATE_CONNECTING) {
					if (apkMap != null
							&& apkMap.containsKey(his.getApkPkgName())) {
						int ver = his.getApkVersion();
						if (ver == 0) {
							ver = RapidShareApplication.getInstance().getArchiveVersionCode(
									his.getStoragePath());
							his.setApkVersion(ver);
						}
						int rVer = apkMap.get(his.getApkPkgName()).getVersion();
						if (ver > rVer) {
							his.setApkState(1);
						} else {
							his.setApkState(2);
						}
					} else {
						his.setApkState(0);
					}
				}
			}
			if (apkMap != null) {
				apkMap.clear();
			}
		}

	}
	public synchronized void deleteRecord(final FileRecode recode, final boolean flag) {
		// The app is notified only when the record was in the list; the database delete is queued
		// either way.
		if (recordList != null && recordList.contains(recode)) {
			recordList.remove(recode);
			lastUpdateTime = System.currentTimeMillis();
			RapidShareApplication.getInstance().notifyRecordsChanged();
		}
		AsyncTaskCenter.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					ShareDb.getInstance().syncDelFileRecord(recode);
					// The file itself is removed only for received records, only when flag is set,
					// and only after the database delete did not throw.
					if(!recode.isSender() && flag) {
						File file = new File(recode.getStoragePath());
						file.delete();
					}
				} catch (SQLException e) {
					Logger.e(TAG, "delete file record failed");
				}
			}
			
		});  
	}
	public synchronized void addRecord(final FileRecode item) {
		if (recordList != null){
			// Index 0 keeps the newest-first order that applyLoadedRecords sets up.
			recordList.add(0, item);
			lastUpdateTime = System.currentTimeMillis();
		}
		AsyncTaskCenter.getInstance().execute(new Runnable(){

			@Override
			public void run() {
				try {
					ShareDb.getInstance().syncAddFileRecord(item);
				} catch (SQLException e) {
					Logger.e(TAG, "add file record failed");
				}
			}
			
		});
		
    }
	/**
	 * Returns a new list, empty when recordList is null, so callers can iterate without holding
	 * the lock; the record objects inside are shared.
	 */
	public synchronized List<FileRecode> getRecordsCopy() {
		List<FileRecode> copyList = new ArrayList<FileRecode>();
		if (recordList != null) {
			copyList.addAll(recordList);
		}
		return copyList;
	}
	public synchronized void markAllRead() {
		if (recordList != null && recordList.size() > 0) {
			for (FileRecode recode : recordList) {
				recode.setRead(true);
			}
		}
	}

	/**
	 * Not synchronized; a plain comparison with the stamp in millis.
	 */
	public boolean isUpdatedAfter(long time) {
		return lastUpdateTime > time;
	}
}
