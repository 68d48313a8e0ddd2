package com.welvavan.framework.base.db;

import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.logger.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Base of the table access classes: DAOs on the bound DbContext, commands run at once
 * (syncExecute) or on the database thread (asyncExecute).
 */
public abstract class AbstractBaseDb {
	private static final String TAG = "AbstractBaseDb";

	protected DbContext dbContext;

	public void setDbContext(DbContext dbContext) {
		this.dbContext = dbContext;
	}

	/**
	 * The DAO of an annotated table class; ORMLite caches one per class.
	 */
	public <T, ID> Dao<T, ID> getDao(Class<T> clz) throws SQLException {
		return DaoManager.createDao(dbContext.getConnectionSource(), clz);
	}

	/**
	 * The DAO of a table named by config.
	 */
	public <T, ID> Dao<T, ID> getDao(DatabaseTableConfig<T> config) throws SQLException {
		return DaoManager.createDao(dbContext.getConnectionSource(), config);
	}

	public <T> DbResult<T> syncExecute(DbSyncCommand<T> command) {
		DbResult<T> result = command.run();
		if (result.isFailed()) {
			Logger.e(TAG, "sync command failed " + result.error);
		}
		return result;
	}

	/**
	 * Runs the command on the database thread and reports to it on the main thread.
	 */
	public <T> void asyncExecute(final DbCommand<T> command) {
		dbContext.execute(new Runnable() {
			@Override
			public void run() {
				DbError error = null;
				try {
					command.execute();
				} catch (Exception e) {
					Logger.e(TAG, "command failed " + e);
					error = new DbError(e);
				}
				final DbError failure = error;
				ExecutorsProvider.uiThreadExecutor().execute(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							command.onSuccess(command.getResult().result);
						} else {
							command.onFailure(failure);
						}
					}
				});
			}
		});
	}
}
