package com.welvavan.framework.base.exception;

/**
 * 下载文件不能读写.
 */
public class RwPermissionException extends LocalFileException {
	public RwPermissionException() {
	}
}
