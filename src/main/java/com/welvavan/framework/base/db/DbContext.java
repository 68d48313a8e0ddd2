package com.welvavan.framework.base.db;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * One open database: its connection source and the thread its commands run on.
 */
public interface DbContext {

	void open();

	void close();

	/**
	 * Waits until the database is open.
	 */
	ConnectionSource getConnectionSource() throws SQLException;

	/**
	 * Runs the task on the database thread.
	 */
	void execute(Runnable task);
}
