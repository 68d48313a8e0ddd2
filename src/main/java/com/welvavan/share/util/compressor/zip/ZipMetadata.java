package com.welvavan.share.util.compressor.zip;

/**
 * Where one zipped item goes: zipRootName is its top entry in the archive, secondaryDir an optional
 * folder above it there (null for none), and desPath the folder under external storage that the
 * receiver unpacks it into.
 */
public class ZipMetadata
{
	public String zipRootName;
	public String secondaryDir;
	public String desPath;

	@Override
	public String toString()
	{
		return "ZipMetadata{" + zipRootName + ", " + secondaryDir + ", " + desPath + '}';
	}
}
