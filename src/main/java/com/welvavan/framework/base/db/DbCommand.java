package com.welvavan.framework.base.db;

/**
 * Work run on the database thread by AbstractBaseDb.asyncExecute. execute may store its outcome
 * in getResult().result; then onSuccess gets it on the main thread, or onFailure gets the error if
 * execute threw.
 */
public abstract class DbCommand<T> {

	private final DbResult<T> result = new DbResult<>();

	public abstract void execute() throws Exception;

	public void onSuccess(Object result) {
	}

	public void onFailure(DbError error) {
	}

	public DbResult<T> getResult() {
		return result;
	}

	/**
	 * A caller's listener of a command's outcome.
	 */
	public interface Callback {
		void onSuccess(Object result);

		void onFailure(DbError error);
	}
}
