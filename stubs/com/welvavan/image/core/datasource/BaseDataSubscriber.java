// Stand-in for the app's embedded image library: a data source subscriber with result and failure
// hooks; the source is closed once it has given its final result or failed.
package com.welvavan.image.core.datasource;

import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;

public abstract class BaseDataSubscriber<T> implements DataSubscriber<T>
{
	@Override
	public void onNewResult(DataSource<T> dataSource)
	{
		boolean finished = dataSource.isFinished();
		try {
			onNewResultImpl(dataSource);
		} finally {
			if (finished) {
				dataSource.close();
			}
		}
	}

	@Override
	public void onFailure(DataSource<T> dataSource)
	{
		try {
			onFailureImpl(dataSource);
		} finally {
			dataSource.close();
		}
	}

	protected abstract void onNewResultImpl(DataSource<T> dataSource);

	protected abstract void onFailureImpl(DataSource<T> dataSource);
}
