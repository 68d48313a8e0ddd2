package com.welvavan.framework.base.exception;

/**
 * 删除已有文件失败.
 */
public class DeleteFileException extends LocalFileException {
	public DeleteFileException() {
	}
}
