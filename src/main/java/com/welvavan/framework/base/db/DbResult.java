package com.welvavan.framework.base.db;

/**
 * Outcome of a database command: result on success, error on failure.
 */
public class DbResult<T> {
	public T result;
	public DbError error;

	public boolean isSucc() {
		return error == null;
	}

	public boolean isFailed() {
		return error != null;
	}

	@Override
	public String toString() {
		return isSucc() ? "DbResult{" + result + "}" : "DbResult{" + error + "}";
	}
}
