package com.welvavan.framework.base.exception;

/**
 * 设置文件权限失败.
 */
public class FilePermissionException extends LocalFileException {
	public FilePermissionException(SecurityException cause) {
		super(cause);
	}
}
