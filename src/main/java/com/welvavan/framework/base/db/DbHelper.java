package com.welvavan.framework.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite open helper whose create and upgrade steps may throw SQLException; one thrown fails the
 * open.
 */
public abstract class DbHelper extends OrmLiteSqliteOpenHelper {

	public DbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public abstract void createTables(SQLiteDatabase db, ConnectionSource cs) throws SQLException;

	public abstract void upgradeTables(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion)
			throws SQLException;

	@Override
	public final void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			createTables(db, cs);
		} catch (SQLException e) {
			throw new IllegalStateException("create tables failed", e);
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		try {
			upgradeTables(db, cs, oldVersion, newVersion);
		} catch (SQLException e) {
			throw new IllegalStateException("upgrade tables failed", e);
		}
	}

	/**
	 * Creates the table of config unless it exists.
	 */
	public static <T> void createTable(DatabaseTableConfig<T> config, DbContext dbContext) throws SQLException {
		createTableIfNotExists(config, dbContext);
	}

	public static <T> void createTableIfNotExists(DatabaseTableConfig<T> config, DbContext dbContext)
			throws SQLException {
		TableUtils.createTableIfNotExists(dbContext.getConnectionSource(), config);
	}
}
