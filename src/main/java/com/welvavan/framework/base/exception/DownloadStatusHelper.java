package com.welvavan.framework.base.exception;

/**
 * The error-code checks of DownloadErrorChecker under the names the bt-page views use.
 */
public class DownloadStatusHelper {

	/** An error with its own message. */
	public static boolean isDisplayableError(int code) {
		return DownloadErrorChecker.isDescribedError(code);
	}

	public static boolean isErrorState(int code) {
		return DownloadErrorChecker.isDescribedError(code);
	}

	public static boolean isRetryError(int code) {
		return DownloadErrorChecker.isRetryError(code);
	}

	public static boolean isFailState(int code) {
		return DownloadErrorChecker.isRetryError(code);
	}

	public static boolean isInterrupted(int code) {
		return DownloadErrorChecker.isInterruptError(code);
	}

	public static boolean isPausedState(int code) {
		return DownloadErrorChecker.isInterruptError(code);
	}
}
