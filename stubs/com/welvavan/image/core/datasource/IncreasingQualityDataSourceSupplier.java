// Stand-in for the app's embedded image library: a supplier whose sources run all the given
// suppliers at once, best quality first in the list. A result better than the last one shown is
// given as an intermediate result, and the best one's final result ends the source; when the best
// fails, the best result so far ends it.
package com.welvavan.image.core.datasource;

import com.welvavan.framework.base.datasource.AbstractDataSource;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.utils.Provider;

import java.util.ArrayList;
import java.util.List;

public class IncreasingQualityDataSourceSupplier
{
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

	private static class Source<T> extends AbstractDataSource<T>
	{
		private final List<DataSource<T>> sources = new ArrayList<>();
		private final boolean[] failed;
		private int best;

		Source(List<Provider<DataSource<T>>> suppliers)
		{
			for (Provider<DataSource<T>> supplier : suppliers) {
				sources.add(supplier.get());
			}
			failed = new boolean[sources.size()];
			best = sources.size();
			for (int i = 0; i < sources.size(); i++) {
				final int index = i;
				DataSource<T> source = sources.get(i);
				if (source == null) {
					onFail(i, new IllegalStateException("no data source supplied"));
					continue;
				}
				source.subscribe(new DataSubscriber<T>()
				{
					@Override
					public void onNewResult(DataSource<T> s)
					{
						onResult(index, s);
					}

					@Override
					public void onFailure(DataSource<T> s)
					{
						onFail(index, s.getFailureCause());
					}

					@Override
					public void onCancellation(DataSource<T> s)
					{
						onFail(index, new IllegalStateException("cancelled"));
					}

					@Override
					public void onProgressUpdate(DataSource<T> s)
					{
						if (index == 0) {
							setProgress(s.getProgress());
						}
					}
				}, FirstAvailableDataSourceSupplier.DIRECT);
			}
		}

		/**
		 * True when every source better than index has failed.
		 */
		private boolean betterFailed(int index)
		{
			for (int i = 0; i < index; i++) {
				if (!failed[i]) {
					return false;
				}
			}
			return true;
		}

		private void onResult(int index, DataSource<T> source)
		{
			List<DataSource<T>> worse = new ArrayList<>();
			boolean last;
			synchronized (this) {
				if (index > best || !source.hasResult()) {
					return;
				}
				best = index;
				last = source.isFinished() && betterFailed(index);
				for (int i = index + 1; i < sources.size(); i++) {
					if (sources.get(i) != null) {
						worse.add(sources.get(i));
					}
				}
			}
			setResult(source.getResult(), last);
			for (DataSource<T> s : worse) {
				s.close();
			}
		}

		private void onFail(int index, Throwable cause)
		{
			DataSource<T> fallback = null;
			synchronized (this) {
				failed[index] = true;
				if (best < sources.size() && betterFailed(best) && sources.get(best).isFinished()) {
					fallback = sources.get(best);
				} else if (!betterFailed(sources.size())) {
					return;
				}
			}
			if (fallback != null) {
				setResult(fallback.getResult(), true);
			} else {
				setFailure(cause);
			}
		}

		@Override
		public boolean close()
		{
			if (!super.close()) {
				return false;
			}
			for (DataSource<T> source : sources) {
				if (source != null) {
					source.close();
				}
			}
			return true;
		}
	}
}
