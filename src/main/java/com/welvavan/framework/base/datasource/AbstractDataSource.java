package com.welvavan.framework.base.datasource;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Base DataSource. Subclasses feed it through setResult, setFailure and setProgress from any
 * thread; each subscriber is called on its own executor. A subscriber added after the outcome is
 * told after the caller returns, as it would be by a response still on its way. After close or the
 * final outcome nothing more is delivered.
 */
public abstract class AbstractDataSource<T> implements DataSource<T> {

	private final List<Object[]> subscribers = new ArrayList<>();

	private boolean closed;
	private boolean finished;
	private boolean failed;
	private T result;
	private Throwable failure;
	private float progress;

	@Override
	public synchronized boolean isClosed() {
		return closed;
	}

	@Override
	@Nullable
	public synchronized T getResult() {
		return result;
	}

	@Override
	public synchronized boolean hasResult() {
		return result != null;
	}

	@Override
	public synchronized boolean isFinished() {
		return finished;
	}

	@Override
	public synchronized boolean hasFailed() {
		return failed;
	}

	@Override
	@Nullable
	public synchronized Throwable getFailureCause() {
		return failure;
	}

	@Override
	@Nullable
	public Throwable getThrowable() {
		return getFailureCause();
	}

	@Override
	public synchronized float getProgress() {
		return progress;
	}

	@Override
	public void subscribe(DataSourceSubscriber<T> subscriber, Executor executor) {
		addSubscriber(subscriber, executor);
	}

	@Override
	public void subscribe(DataSubscriber<T> subscriber, Executor executor) {
		addSubscriber(subscriber, executor);
	}

	private void addSubscriber(Object subscriber, Executor executor) {
		if (subscriber == null || executor == null) {
			throw new NullPointerException("subscriber and executor must not be null");
		}
		boolean done;
		synchronized (this) {
			if (closed) {
				return;
			}
			done = finished;
			if (!done) {
				subscribers.add(new Object[]{subscriber, executor});
			}
		}
		// An intermediate result already there is handed over too.
		if (done || hasResult()) {
			final int event = hasFailed() ? EVENT_FAILURE : EVENT_RESULT;
			new Handler(Looper.getMainLooper()).post(() -> deliver(subscriber, executor, event));
		}
	}

	/**
	 * Returns false, and drops the value, once the source is closed or finished.
	 */
	protected boolean setResult(@Nullable T value, boolean isLast) {
		synchronized (this) {
			if (closed || finished) {
				return false;
			}
			result = value;
			if (isLast) {
				finished = true;
				progress = 1f;
			}
		}
		dispatch(EVENT_RESULT);
		return true;
	}

	protected boolean setFailure(Throwable throwable) {
		synchronized (this) {
			if (closed || finished) {
				return false;
			}
			failure = throwable;
			failed = true;
			finished = true;
		}
		dispatch(EVENT_FAILURE);
		return true;
	}

	/**
	 * Progress never goes back, and stops at the final outcome.
	 */
	protected boolean setProgress(float value) {
		synchronized (this) {
			if (closed || finished || value < progress) {
				return false;
			}
			progress = value;
		}
		dispatch(EVENT_PROGRESS);
		return true;
	}

	/**
	 * current of max; a max of 0 or less counts as no progress.
	 */
	protected boolean setProgress(long current, long max) {
		return setProgress(max > 0 ? Math.min(1f, (float) current / max) : 0f);
	}

	protected boolean notifyProgress(long current, long max) {
		return setProgress(current, max);
	}

	/**
	 * Subscribers of an unfinished source are told of the cancellation. Returns false if already
	 * closed.
	 */
	@Override
	public boolean close() {
		boolean wasFinished;
		synchronized (this) {
			if (closed) {
				return false;
			}
			closed = true;
			wasFinished = finished;
			result = null;
		}
		if (!wasFinished) {
			dispatch(EVENT_CANCEL);
		}
		synchronized (this) {
			subscribers.clear();
		}
		return true;
	}

	public void cancel() {
		close();
	}

	private static final int EVENT_RESULT = 0;
	private static final int EVENT_FAILURE = 1;
	private static final int EVENT_CANCEL = 2;
	private static final int EVENT_PROGRESS = 3;

	private void dispatch(int event) {
		List<Object[]> copy;
		synchronized (this) {
			copy = new ArrayList<>(subscribers);
			if (finished) {
				subscribers.clear();
			}
		}
		for (Object[] pair : copy) {
			deliver(pair[0], (Executor) pair[1], event);
		}
	}

	@SuppressWarnings("unchecked")
	private void deliver(final Object subscriber, Executor executor, final int event) {
		final DataSource<T> source = this;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (subscriber instanceof DataSubscriber) {
					DataSubscriber<T> s = (DataSubscriber<T>) subscriber;
					if (event == EVENT_RESULT) {
						s.onNewResult(source);
					} else if (event == EVENT_FAILURE) {
						s.onFailure(source);
					} else if (event == EVENT_CANCEL) {
						s.onCancellation(source);
					} else {
						s.onProgressUpdate(source);
					}
				} else {
					DataSourceSubscriber<T> s = (DataSourceSubscriber<T>) subscriber;
					if (event == EVENT_RESULT) {
						s.onNewResult(source);
					} else if (event == EVENT_FAILURE) {
						s.onFailure(source);
					} else if (event == EVENT_CANCEL) {
						s.onCancellation(source);
					} else {
						s.onProgressUpdate(source);
					}
				}
			}
		});
	}
}
