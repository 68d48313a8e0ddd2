/*
 * Stores downloaded ring records as RingDbInfo rows in an ORMLite table whose name and data class
 * come from getTableConfig. The save, query and delete commands each build a DbCommand that
 * creates the table if missing and then runs one DAO call. Each command is handed to asyncExecute,
 * and its outcome is broadcast through EventNotifyCenter under DbTypeCodes with a success flag: 8
 * for save, 9 for query, 10 for delete. queryDownloadRingInfos, updateRingInfo and
 * deleteRingInfoById call the DAO directly and let exceptions reach the caller. Callers reach the
 * class through getInstance, which binds it to DbManager's database.
 */
package com.welvavan.db;

import com.welvavan.framework.base.db.AbstractBaseDb;
import com.welvavan.framework.base.db.DbCommand;
import com.welvavan.framework.base.db.DbContext;
import com.welvavan.framework.base.db.DbError;
import com.welvavan.framework.base.db.DbHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.area.ring.RingDbInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

/**
 * 保存下载铃声信息
 */
public class RingInfoDb extends AbstractBaseDb {

    private static final String TAG = "RingDb";

    private static RingInfoDb sharedInstance;

    /**
     * Lazily builds the single instance and binds it to DbManager.getDatabase() on the first call;
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized RingInfoDb getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new RingInfoDb();
            sharedInstance.setDbContext(DbManager.getDatabase());
        }
        return sharedInstance;
    }

    /**
     * Only delegates to the superclass and adds no behavior of its own.
     */
    @Override
    public void setDbContext(DbContext dbContext) {
        super.setDbContext(dbContext);
    }

    /**
     * 异步保存下载铃声信息
     */
    public void saveDownloadRingInfo(final RingDbInfo info, final Object context) {
        // The table is created if missing before the DAO is used, so saving works even when the
        // table has never been made; createOrUpdate inserts a new row or updates the one with the
        // same id.
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<RingDbInfo> tableConfig = getTableConfig();
                Logger.v(TAG, "saveDownloadRingInfo create table with name = " + tableConfig.getTableName() + " , ring info = "
                        + info);
                DbHelper.createTableIfNotExists(tableConfig, dbContext);

                Dao<RingDbInfo, Integer> dao = getDao(tableConfig);
                dao.createOrUpdate(info);
                Logger.v(TAG, "saveDownloadRingInfo  info = " + info.id);
            }

            @Override
            public void onSuccess(Object params) {
                // Success and failure both send event 8 with the same info and context, so
                // listeners tell the two outcomes apart only by the boolean flag.
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 8, true, info, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 8, false, info, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * 异步查询下载铃声信息
     */
    public void queryDownloadRingInfosAsync(final Object context) {
        // execute stores the loaded list in getResult().result, and onSuccess casts its params to
        // a list and forwards it under event 9.
        DbCommand<List<RingDbInfo>> command = new DbCommand() {

            @Override
            public void onSuccess(Object params) {
                notifyResult((List<RingDbInfo>) params);
            }

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<RingDbInfo> tableConfig = getTableConfig();
                Logger.v(TAG, "queryDownloadRingInfos create table with name = " + tableConfig.getTableName());
                DbHelper.createTableIfNotExists(tableConfig, dbContext);

                Dao<RingDbInfo, Integer> dao = getDao(tableConfig);
                List<RingDbInfo> info = dao.queryForAll();
                getResult().result = info;
            }

            public void notifyResult(List<RingDbInfo> info) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 9, true, info, context);
            }

            @Override
            public void onFailure(DbError error) {
                // On failure the payload is null rather than a list, so event 9 listeners must
                // check the flag before using the data.
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 9, false, null, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * Runs the same create-table and queryForAll steps as the async query, but returns the list
     * directly and lets any exception reach the caller.
     */
    public List<RingDbInfo> queryDownloadRingInfos(final Object context) throws Exception {
        DatabaseTableConfig<RingDbInfo> tableConfig = getTableConfig();
        Logger.v(TAG, "queryDownloadRingInfos create table with name = " + tableConfig.getTableName());
        DbHelper.createTableIfNotExists(tableConfig, dbContext);
        Dao<RingDbInfo, Integer> dao = getDao(tableConfig);
        List<RingDbInfo> info = dao.queryForAll();
        return info;
    }

    /**
     * 异步删除下载铃声信息
     *
     * @param id
     * @param context
     */
    public void deleteDownloadRingInfo(final int id, final Object context) {
        DbCommand command = new DbCommand() {
            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<RingDbInfo> tableConfig = getTableConfig();
                Logger.v(TAG, "deleteDownloadRingInfo create table with name = " + tableConfig.getTableName() + ",id = " + id);
                DbHelper.createTableIfNotExists(tableConfig, dbContext);

                Dao<RingDbInfo, Integer> dao = getDao(tableConfig);
                // The int id is boxed to the DAO's Integer key type.
                dao.deleteById(id);
            }

            @Override
            public void onSuccess(Object params) {
                // Unlike events 8 and 9, event 10 carries the deleted id rather than a record.
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 10, true, id, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 10, false, id, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * Unlike the command methods, this runs on the caller's thread and does not create the table
     * first. A ring with no row yet is inserted, as saveDownloadRingInfo does.
     */
    public void updateRingInfo(RingDbInfo info) throws SQLException {
        Dao<RingDbInfo, Integer> dao = getDao(RingDbInfo.class);
        dao.createOrUpdate(info);

    }

    /**
     * Like updateRingInfo, this gets the DAO by class without creating the table first, and any
     * SQLException reaches the caller.
     */
    public void deleteRingInfoById(int id) throws SQLException {
        Dao<RingDbInfo, Integer> dao = getDao(RingDbInfo.class);
        dao.deleteById(id);

    }

    /**
     * Builds a new config on each call; every command path uses it, so all of them read and write
     * the same table name mapped to RingDbInfo.
     */
    public static DatabaseTableConfig<RingDbInfo> getTableConfig() {
        DatabaseTableConfig<RingDbInfo> tableConfig = new DatabaseTableConfig<RingDbInfo>();

        tableConfig.setTableName("hlx_ring_info");
        tableConfig.setDataClass(RingDbInfo.class);

        return tableConfig;
    }
}
