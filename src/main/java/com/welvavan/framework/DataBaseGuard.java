/*
 * Keeps one database context per name in static maps and relays database create, upgrade and open
 * events to registered listeners. init builds a DbThread whose helper fans each DbHelper callback
 * out to every DbLifecycleListener, passing the database name along. getDbContext and close look
 * the context up by that name. getDao creates one DAO per class by reflection, caches it, and
 * binds it to the named context when it is first created. Listeners added before init take part in
 * every callback for that database.
 */
package com.welvavan.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvavan.framework.base.db.AbstractBaseDb;
import com.welvavan.framework.base.db.DbContext;
import com.welvavan.framework.base.db.DbHelper;
import com.welvavan.framework.base.db.DbThread;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DataBaseGuard {

    private static final String TAG = "DataBaseGuard";

    /**
     * Entries are added by init and never removed; close leaves its context in this map.
     */
    private static Map<String, DbContext> dbContexts = new HashMap<>();
    private static List<DbLifecycleListener> listeners = new ArrayList<>();

    /**
     * Keyed by class alone, so a DAO class is bound to the context of whichever name first asked
     * for it. Later calls with a different name get that same instance.
     */
    private static Map<Class<? extends AbstractBaseDb>, AbstractBaseDb> daoCache = new Hashtable<>();

    public interface DbLifecycleListener {

        void onCreate(String name, SQLiteDatabase db, ConnectionSource cs) throws SQLException;

        void onUpgrade(String name, SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion)
                throws SQLException;

        void onOpen(String name, SQLiteDatabase db);

    }

    /**
     * listeners is read at the moment each callback fires, so a listener added later misses
     * callbacks that have already run.
     */
    public static void addListener(DbLifecycleListener helper) {
        listeners.add(helper);
    }

    public static void init(final String name, final Context ctx, final int dbVersion) {
        Logger.e(TAG, "init db with name %s", name);

        // If the name is already present, nothing happens and this call's ctx and dbVersion are
        // ignored. This holds after close as well, because close keeps the entry.
        DbContext dbContext = dbContexts.get(name);
        if (dbContext == null) {
            // 创建数据库操作线程
            dbContext = new DbThread("DataDbThread", name) {
                @Override
                public void createDbHelper(final String dbName) {
                    Logger.i(TAG, "DbManager createDbHelper for " + dbName);
                    // dbHelper is the field inherited from DbThread. Each override walks every
                    // listener in order; an SQLException from one listener stops the loop and
                    // propagates to DbHelper.
                    dbHelper = new DbHelper(ctx, dbName, dbVersion) {
                        @Override
                        public void upgradeTables(SQLiteDatabase db, ConnectionSource cs, int oldVersion,
                                int newVersion) throws SQLException {
                            for (DbLifecycleListener listener : listeners) {
                                listener.onUpgrade(name, db, cs, oldVersion, newVersion);
                            }
                        }

                        @Override
                        public void createTables(SQLiteDatabase db, ConnectionSource cs) throws SQLException {
                            for (DbLifecycleListener listener : listeners) {
                                listener.onCreate(name, db, cs);
                            }
                        }

                        @Override
                        public void onOpen(SQLiteDatabase db) {
                            for (DbLifecycleListener listener : listeners) {
                                listener.onOpen(name, db);
                            }
                            EventNotifyCenter.notifyEvent(NetworkEvents.class, 265);
                        }
                    };
                    // A failure here is only logged; dbHelper stays assigned even when no writable
                    // database could be obtained.
                    try {
                        // get a writable database for initialize in a dedicated thread
                        dbHelper.getWritableDatabase();
                    } catch (Exception e) {
                        Logger.e(TAG, "DBManager CoreDbThread can not get writable database, error %s", e);
                    }
                }
            };
            dbContext.open();
            dbContexts.put(name, dbContext);
        }
    }

    public static void close(final String name) {
        DbContext dbContext = dbContexts.get(name);
        if (dbContext != null) {
            dbContext.close();
        }
    }

    /**
     * Returns null when init has not been called for name.
     */
    public static DbContext getDbContext(final String name) {
        return dbContexts.get(name);
    }

    /**
     * Uses the class's no-argument constructor. On any failure it logs, caches nothing and returns
     * null, so the next call tries again. If init never ran for name, the DAO gets a null context
     * and is cached with it.
     */
    public static <T extends AbstractBaseDb> AbstractBaseDb getDao(final String name, Class<T> clz) {
        AbstractBaseDb db = daoCache.get(clz);
        if (null == db) {
            try {
                db = clz.getDeclaredConstructor().newInstance();
                db.setDbContext(getDbContext(name));
                daoCache.put(clz, db);
            } catch (Exception e) {
                Logger.error(TAG, "db init failed, error %s", e);
            }
        }
        return db;
    }

}
