package com.welvavan.framework.base.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors that run work on the main thread, where callbacks may touch views. The immediate one
 * runs a task at once when already on the main thread and posts it otherwise; the other always
 * posts, so the task runs after the current one.
 */
public class ExecutorsProvider implements Executor {

	private static final ExecutorsProvider IMMEDIATE = new ExecutorsProvider(true);
	private static final ExecutorsProvider POSTING = new ExecutorsProvider(false);

	private static Handler mainHandler;

	private final boolean immediate;

	private ExecutorsProvider(boolean immediate) {
		this.immediate = immediate;
	}

	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	@Override
	public void execute(Runnable command) {
		if (immediate && Looper.myLooper() == Looper.getMainLooper()) {
			command.run();
		} else {
			mainHandler().post(command);
		}
	}

	public static ExecutorsProvider getExecutor() {
		return IMMEDIATE;
	}

	public static ExecutorsProvider defaultExecutor() {
		return IMMEDIATE;
	}

	public static ExecutorsProvider callbackExecutor() {
		return IMMEDIATE;
	}

	public static ExecutorsProvider getCallbackExecutor() {
		return IMMEDIATE;
	}

	public static ExecutorsProvider uiThreadExecutor() {
		return POSTING;
	}
}
