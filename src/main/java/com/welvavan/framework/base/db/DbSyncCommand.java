package com.welvavan.framework.base.db;

/**
 * Work run at once on the calling thread by AbstractBaseDb.syncExecute.
 */
public class DbSyncCommand<T> {

	private final SyncTask<T> task;

	public DbSyncCommand(SyncTask<T> task) {
		this.task = task;
	}

	/**
	 * Runs the task; an exception it throws becomes the result's error.
	 */
	DbResult<T> run() {
		DbResult<T> result = task.getResult();
		try {
			task.sync();
		} catch (Exception e) {
			result.error = new DbError(e);
		}
		return result;
	}

	public abstract static class SyncTask<T> {
		private final DbResult<T> result = new DbResult<>();

		protected abstract void sync() throws Exception;

		public DbResult<T> getResult() {
			return result;
		}
	}
}
