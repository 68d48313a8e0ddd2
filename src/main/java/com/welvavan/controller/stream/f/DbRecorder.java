/*
 * Persists download record changes to DownloadRecordDb and mirrors them into the
 * DownloadRecordManager memory cache. Most writes call a synchronous database operation first and
 * update the cache only when it succeeds. On failure they log and throw DbUpdateException wrapping
 * the database error. reportState differs in that a failed state write is only logged. getRecord
 * reads the cache alone, while queryRecord goes to the database.
 */
package com.welvavan.controller.stream.f;

import android.os.Looper;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.record.db.DownloadRecordDb;
import com.welvavan.controller.stream.channel.ex.DbUpdateException;
import com.welvavan.framework.base.db.DbResult;
import com.welvavan.logger.Logger;

/**
 * 下载记录到数据库
 */
public class DbRecorder implements DownloadRecorder {

    private final static String TAG = "DbRecorder";

    @Override
    public DownloadRecord getRecord(String key) {
        // No database access here; the result is whatever the manager holds for key.
        DownloadRecord record = DownloadRecordManager.getInstance().getRecord(key);
        return record;
    }

    @Override
    public DownloadRecord queryRecord(String key) throws DbUpdateException {
        DbResult<DownloadRecord> qr = DownloadRecordDb.getInstance().syncGetRecord(key);
        DownloadRecord record = null;
        // A result that is neither successful nor failed leaves record null, so callers receive
        // null rather than an exception.
        if (qr.isSucc()) {
            record = qr.result;
        } else if (qr.isFailed()) {
            throw new DbUpdateException(qr.error.getException());
        }
        return record;
    }

    @Override
    public void updateRecord(DownloadRecord record) throws DbUpdateException {
        // Create-or-update writes the whole record; only after it succeeds is the cached copy
        // replaced via updateRecord.
        DbResult dr = DownloadRecordDb.getInstance().syncCreateOrUpdate(record);
        if (!dr.isSucc()) {
            Logger.e(TAG, "update err " + dr.error + ", record " + record);
            throw new DbUpdateException(dr.error.getException());
        } else {
            DownloadRecordManager.getInstance().updateRecord(record);
        }
    }

    @Override
    public void reportProgress(DownloadRecord record) throws DbUpdateException {
        DbResult dr = DownloadRecordDb.getInstance().syncUpdateRecord(record);
        if (!dr.isSucc()) {
            Logger.e(TAG, "report progress err " + dr.error + ", record " + record);
            throw new DbUpdateException(dr.error.getException());
        } else {
            DownloadRecordManager.getInstance().reportProgress(record);
        }
    }

    @Override
    public void reportPause(DownloadRecord record) throws DbUpdateException {
        DbResult dr = DownloadRecordDb.getInstance().updatePauseAndError(record);
        if (!dr.isSucc()) {
            Logger.e(TAG, "reportPause err " + dr.error + ", record " + record);
            throw new DbUpdateException(dr.error.getException());
        } else {
            DownloadRecordManager.getInstance().reportPause(record);
        }
    }

    @Override
    public void reportError(DownloadRecord record) throws DbUpdateException {
        DbResult dr = DownloadRecordDb.getInstance().syncUpdateError(record);
        if (!dr.isSucc()) {
            Logger.e(TAG, "reportError err " + dr.error + ", record " + record);
            throw new DbUpdateException(dr.error.getException());
        } else {
            DownloadRecordManager.getInstance().reportError(record);
        }
    }

    @Override
    public void reportHttpStatusCode(DownloadRecord record) throws DbUpdateException {
        DbResult dr = DownloadRecordDb.getInstance().syncUpdateHttpStatusCode(record);
        if (!dr.isSucc()) {
            Logger.e(TAG, "reportHttpStatusCode err " + dr.error + ", record " + record);
            throw new DbUpdateException(dr.error.getException());
        } else {
            DownloadRecordManager.getInstance().reportHttpStatusCode(record);
        }
    }

    @Override
    public void reportState(DownloadRecord record) throws DbUpdateException {
        // Same database call as prepare but with false as the flag, and a failure is logged but
        // not thrown.
        DbResult dr = DownloadRecordDb.getInstance().syncUpdateState(record, false);
        if (dr.isSucc()) {
            DownloadRecordManager.getInstance().updateState(record, false);
        } else {
            // 不需要影响 下载
            Logger.e(TAG, "reportState err " + dr.error + ", record " + record);
        }
    }

    @Override
    public void prepare(DownloadRecord record) throws DbUpdateException {
        // Writes the state with the flag set to true and, unlike reportState, throws when the
        // write fails.
        DbResult dr = DownloadRecordDb.getInstance().syncUpdateState(record, true);
        if (!dr.isSucc()) {
            Logger.e(TAG, "prepare err " + dr.error + ", record " + record);
            throw new DbUpdateException(dr.error.getException());
        } else {
            DownloadRecordManager.getInstance().updateState(record, true);
        }
    }

    @Override
    public void changeUrl(DownloadRecord record, String newUrl) throws DbUpdateException {
        // The database switch gets a clone of the record, while the cache switch gets the original
        // object along with its current name.
        DbResult dr = DownloadRecordDb.getInstance().syncSwitchKey(record.clone(), newUrl);
        if (!dr.isSucc()) {
            Logger.e(TAG, "resetKey err " + dr.error + ", record " + record);
            throw new DbUpdateException(dr.error.getException());
        } else {
            DownloadRecordManager.getInstance().switchKey(record, newUrl, record.name);
        }
    }

    @Override
    public void updateName(String url, String src) throws DbUpdateException {
        // The name is updated by URL rather than by record, both in the database and in the cache.
        DbResult dr = DownloadRecordDb.getInstance().syncUpdateName(url, src);
        if (!dr.isSucc()) {
            Logger.e(TAG, "updateName err " + dr.error + ", url " + url);
            throw new DbUpdateException(dr.error.getException());
        } else {
            DownloadRecordManager.getInstance().updateName(url, src);
        }
    }

    @Override
    public DownloadRecord deleteRecordByUrl(String url) throws DbUpdateException {
        DownloadRecord r = null;
        // Compares thread ids to detect the Android main thread.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            // On the main thread the delete is queued asynchronously and the cached record is
            // removed at once, without waiting for or checking the database result.
            DownloadRecordDb.getInstance().asyncDeleteRecord(url);
            r = DownloadRecordManager.getInstance().removeRecord(url);
        } else {
            // Off the main thread the delete runs synchronously and the cache entry is removed
            // only if it succeeded; either path returns what the cache's removeRecord gave back.
            DbResult dr = DownloadRecordDb.getInstance().syncDeleteRecord(url);
            if (!dr.isSucc()) {
                Logger.e(TAG, "deleteByUrl err " + dr.error + ", url " + url);
                throw new DbUpdateException(dr.error.getException());
            } else {
                r = DownloadRecordManager.getInstance().removeRecord(url);
            }
        }
        return r;
    }
}
