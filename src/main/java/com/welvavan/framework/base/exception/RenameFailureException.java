package com.welvavan.framework.base.exception;

/**
 * 下载完成后重命名文件失败.
 */
public class RenameFailureException extends LocalFileException {
	public RenameFailureException() {
	}
}
