package com.welvavan.framework.base.datasource;

/**
 * Base listener of a DataSource. A subclass overrides one result hook and one failure hook; the
 * hooks are the same two events under the names the callers use, each handing on to the next
 * (onNewResult, onSuccess, onNewResultImpl, onResult, handleResult, and onFailure, onFailureImpl,
 * handleFailure), so whichever name is overridden gets the event.
 */
public abstract class DataSourceSubscriber<T> {

	protected void onNewResult(DataSource<T> dataSource) {
		onSuccess(dataSource);
	}

	protected void onSuccess(DataSource<T> dataSource) {
		onNewResultImpl(dataSource);
	}

	protected void onNewResultImpl(DataSource<T> dataSource) {
		onResult(dataSource);
	}

	protected void onResult(DataSource<T> dataSource) {
		handleResult(dataSource);
	}

	protected void handleResult(DataSource<T> dataSource) {
	}

	protected void onFailure(DataSource<T> dataSource) {
		onFailureImpl(dataSource);
	}

	protected void onFailureImpl(DataSource<T> dataSource) {
		handleFailure(dataSource);
	}

	protected void handleFailure(DataSource<T> dataSource) {
	}

	/**
	 * The source was closed before it finished.
	 */
	public void onCancellation(DataSource<T> dataSource) {
	}

	public void onProgressUpdate(DataSource<T> dataSource) {
	}
}
