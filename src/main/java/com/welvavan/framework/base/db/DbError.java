package com.welvavan.framework.base.db;

/**
 * Why a database command failed.
 */
public class DbError {
	private final Exception exception;

	public DbError(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	@Override
	public String toString() {
		return "DbError{" + exception + "}";
	}
}
