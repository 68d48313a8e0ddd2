package com.welvavan.share.util.compressor.zip;

import java.io.File;

/**
 * A received share zip to unpack, and what unpacking it found (ZipInfoText).
 */
public class ZipDecompressContext
{
	private final File file;
	private final String target;
	private final ZipInfoText info = new ZipInfoText();

	/**
	 * target: the folder to unpack into; null unpacks each item to its own metadata destination
	 * under external storage.
	 */
	public ZipDecompressContext(File file, String target)
	{
		this.file = file;
		this.target = target;
	}

	public File getFile()
	{
		return file;
	}

	public String getTarget()
	{
		return target;
	}

	public ZipInfoText getInfo()
	{
		return info;
	}
}
