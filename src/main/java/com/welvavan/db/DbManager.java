/*
 * Keeps one SQLite database for the app: initDatabase records the database name, registers a
 * listener that creates or migrates the download, resource, file, version, profile and upgrade
 * tables, and then hands the name, app context and schema version to DataBaseGuard. The profile
 * methods and any other caller reach that database through getDatabase, which looks up the
 * DbContext by the stored name. initDatabase must therefore run before getDatabase, getProfile or
 * saveProfile. The static name is shared state, so only the first successful setup fixes which
 * database all later calls use.
 */
package com.welvavan.db;

import android.database.sqlite.SQLiteDatabase;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.DataBaseGuard;
import com.welvavan.framework.base.db.DbContext;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.ProfileDbInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.share.dao.FileRecode;
import com.welvavan.version.VersionDbInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * @brief database manager
 */
public class DbManager {

    // database version
    private static final int DB_VERSION = 11;

    private final static String TAG = "DbManager";

    /**
     * Set once by initDatabase and read by getDatabase; while it is null, getDatabase fails its
     * precondition check.
     */
    private static String databaseName;

    public static void initDatabase(String dataBaseName) {
        // Setup runs only while databaseName is unset (as judged by StringUtils.isNotEmpty), so a
        // second call, even with another name, leaves the first database and listener in place.
        if (!StringUtils.isNotEmpty(databaseName)) {
            databaseName = dataBaseName;
            DataBaseGuard.DbLifecycleListener helper = new DataBaseGuard.DbLifecycleListener() {

                @Override
                public void onCreate(String dbName, SQLiteDatabase db, ConnectionSource connectionSource)
                        throws SQLException {
                    Logger.i(TAG, "DbManager create table");

                    // Each table is created only if it is absent, so running this on an existing
                    // schema is harmless; a failure is logged, not rethrown, and any tables after
                    // the failing one are skipped.
                    try {
                        TableUtils.createTableIfNotExists(connectionSource, DownloadRecord.class);
                        TableUtils.createTableIfNotExists(connectionSource, ResDbInfo.class);
                        TableUtils.createTableIfNotExists(connectionSource, FileRecode.class);
                        TableUtils.createTableIfNotExists(connectionSource, VersionDbInfo.class);
                        TableUtils.createTableIfNotExists(connectionSource, ProfileDbInfo.class);
                        TableUtils.createTableIfNotExists(connectionSource, UpgradeDbInfo.class);
                    } catch (Exception e) {
                        Logger.e(TAG, "DbManager create table error " + e);
                    }
                }

                // Steps are cumulative: each runs when oldVersion is below its number, in
                // ascending order. For example, oldVersion 8 runs the < 9, < 10 and < 11 steps,
                // while oldVersion 4 runs every step from < 5 up to < 11.
                @Override
                public void onUpgrade(String dbName, SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
                        throws SQLException {
                    Logger.i(TAG, "database on upgrade old version " + oldVersion + ", newVersion " + newVersion);
                    if (oldVersion < 5) {
                        Logger.i(TAG, "DbManager update version <= 5");

                        try {
                            // update table, if the table not exist, create.
                            TableUtils.createTableIfNotExists(connectionSource, FileRecode.class);
                        } catch (Exception e) {
                            Logger.w(TAG, "table may not exist ever e ");
                        }
                    }

                    if (oldVersion < 6) {
                        Logger.i(TAG, "DbManager update version <= 6");

                        // Adding a column that already exists throws, and the catch then logs a
                        // warning and continues with the next step.
                        try {
                            // just add one column
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN datadownurl TEXT;");
                        } catch (Exception e) {
                            Logger.w(TAG, "table may not exist ever e " + e);
                        }
                    }

                    if (oldVersion < 7) {
                        Logger.i(TAG, "DbManager update version <= 7");

                        try {
                            TableUtils.createTableIfNotExists(connectionSource, ProfileDbInfo.class);
                            TableUtils.createTableIfNotExists(connectionSource, VersionDbInfo.class);
                            TableUtils.createTableIfNotExists(connectionSource, UpgradeDbInfo.class);
                        } catch (Exception e) {
                            Logger.w(TAG, "table may not exist ever e " + e);
                        }
                    }

                    if (oldVersion < 8) {
                        Logger.i(TAG, "DbManager update version <= 8");

                        // Each step's statements share one try, so if one ALTER throws (for
                        // example because its column already exists), the statements after it in
                        // that step do not run.
                        try {
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN signature TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN reserve7 TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN reserve8 TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN reserve9 TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN reserve10 TEXT;");
                        } catch (Exception e) {
                            Logger.w(TAG, "table may not exist ever e " + e);
                        }
                    }

                    if (oldVersion < 9) {
                        Logger.i(TAG, "DbManager update version <= 9");

                        try {
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN speed TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN encoded TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN url0 TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN url1 TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN url2 TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN url3 TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN url4 TEXT;");

                            // hlx_update_info gets the same speed, encoded and url0 to url4
                            // columns as hlx_res_info in the same step.
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN speed TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN encoded TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN url0 TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN url1 TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN url2 TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN url3 TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN url4 TEXT;");
                        } catch (Exception e) {
                            Logger.w(TAG, "table may not exist ever e " + e);
                        }
                    }

                    if (oldVersion < 10) {
                        Logger.i(TAG, "DbManager update version <= 10");

                        try {
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN virtualapp TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN virtualapp TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN incompatible TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN reserve7 TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN reserve8 TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN reserve9 TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN reserve10 TEXT;");
                        } catch (Exception e) {
                            Logger.w(TAG, "table may not exist ever e " + e);
                        }
                    }

                    if (oldVersion < 11) {
                        Logger.i(TAG, "DbManager update version <= 11");

                        // Unlike the earlier steps, a failure in this step is swallowed without
                        // logging.
                        try {
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN historyversionflag TEXT;");
                            db.execSQL("ALTER TABLE hlx_res_info ADD COLUMN packagetype TEXT;");
                            db.execSQL("ALTER TABLE hlx_update_info ADD COLUMN packagetype TEXT;");
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onOpen(String dbName, SQLiteDatabase db) {

                }
            };
            // The listener is registered before init is called, so it is already in place when
            // DataBaseGuard runs create or upgrade for this database.
            DataBaseGuard.addListener(helper);
            DataBaseGuard.init(databaseName, AppConfig.getInstance().getAppContext(), DB_VERSION);
        }
    }

    /**
     * Eagerly built singleton. It holds no state of its own, because the database name is static.
     */
    private static final DbManager INSTANCE = new DbManager();

    public static DbManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cached profile of a user, or null when none is stored or the read fails.
     */
    public ProfileDbInfo getProfile(long userId) {
        try {
            // A Dao is requested from DaoManager on every call instead of being kept in a field.
            // If getDatabase fails its precondition, the catch below turns that into a null
            // return.
            Dao<ProfileDbInfo, Long> dao = DaoManager.createDao(getDatabase().getConnectionSource(), ProfileDbInfo.class);
            return dao.queryForId(userId);
        } catch (Exception e) {
            Logger.e(TAG, "query profile failed " + e);
            return null;
        }
    }

    /**
     * Same result as getProfile, including null on a miss or an error.
     */
    public ProfileDbInfo queryProfileDbInfo(long userId) {
        return getProfile(userId);
    }

    /**
     * Stores the profile under its user id, replacing an older one. A failure is only logged.
     */
    public void saveProfile(ProfileDbInfo info) {
        try {
            Dao<ProfileDbInfo, Long> dao = DaoManager.createDao(getDatabase().getConnectionSource(), ProfileDbInfo.class);
            // createOrUpdate inserts when no row has this id and updates the existing row
            // otherwise.
            dao.createOrUpdate(info);
        } catch (Exception e) {
            Logger.e(TAG, "save profile failed " + e);
        }
    }

    /**
     * Returns the context registered under the name given to initDatabase; calling it before
     * initDatabase trips the null check.
     */
    public static DbContext getDatabase() {
        Preconditions.checkNotNull(databaseName);

        return DataBaseGuard.getDbContext(databaseName);
    }
}
