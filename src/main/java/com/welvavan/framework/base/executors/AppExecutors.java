package com.welvavan.framework.base.executors;

import java.util.concurrent.Executor;

/**
 * Callback executor of the app's requests: the main thread.
 */
public class AppExecutors {

	public static Executor getExecutor() {
		return ExecutorsProvider.getExecutor();
	}
}
