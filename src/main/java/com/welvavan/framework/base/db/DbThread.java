package com.welvavan.framework.base.db;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A DbContext with its own thread. open starts the thread and creates the helper on it first
 * (createDbHelper must set dbHelper); commands queue behind that.
 */
public abstract class DbThread implements DbContext {

	protected DbHelper dbHelper;

	private final String threadName;
	private final String dbName;
	private volatile CountDownLatch helperReady = new CountDownLatch(1);
	private HandlerThread thread;
	private Handler handler;

	public DbThread(String threadName, String dbName) {
		this.threadName = threadName;
		this.dbName = dbName;
	}

	public abstract void createDbHelper(String dbName);

	@Override
	public synchronized void open() {
		if (thread != null) {
			return;
		}
		final CountDownLatch ready = new CountDownLatch(1);
		helperReady = ready;
		thread = new HandlerThread(threadName);
		thread.start();
		handler = new Handler(thread.getLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					createDbHelper(dbName);
				} finally {
					ready.countDown();
				}
			}
		});
	}

	@Override
	public synchronized void close() {
		if (thread == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				DbHelper helper = dbHelper;
				dbHelper = null;
				if (helper != null) {
					helper.close();
				}
			}
		});
		thread.quitSafely();
		thread = null;
		handler = null;
		helperReady = new CountDownLatch(1);
	}

	@Override
	public ConnectionSource getConnectionSource() throws SQLException {
		if (Looper.myLooper() == null || thread == null || Looper.myLooper() != thread.getLooper()) {
			try {
				if (!helperReady.await(30, TimeUnit.SECONDS)) {
					throw new SQLException("database " + dbName + " was not opened");
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException("interrupted while opening " + dbName, e);
			}
		}
		DbHelper helper = dbHelper;
		if (helper == null) {
			throw new SQLException("database " + dbName + " is not open");
		}
		return helper.getConnectionSource();
	}

	@Override
	public synchronized void execute(Runnable task) {
		if (handler == null) {
			throw new IllegalStateException("database " + dbName + " is closed");
		}
		handler.post(task);
	}
}
