/*
 * Reads and writes UpgradeDbInfo rows in the "hlx_update_info" table through ORMLite, over the
 * DbContext that getInstance takes from DbManager. Most methods wrap their work in a DbCommand
 * passed to asyncExecute. They report the outcome through EventNotifyCenter on DbTypeCodes with a
 * numeric code, a success flag, the affected data and the caller's context object. The methods
 * named sync instead run on the calling thread and throw SQLException. Most asynchronous commands
 * and syncQueryAllInfos call DbHelper.createTable before they touch the table.
 */
package com.welvavan.db;

import com.welvavan.framework.base.db.AbstractBaseDb;
import com.welvavan.framework.base.db.DbCommand;
import com.welvavan.framework.base.db.DbContext;
import com.welvavan.framework.base.db.DbError;
import com.welvavan.framework.base.db.DbHelper;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.UpgradeDbInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class UpgradeDb extends AbstractBaseDb {

    private static final String TAG = "UpgradeDb";
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still build
     * exactly one instance with its context set.
     */
    private static UpgradeDb sInstance;

    public static synchronized UpgradeDb getInstance() {
        if (sInstance == null) {
            sInstance = new UpgradeDb();
            // The context is assigned before the instance is returned, so no caller can ask for a
            // DAO before a database is attached.
            sInstance.setDbContext(DbManager.getDatabase());
        }

        return sInstance;
    }

    @Override
    public void setDbContext(DbContext ctx) {
        super.setDbContext(ctx);
    }

    /**
     * Inserts the row, or replaces the one with the same id, through createOrUpdate without
     * creating the table first. It then posts code 1 with the success flag, the info object and
     * the context.
     */
    public void saveInfo(final UpgradeDbInfo info, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                // getDao(config) binds the DAO to the table named in createTableConfig rather than
                // one derived from the class alone.
                Dao<UpgradeDbInfo, Long> dao = getDao(config);

                dao.createOrUpdate(info);

                Logger.v(TAG, "saveDownloadGameInfo  info = " + info.appid);
            }

            @Override
            public void onSuccess(Object result) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 1, true, info, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 1, false, info, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * Same steps and same event code 1 as saveInfo, so listeners receive identical events from
     * either method.
     */
    public void saveDownloadInfo(final UpgradeDbInfo info, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                Dao<UpgradeDbInfo, Long> dao = getDao(config);

                dao.createOrUpdate(info);

                Logger.v(TAG, "saveDownloadGameInfo  info = " + info.appid);
            }

            @Override
            public void onSuccess(Object result) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 1, true, info, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 1, false, info, context);
            }
        };
        asyncExecute(command);
    }

    public void queryAllInfos(final Object context) {
        // execute stores the rows in getResult().result, and onSuccess casts the result it is
        // handed to a list before posting code 2. A failure posts code 2 with a null list, so
        // listeners must check the flag before reading the payload.
        DbCommand<List<UpgradeDbInfo>> command = new DbCommand() {

            @Override
            public void onSuccess(Object result) {
                onQueryResult((List<UpgradeDbInfo>)result);
            }

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                Logger.v(TAG, "queryDownloadGameInfos create table with name = " + config.getTableName());
                DbHelper.createTable(config, dbContext);

                Dao<UpgradeDbInfo, Long> dao = getDao(config);
                // queryForAll applies no ordering, unlike syncQueryAllInfos.
                List<UpgradeDbInfo> data = dao.queryForAll();
                getResult().result = data;
            }

            public void onQueryResult(List<UpgradeDbInfo> result) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 2, true, result, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 2, false, null, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * Runs on the calling thread and throws any failure instead of posting an event. The rows come
     * back newest first, because orderBy with false sorts updatetime descending.
     */
    public List<UpgradeDbInfo> syncQueryAllInfos(final Object context) throws Exception {
        DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();

        Logger.v(TAG, "syncQueryRecords create table with name = " + config.getTableName());
        DbHelper.createTable(config, dbContext);

        Dao<UpgradeDbInfo, Long> dao = getDao(config);
        QueryBuilder<UpgradeDbInfo, Long> queryBuilder = dao.queryBuilder();
        queryBuilder.orderBy("updatetime", false);
        List<UpgradeDbInfo> data = queryBuilder.query();
        return data;
    }

    /**
     * Deletes the row whose id equals appId, then posts code 3 with appId, the success flag and
     * the context.
     */
    public void deleteInfo(final long appId, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                Logger.v(TAG, "deleteDownloadGameInfo create table with name = " + config.getTableName() + ",appid = " + appId);
                DbHelper.createTable(config, dbContext);

                Dao<UpgradeDbInfo, Long> dao = getDao(config);
                dao.deleteById(appId);
            }

            @Override
            public void onSuccess(Object result) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 3, true, appId, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 3, false, appId, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * Deletes every row whose id is in ids in a single call. Unlike the other async methods it
     * posts no event and only logs the outcome, so callers get no completion signal.
     */
    public void deleteInfos(final List<Long> ids) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                Logger.v(TAG, "deleteRecords create table with name = " + config.getTableName() + ",appid = " + String
                        .valueOf(ids));
                DbHelper.createTable(config, dbContext);

                Dao<UpgradeDbInfo, Long> dao = getDao(config);
                dao.deleteIds(ids);
            }

            @Override
            public void onSuccess(Object result) {
                Logger.v(TAG, "deleteRecords onSucceed ids = " + String.valueOf(ids));
            }

            @Override
            public void onFailure(DbError error) {
                Logger.v(TAG, "deleteRecords onFail error = " + error.toString());
            }
        };
        asyncExecute(command);
    }

    /**
     * Updates an existing row column by column, keyed by appid, or creates the row when queryForId
     * finds none. updatetime is not in the update list, so an existing row keeps its stored
     * updatetime and therefore its place in the syncQueryAllInfos ordering. This method takes its
     * DAO from UpgradeDbInfo.class rather than from createTableConfig, and it does not create the
     * table.
     */
    public void syncSaveInfo(UpgradeDbInfo info) throws SQLException {
        Dao<UpgradeDbInfo, Long> dao = getDao(UpgradeDbInfo.class);
        UpgradeDbInfo query = dao.queryForId(info.appid);
        if (query != null) {
            UpdateBuilder<UpgradeDbInfo, Long> ub = dao.updateBuilder();
            ub
                    .updateColumnValue("apptitle", info.apptitle)
                    .updateColumnValue("appdesc", info.appdesc)
                    .updateColumnValue("appsize", info.appsize)
                    .updateColumnValue("applogo", info.applogo)
                    .updateColumnValue("apptags", info.apptags)
                    .updateColumnValue("applanguage", info.applanguage)
                    .updateColumnValue("appversion", info.appversion)
                    .updateColumnValue("categoryname", info.categoryname)
                    .updateColumnValue("appauthorization", info.appauthorization)
                    .updateColumnValue("opentype", info.opentype)
                    .updateColumnValue("apptype", info.apptype)
                    .updateColumnValue("packname", info.packname)
                    .updateColumnValue("appcrc", info.appcrc)
                    .updateColumnValue("shareurl", info.shareurl)
                    .updateColumnValue("share", info.share)
                    .updateColumnValue("username", info.username)
                    .updateColumnValue("system", info.system)
                    .updateColumnValue("versioncode", info.versionCode)
                    .updateColumnValue("storagepath", info.storagePath)
                    .updateColumnValue("businesstype", info.businessType)
                    .updateColumnValue("appcrackdesc", info.appcrackdesc)
                    .updateColumnValue("needlogin", info.needlogin)
                    .updateColumnValue("downloadingurl", info.downloadingUrl)
                    .updateColumnValue("extract360", info.extract360)
                    .updateColumnValue("downloadstatus", info.downloadStatus)
                    .updateColumnValue("filepath", info.filePath)
                    .updateColumnValue("actualname", info.actualName)
                    .updateColumnValue("pagesize", info.pageSize)
                    .updateColumnValue("fromwap", info.fromWap)
                    .updateColumnValue("releasenotes", info.releaseNotes)
                    .updateColumnValue("md5", info.md5)
                    .updateColumnValue("chksum", info.chksum)
                    .updateColumnValue("urls", info.urls)
                    .updateColumnValue("downfiletype", info.downFileType)
                    .updateColumnValue("opencloudtype", info.openCloudType)
                    .updateColumnValue("categoryalias", info.categoryalias)
                    .updateColumnValue("cdnurl", info.cdnUrl)
                    .updateColumnValue("datadownurl", info.dataDownUrl)
                    .updateColumnValue("virtualapp", info.virtualApp)
                    .updateColumnValue("incompatible", info.incompatible)
                    .updateColumnValue("reserve1", info.reserve1)
                    .updateColumnValue("reserve2", info.reserve2)
                    .updateColumnValue("reserve3", info.reserve3)
                    .updateColumnValue("reserve4", info.reserve4)
                    .updateColumnValue("reserve5", info.reserve5)
                    .updateColumnValue("reserve6", info.reserve6)
                    .updateColumnValue("reserve7", info.reserve7)
                    .updateColumnValue("reserve8", info.reserve8)
                    .updateColumnValue("reserve9", info.reserve9)
                    .updateColumnValue("reserve10", info.reserve10)
                    .updateColumnValue("speed", info.speed)
                    .updateColumnValue("encoded", info.encoded)
                    .updateColumnValue("url0", info.url0)
                    .updateColumnValue("url1", info.url1)
                    .updateColumnValue("url2", info.url2)
                    .updateColumnValue("url3", info.url3)
                    .updateColumnValue("url4", info.url4)
                    .updateColumnValue("packagetype", info.packageType)
                    .where().eq("appid", info.appid);
            // A column added to UpgradeDbInfo is written on insert by createOrUpdate but not on
            // this update path unless it is also added to the chain above.
            ub.update();
        } else {
            dao.createOrUpdate(info);
        }
    }

    /**
     * dao.update matches the row by the object's id. The returned row count is ignored, so an info
     * with no stored row changes nothing and raises no error.
     */
    public void syncUpdateInfo(UpgradeDbInfo info) throws SQLException {
        Dao<UpgradeDbInfo, Long> dao = getDao(UpgradeDbInfo.class);
        dao.update(info);
    }

    /**
     * Throws SQLException only if the delete itself fails; an appId with no stored row simply
     * deletes nothing.
     */
    public void syncDeleteInfo(final long appId) throws SQLException {
        Dao<UpgradeDbInfo, Long> dao = getDao(UpgradeDbInfo.class);
        dao.deleteById(appId);
    }

    /**
     * Builds a new config on every call, naming the table and the row class. Each command passes
     * it to DbHelper.createTable and getDao.
     */
    public static DatabaseTableConfig<UpgradeDbInfo> createTableConfig() {
        DatabaseTableConfig<UpgradeDbInfo> config = new DatabaseTableConfig<>();
        config.setTableName("hlx_update_info");
        config.setDataClass(UpgradeDbInfo.class);

        return config;
    }

    /**
     * Sets only the downloadstatus column of the row with this appid, then posts code 4 with
     * appid, status and context. execute does not check the updated row count, so this code does
     * not report an unknown appid as a failure.
     */
    public void updateDownloadStatus(final long appid, final int downloadStatus, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                Logger.v(TAG, "updateDownloadStatus create table with name = " + config.getTableName() + ", appid = "
                        + appid + ", status = " + downloadStatus);
                DbHelper.createTable(config, dbContext);

                Dao<UpgradeDbInfo, Long> dao = getDao(config);
                UpdateBuilder<UpgradeDbInfo, Long> ub = dao.updateBuilder();
                ub.updateColumnValue("downloadstatus", downloadStatus).where()
                        .eq("appid", appid);
                ub.update();
            }

            @Override
            public void onSuccess(Object result) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 4, true, appid, downloadStatus, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 4, false, appid, downloadStatus, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * Sets only the filepath column for this appid; code 5 carries appid and the path.
     */
    public void updateFilePath(final long appid, final String filePath, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                Logger.v(TAG, "updateDownloadFilePath create table with name = " + config.getTableName() + " ,file name = " + filePath);
                DbHelper.createTable(config, dbContext);

                Dao<UpgradeDbInfo, Long> dao = getDao(config);
                UpdateBuilder<UpgradeDbInfo, Long> ub = dao.updateBuilder();
                ub.updateColumnValue("filepath", filePath).where().eq("appid", appid);
                ub.update();
            }

            @Override
            public void onSuccess(Object result) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 5, true, appid, filePath, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 5, false, appid, filePath, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * Writes length into the pagesize column and posts code 6 with appid and length.
     */
    public void updateFileSize(final long appid, final long length, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                Logger.v(TAG, "updateFileSize create table with name = " + config.getTableName() + " ,appid = " + appid);
                DbHelper.createTable(config, dbContext);

                Dao<UpgradeDbInfo, Long> dao = getDao(config);
                UpdateBuilder<UpgradeDbInfo, Long> ub = dao.updateBuilder();
                ub.updateColumnValue("pagesize", length).where().eq("appid", appid);
                ub.update();
            }

            @Override
            public void onSuccess(Object result) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 6, true, appid, length, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 6, false, appid, length, context);
            }
        };
        asyncExecute(command);
    }

    /**
     * Writes pagesize, filepath and downloadstatus in one UPDATE for the row with this appid. Code
     * 7 carries only appid and length, not the path or the status.
     */
    public void updateDownloadProgress(final long appid, final long length, final String filePath, final int downloadStatus, final DbConstants.GameInfoDbTable table, final Object context) {
        DbCommand command = new DbCommand() {

            @Override
            public void execute() throws Exception {
                DatabaseTableConfig<UpgradeDbInfo> config = createTableConfig();
                Logger.v(TAG, "updateFileSize create table with name = " + config.getTableName() + " ,appid = " + appid);
                DbHelper.createTable(config, dbContext);

                Dao<UpgradeDbInfo, Long> dao = getDao(config);
                UpdateBuilder<UpgradeDbInfo, Long> ub = dao.updateBuilder();
                // ORMLite gathers the where clause and the column values and builds the statement
                // only in update(). Setting the where clause first therefore gives the same SQL as
                // the other update methods.
                ub.where().eq("appid", appid);
                ub.updateColumnValue("pagesize", length);
                ub.updateColumnValue("filepath", filePath);
                ub.updateColumnValue("downloadstatus", downloadStatus);
                ub.update();
            }

            @Override
            public void onSuccess(Object result) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 7, true, appid, length, context);
            }

            @Override
            public void onFailure(DbError error) {
                EventNotifyCenter.notifyEvent(DbTypeCodes.class, 7, false, appid, length, context);
            }
        };
        asyncExecute(command);
    }

}
