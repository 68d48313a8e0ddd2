package com.welvavan.framework.base.executors;

import java.util.concurrent.Executor;

public class ExecutorPools {

	/**
	 * Always posts to the main thread.
	 */
	public static Executor uiExecutor() {
		return ExecutorsProvider.uiThreadExecutor();
	}
}
