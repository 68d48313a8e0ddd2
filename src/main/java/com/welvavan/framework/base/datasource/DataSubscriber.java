package com.welvavan.framework.base.datasource;

/**
 * Listener of a DataSource, called on the executor it was subscribed with.
 */
public interface DataSubscriber<T> {

	void onNewResult(DataSource<T> dataSource);

	void onFailure(DataSource<T> dataSource);

	void onCancellation(DataSource<T> dataSource);

	void onProgressUpdate(DataSource<T> dataSource);
}
