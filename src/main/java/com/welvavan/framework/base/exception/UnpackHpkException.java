package com.welvavan.framework.base.exception;

/**
 * 解压 hpk/zip/xapk 失败, cause 是解压时的异常.
 */
public class UnpackHpkException extends LocalFileException {
	public UnpackHpkException(Throwable cause) {
		super(cause);
	}
}
