// Stand-in for the app's embedded image library: the disk cache of downloaded image bytes, one file
// per key. When it grows past its size, the least recently used files go first; a low-disk signal
// empties it.
package com.welvavan.image.base.cache.disk;

import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache
{
	private final File dir;
	private final long maxSize;

	public FileCache(DiskCacheConfig config)
	{
		dir = config.directory;
		maxSize = config.maxSize;
		if (config.trimRegistry != null) {
			config.trimRegistry.register(new Runnable()
			{
				@Override
				public void run()
				{
					clearAll();
				}
			});
		}
	}

	private File fileOf(CacheKey key)
	{
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.toString().getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b));
			}
			return new File(dir, name.append(".cnt").toString());
		} catch (Exception e) {
			return new File(dir, Integer.toHexString(key.hashCode()) + ".cnt");
		}
	}

	/**
	 * Null when the key has no file. A hit counts as a use for the eviction order.
	 */
	public BinaryResource getResource(CacheKey key)
	{
		File file = key == null ? null : fileOf(key);
		if (file == null || !file.isFile()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return new FileBinaryResource(file);
	}

	/**
	 * Written to a temporary file first, so a reader never sees half an entry.
	 */
	public synchronized BinaryResource insert(CacheKey key, byte[] data) throws IOException
	{
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = fileOf(key);
		File tmp = new File(dir, file.getName() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("cannot write " + file);
		}
		trim();
		return new FileBinaryResource(file);
	}

	public void remove(CacheKey key)
	{
		if (key != null) {
			fileOf(key).delete();
		}
	}

	public synchronized void clearAll()
	{
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private void trim()
	{
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File a, File b)
			{
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= maxSize * 9 / 10) {
				break;
			}
			total -= f.length();
			f.delete();
		}
	}
}
