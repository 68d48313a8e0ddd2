package com.welvavan.framework.base.exception;

/**
 * 创建目录失败.
 */
public class MakeDirectoryException extends LocalFileException {
	public MakeDirectoryException() {
	}
}
