package com.welvavan.framework.base.datasource;

import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * One pending outcome: intermediate results, then a last result, a failure or a close. Subscribers
 * hear of each change on the executor they subscribe with.
 */
public interface DataSource<T> {

	boolean isClosed();

	@Nullable
	T getResult();

	boolean hasResult();

	/**
	 * True once the last result or a failure has arrived.
	 */
	boolean isFinished();

	boolean hasFailed();

	@Nullable
	Throwable getFailureCause();

	/**
	 * Same as getFailureCause.
	 */
	@Nullable
	Throwable getThrowable();

	/**
	 * From 0 to 1; 1 once the last result has arrived.
	 */
	float getProgress();

	/**
	 * Drops the result and stops all notifications. Returns false if already closed.
	 */
	boolean close();

	void subscribe(DataSourceSubscriber<T> subscriber, Executor executor);

	void subscribe(DataSubscriber<T> subscriber, Executor executor);
}
