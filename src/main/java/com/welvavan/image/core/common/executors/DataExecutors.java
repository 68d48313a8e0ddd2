package com.welvavan.image.core.common.executors;

import com.welvavan.framework.base.executors.ExecutorsProvider;

import java.util.concurrent.Executor;

/**
 * Executors that data source subscribers are called on. All run on the main thread, so the
 * callbacks may update views; uiThreadExecutor always posts, the others run at once when already
 * on the main thread.
 */
public class DataExecutors {

	public static Executor getInstance() {
		return ExecutorsProvider.getExecutor();
	}

	public static Executor getExecutor() {
		return ExecutorsProvider.getExecutor();
	}

	public static Executor defaultExecutor() {
		return ExecutorsProvider.defaultExecutor();
	}

	public static Executor callbackExecutor() {
		return ExecutorsProvider.callbackExecutor();
	}

	public static Executor uiThreadImmediateExecutor() {
		return ExecutorsProvider.getExecutor();
	}

	public static Executor uiThreadExecutor() {
		return ExecutorsProvider.uiThreadExecutor();
	}
}
