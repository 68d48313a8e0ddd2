package com.welvavan.framework.base.exception;

/**
 * Reads the error codes ErrorCodes stores on a download record. A code with UNPACK_FLAG set is an
 * unpack error; its low bits hold the local file code that caused it (see toUnpackErrorCode).
 */
public class DownloadErrorChecker {

	/** Marks an unpack error; the rest of the code is the local file cause, e.g. 34 | flag. */
	public static final int UNPACK_FLAG = 0x400;

	/**
	 * Network errors after which the download can go on from the stored progress: connect
	 * timeout (23), unknown host (48), connect socket error (49), other connect error (52),
	 * stream reset (51), read timeout (54), read socket error (55), other read error (56) and any
	 * other network error (57).
	 */
	public static boolean isInterruptError(int code) {
		switch (code) {
			case 23:
			case 48:
			case 49:
			case 51:
			case 52:
			case 54:
			case 55:
			case 56:
			case 57:
				return true;
			default:
				return false;
		}
	}

	public static boolean isInterrupted(int code) {
		return isInterruptError(code);
	}

	/**
	 * The bytes already on disk are still good: interrupted by the network, or stopped because
	 * the disk ran low (46).
	 */
	public static boolean isResumable(int code) {
		return isInterruptError(code) || code == 46;
	}

	/**
	 * The download has to start again from zero: a bad response code (53), no usable length
	 * (28) or a length that differs from the stored one (62).
	 */
	public static boolean isRetryError(int code) {
		return code == 53 || code == 28 || code == 62;
	}

	public static boolean isUnzipError(int code) {
		return code > 0 && (code & UNPACK_FLAG) != 0;
	}

	public static int toUnpackErrorCode(int localFileCode) {
		return localFileCode | UNPACK_FLAG;
	}

	public static int getUnzipErrorCode(int code) {
		return code & ~UNPACK_FLAG;
	}

	/**
	 * Errors with a message of their own in DownloadErrorMapper: unpack errors, an invalid file
	 * (64) and an unsupported system version (63, 71).
	 */
	public static boolean isDescribedError(int code) {
		return isUnzipError(code) || code == 64 || code == 63 || code == 71;
	}

	public static boolean isKnownError(int code) {
		return isDescribedError(code);
	}

	public static boolean isMappedError(int code) {
		return isDescribedError(code);
	}

	public static boolean isStorageError(int code) {
		return isDescribedError(code);
	}

	/** Any stored error. */
	public static boolean isError(int code) {
		return code > 0;
	}

	/** An error after which the stored bytes are dropped and the whole file is needed again. */
	public static boolean isDeleteError(int code) {
		return code > 0 && !isResumable(code);
	}

	/** True when the error lets the download resume from its stored progress. */
	public static boolean checkError(int code) {
		return isResumable(code);
	}
}
