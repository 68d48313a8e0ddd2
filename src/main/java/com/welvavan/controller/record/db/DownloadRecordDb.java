/*
 * Persists download records in an ORMLite table through a lazily created singleton whose database
 * context is looked up by the name given to setDbName. Each operation wraps its DAO work either in
 * a DbSyncCommand, run by syncExecute to return a DbResult, or in a DbCommand passed to
 * asyncExecute, whose outcome arrives in onSuccess or onFailure. Lookups, deletes and key switches
 * address a row by its id, which callers pass as a game id. Most partial updates instead select
 * rows by the url column and write only named columns, and some first insert the record with
 * createIfNotExists so that the update has a row to hit. loadAllRecords also checks the table
 * against the file system, leaving out records whose files are gone and pausing records left in
 * the downloading state.
 */
package com.welvavan.controller.record.db;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.framework.DataBaseGuard;
import com.welvavan.framework.NetworkEvents;
import com.welvavan.framework.base.db.AbstractBaseDb;
import com.welvavan.framework.base.db.DbCommand;
import com.welvavan.framework.base.db.DbContext;
import com.welvavan.framework.base.db.DbError;
import com.welvavan.framework.base.db.DbResult;
import com.welvavan.framework.base.db.DbSyncCommand;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.logger.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadRecordDb extends AbstractBaseDb {
    private static final String TAG = "DownloadRecordDb";
    /**
     * Created on the first getInstance call and never reset in this class, so every later call
     * returns this same object.
     */
    private static DownloadRecordDb instance = null;
    /**
     * Read only when the singleton is first built, so a name set after that does not change the
     * database in use.
     */
    private static String dbName;

    // setDbName must be called before the first call
    public static synchronized DownloadRecordDb getInstance() {
        if (instance == null) {
            instance = new DownloadRecordDb();
            instance.setDbContext(DataBaseGuard.getDbContext(Preconditions.checkNotNull(dbName)));
        }
        return instance;
    }

    public static void setDbName(String dbNameIn) {
        dbName = dbNameIn;
    }

    @Override
    public void setDbContext(DbContext dbContext) {
        super.setDbContext(dbContext);
    }

    /**
     * Looks the row up by its id, here the game id; ORMLite's queryForId gives null when no row
     * matches, so the DbResult's result may be null.
     */
    public DbResult<DownloadRecord> syncGetRecord(final String gameId) {
        DbSyncCommand<DownloadRecord> command = new DbSyncCommand<>(new DbSyncCommand.SyncTask<DownloadRecord>() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                DownloadRecord record = dao.queryForId(gameId);
                getResult().result = record;
            }
        });
        return super.syncExecute(command);
    }

    /**
     * DAO errors are caught inside the task, so the DbResult from syncExecute does not carry them;
     * the outcome is reported only by the success flag in the UI-thread event.
     */
    public DbResult syncDeleteRecord(final String gameId) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                boolean succ = true;
                try {
                    Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                    dao.deleteById(gameId);
                } catch (Exception e) {
                    Logger.logException(TAG, "delete recode failed", e);
                    succ = false;
                }

                // Posted whether or not the delete worked, with the flag and the game id, so a
                // listener can tell which record the event is about.
                EventNotifyCenter.notifyEventUiThread(NetworkEvents.class, 264, succ, gameId);
            }
        });
        return super.syncExecute(command);
    }

    /**
     * Runs syncDeleteRecord on the asynchronous path, so the UI-thread event is still posted; that
     * event is the only way a caller learns the outcome.
     */
    public void asyncDeleteRecord(final String gameId) {
        DbCommand command = new DbCommand() {
            @Override
            public void execute() throws Exception {
                DownloadRecordDb.this.syncDeleteRecord(gameId);
            }

            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onFailure(DbError error) {

            }
        };
        super.asyncExecute(command);
    }

    /**
     * Inserts the whole record if its id is not stored yet, then rewrites progress, total, state,
     * pause and error on every row whose url column equals record.url. For a row that already
     * exists, only those five columns change and the rest, such as name, keep their stored values.
     */
    public DbResult syncUpdateRecord(final DownloadRecord record) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                dao.createIfNotExists(record);

                // The update also runs right after an insert, when it rewrites values that the
                // insert has just stored.
                UpdateBuilder<DownloadRecord, String> builder = dao.updateBuilder();
                builder.updateColumnValue("progress", record.progress);
                builder.updateColumnValue("total", record.total);
                builder.updateColumnValue("state", record.state);
                builder.updateColumnValue("pause", record.pause);
                builder.updateColumnValue("error", record.error);
                builder.where().eq("url", record.url);
                builder.update();
            }
        });
        return super.syncExecute(command);
    }

    /**
     * Writes every column of the record, because ORMLite's createOrUpdate inserts when the id is
     * absent and otherwise updates the row with that id.
     */
    public DbResult syncCreateOrUpdate(final DownloadRecord record) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                dao.createOrUpdate(record);
            }
        });
        return super.syncExecute(command);
    }

    /**
     * No insert happens first, so a url with no stored row updates zero rows; the count returned
     * by update() is not used.
     */
    public DbResult updatePauseAndError(final DownloadRecord record) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                UpdateBuilder<DownloadRecord, String> builder = dao.updateBuilder();
                builder.updateColumnValue("pause", record.pause);
                builder.updateColumnValue("error", record.error);
                builder.where().eq("url", record.url);
                builder.update();
            }
        });
        return super.syncExecute(command);
    }

    /**
     * Asynchronous form of updatePauseAndError; callback may be null, and then the outcome is
     * dropped.
     */
    public void asyncUpdatePauseAndError(final DownloadRecord record, DbCommand.Callback callback) {
        final DbCommand.Callback promoteCallback = callback;
        DbCommand command = new DbCommand() {
            @Override
            public void execute() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                UpdateBuilder<DownloadRecord, String> builder = dao.updateBuilder();
                builder.updateColumnValue("pause", record.pause);
                builder.updateColumnValue("error", record.error);
                builder.where().eq("url", record.url);
                builder.update();
            }

            @Override
            public void onSuccess(Object obj) {
                if (promoteCallback != null) {
                    promoteCallback.onSuccess(obj);
                }
            }

            @Override
            public void onFailure(DbError error) {
                if (promoteCallback != null) {
                    promoteCallback.onFailure(error);
                }
            }
        };
        super.asyncExecute(command);
    }

    /**
     * Makes sure a row exists, then writes only the http_status_code column, taken from
     * record.httpstatuscode, to the rows that match record.url.
     */
    public DbResult syncUpdateHttpStatusCode(final DownloadRecord record) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                dao.createIfNotExists(record);

                UpdateBuilder<DownloadRecord, String> builder = dao.updateBuilder();
                builder.updateColumnValue("http_status_code", record.httpstatuscode);
                builder.where().eq("url", record.url);
                builder.update();
            }
        });
        return super.syncExecute(command);
    }

    /**
     * Same create-then-update steps, touching only error and pause, which are written as a pair as
     * in updatePauseAndError.
     */
    public DbResult syncUpdateError(final DownloadRecord record) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                dao.createIfNotExists(record);

                UpdateBuilder<DownloadRecord, String> builder = dao.updateBuilder();
                builder.updateColumnValue("error", record.error);
                builder.updateColumnValue("pause", record.pause);
                builder.where().eq("url", record.url);
                builder.update();
            }
        });
        return super.syncExecute(command);
    }

    /**
     * Takes a url and a name rather than a record and inserts nothing, so it renames only rows
     * already stored under that url.
     */
    public DbResult syncUpdateName(final String url, final String name) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                UpdateBuilder<DownloadRecord, String> builder = dao.updateBuilder();
                builder.updateColumnValue("name", name);
                builder.where().eq("url", url);
                builder.update();
            }
        });
        return super.syncExecute(command);
    }

    /**
     * Returns a new list that is never null; records whose files are missing are left out, and
     * stale downloading records are paused along the way.
     */
    public List<DownloadRecord> loadAllRecords() {
        DbSyncCommand<List<DownloadRecord>> command = new DbSyncCommand<>(new DbSyncCommand.SyncTask<List<DownloadRecord>>() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                List<DownloadRecord> result = dao.queryForAll();
                // Missing-file records are gathered here and taken out after the loop, because
                // removing them from result inside the for-each would disturb the iteration.
                List<DownloadRecord> noFileTasks = new ArrayList<>();
                for (DownloadRecord record : result) {
                    // If record.dir is null, java.io.File's two-argument constructor uses the name
                    // alone, which resolves against the working directory.
                    File file = new File(record.dir, record.name);
                    if (!file.exists()) {
                        Logger.w(TAG, "syncReloadDownloadRecord file not exist so delete, game name "
                                + record.name);
                        // Dropped only from the returned list; no delete is issued for the row
                        // here.
                        noFileTasks.add(record);
                        continue;
                    }

                    // a record still marked as downloading has no running request after reload,
                    // so it is paused and flagged for restart
                    if (!record.pause) {
                        if (record.state == DownloadRecord.State.DOWNLOADING.state) {
                            Logger.e(
                                    TAG,
                                    "syncReloadDownloadRecord task is not pause state but no request running currently , so must be something wrong happens before");
                            // The pause flag and the cleared error are saved through
                            // updatePauseAndError, which runs its own sync command from inside
                            // this one. needRestart is not one of the columns that call writes, so
                            // it exists only on the returned object.
                            record.pause = true;
                            record.resetError();
                            updatePauseAndError(record);
                            record.needRestart = true;
                        }
                    }
                }
                result.removeAll(noFileTasks);
                getResult().result = result;
            }
        });
        List<DownloadRecord> total = new ArrayList<>();
        DbResult<List<DownloadRecord>> result = super.syncExecute(command);
        // If the command yields no list, total stays empty, so callers never have to test for
        // null.
        if (result.result != null) {
            total.addAll(result.result);
        }
        return total;
    }

    /**
     * With create set to true, the record is inserted first when its id is missing; with false, a
     * url that has no row leads to no write at all.
     */
    public DbResult syncUpdateState(final DownloadRecord record, final boolean create) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                if (create) {
                    dao.createIfNotExists(record);
                }
                UpdateBuilder<DownloadRecord, String> builder = dao.updateBuilder();
                builder.updateColumnValue("state", record.state);
                builder.where().eq("url", record.url);
                builder.update();
            }
        });
        return super.syncExecute(command);
    }

    /**
     * Moves the stored row of record to newKey as its id through ORMLite's updateId; the url
     * column is not touched.
     */
    public DbResult syncSwitchKey(final DownloadRecord record, final String newKey) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Logger.e(TAG, "DownloadRequest sync switchKey %s , url %s", new Object[]{record, newKey});
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                dao.updateId(record, newKey);
            }
        });
        return super.syncExecute(command);
    }

    /**
     * Same id change on the asynchronous path; success and failure are only logged, so the caller
     * gets no report of the outcome.
     */
    public void asyncSwitchKey(final DownloadRecord record, final String newKey) {
        DbCommand dbCommand = new DbCommand() {
            @Override
            public void execute() throws Exception {
                Logger.e(TAG, "DownloadRequest asyncSwitchKey execute %s , url %s", new Object[]{record, newKey});
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                dao.updateId(record, newKey);
            }

            @Override
            public void onSuccess(Object result) {
                Logger.e(TAG, "DownloadRequest asyncSwitchKey completely %s , url %s", new Object[]{record, newKey});
            }

            @Override
            public void onFailure(DbError error) {
                Logger.logFormat(TAG, "DownloadRequest asyncSwitchKey failed %s , url %s", record, newKey);
            }
        };
        super.asyncExecute(dbCommand);
    }

    /**
     * Writes only no_integrity, to the rows that match record.url, without inserting anything
     * first.
     */
    public DbResult syncUpdateNoIntegrity(final DownloadRecord record) {
        DbSyncCommand command = new DbSyncCommand<>(new DbSyncCommand.SyncTask() {
            @Override
            protected void sync() throws Exception {
                Dao<DownloadRecord, String> dao = getDao(DownloadRecord.class);
                UpdateBuilder<DownloadRecord, String> builder = dao.updateBuilder();
                builder.updateColumnValue("no_integrity", record.noIntegrity);
                builder.where().eq("url", record.url);
                builder.update();
            }
        });
        return super.syncExecute(command);
    }
}
