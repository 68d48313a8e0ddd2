package com.welvavan.http.request;

import java.io.File;

/**
 * A file part of a multipart request: field name, file name sent, and the file read.
 */
public class FileMultipartParam extends MultipartParam {
	private final File file;

	public FileMultipartParam(String key, String fileName, File file) {
		super(key, fileName);
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
