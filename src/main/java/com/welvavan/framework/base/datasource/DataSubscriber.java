package com.welvavan.framework.base.datasource;

/**
 * Listener of a DataSource, called on the executor it was subscribed with.
 */
public interface DataSubscriber<T> {

	void onNewResult(DataSource<T> dataSource);

	void onFailure(DataSource<T> dataSource);

	/**
	 * The source was closed before it finished; most subscribers need not know.
	 */
	default void onCancellation(DataSource<T> dataSource) {
	}

	default void onProgressUpdate(DataSource<T> dataSource) {
	}
}
