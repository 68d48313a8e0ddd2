// Stand-in for the app's embedded image library: a supplier whose sources try the given suppliers in
// order, giving the results of the first that does not fail.
package com.welvavan.image.core.datasource;

import com.welvavan.framework.base.datasource.AbstractDataSource;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.utils.Provider;

import java.util.List;
import java.util.concurrent.Executor;

public class FirstAvailableDataSourceSupplier
{
	static final Executor DIRECT = new Executor()
	{
		@Override
		public void execute(Runnable command)
		{
			command.run();
		}
	};

	public static <T> Provider<DataSource<T>> create(final List<Provider<DataSource<T>>> suppliers)
	{
		return new Provider<DataSource<T>>()
		{
			@Override
			public DataSource<T> get()
			{
				return new Source<T>(suppliers);
			}
		};
	}

	private static class Source<T> extends AbstractDataSource<T> implements DataSubscriber<T>
	{
		private final List<Provider<DataSource<T>>> suppliers;
		private int next;
		private DataSource<T> current;

		Source(List<Provider<DataSource<T>>> suppliers)
		{
			this.suppliers = suppliers;
			if (!startNext()) {
				setFailure(new IllegalStateException("no data source supplied"));
			}
		}

		private boolean startNext()
		{
			while (next < suppliers.size()) {
				DataSource<T> source = suppliers.get(next++).get();
				if (source != null) {
					synchronized (this) {
						current = source;
					}
					source.subscribe(this, DIRECT);
					return true;
				}
			}
			return false;
		}

		private synchronized boolean isCurrent(DataSource<T> source)
		{
			return source == current && !isClosed();
		}

		@Override
		public void onNewResult(DataSource<T> source)
		{
			if (isCurrent(source)) {
				setResult(source.getResult(), source.isFinished());
			}
		}

		@Override
		public void onFailure(DataSource<T> source)
		{
			if (isCurrent(source) && !startNext()) {
				setFailure(source.getFailureCause());
			}
		}

		@Override
		public void onCancellation(DataSource<T> source)
		{
			onFailure(source);
		}

		@Override
		public void onProgressUpdate(DataSource<T> source)
		{
			if (isCurrent(source)) {
				setProgress(source.getProgress());
			}
		}

		@Override
		public boolean close()
		{
			DataSource<T> source;
			synchronized (this) {
				source = current;
			}
			if (!super.close()) {
				return false;
			}
			if (source != null) {
				source.close();
			}
			return true;
		}
	}
}
