package com.welvavan.framework.base.executors;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task that runs at most once: getResult, then onSuccess and process with the result, or
 * onFailure with the exception. cancel before it starts calls onCancel instead.
 */
public abstract class StatefulRunnable<T> implements Runnable {

	private static final int STATE_CREATED = 0;
	private static final int STATE_STARTED = 1;
	private static final int STATE_CANCELLED = 2;
	private static final int STATE_FINISHED = 3;
	private static final int STATE_FAILED = 4;

	private final AtomicInteger state = new AtomicInteger(STATE_CREATED);

	@Override
	public void run() {
		if (!state.compareAndSet(STATE_CREATED, STATE_STARTED)) {
			return;
		}
		T result;
		try {
			result = getResult();
		} catch (Exception e) {
			state.set(STATE_FAILED);
			onFailure(e);
			return;
		}
		state.set(STATE_FINISHED);
		try {
			onSuccess(result);
		} finally {
			process(result);
		}
	}

	public void cancel() {
		if (state.compareAndSet(STATE_CREATED, STATE_CANCELLED)) {
			onCancel();
		}
	}

	protected void onSuccess(T result) {
	}

	protected void onFailure(Exception e) {
	}

	protected void onCancel() {
	}

	/**
	 * Called after onSuccess, e.g. to release the result.
	 */
	protected void process(T result) {
	}

	protected abstract T getResult() throws Exception;
}
