package com.welvavan.framework.base.exception;

/**
 * 下载时可用空间太小.
 */
public class DiskSpaceTooLowException extends LocalFileException {
	public DiskSpaceTooLowException() {
	}
}
