// Stand-in for the app's embedded image library: a disk cache entry kept as a file.
package com.welvavan.image.base.binaryresource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBinaryResource implements BinaryResource
{
	private final File file;

	public FileBinaryResource(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	@Override
	public InputStream openStream() throws IOException
	{
		return new FileInputStream(file);
	}

	@Override
	public long size()
	{
		return file.length();
	}
}
