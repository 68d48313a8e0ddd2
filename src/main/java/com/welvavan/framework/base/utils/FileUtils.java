package com.welvavan.framework.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.welvavan.FilePaths;
import com.welvavan.framework.AppConfig;
import com.welvavan.logger.Logger;
import com.welvavan.utils.CacheUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File and directory helpers. Paths may be null: a null or empty path does not exist.
 */
public class FileUtils
{
	private static final String TAG = "FileUtils";

	private FileUtils()
	{
	}

	// ---- existence ----

	public static boolean exists(File file)
	{
		return file != null && file.exists();
	}

	public static boolean exists(String path)
	{
		return path != null && !path.isEmpty() && new File(path).exists();
	}

	public static boolean fileExists(File file)
	{
		return exists(file);
	}

	public static boolean fileExists(String path)
	{
		return exists(path);
	}

	public static boolean pathExists(String path)
	{
		return exists(path);
	}

	public static boolean isExist(String path)
	{
		return exists(path);
	}

	public static boolean isFileExists(String path)
	{
		return exists(path);
	}

	public static boolean isPathExist(String path)
	{
		return exists(path);
	}

	public static boolean isFileExist(File file)
	{
		return exists(file);
	}

	/** True when path names an existing regular file. */
	public static boolean isFilePathValid(String path)
	{
		return path != null && !path.isEmpty() && new File(path).isFile();
	}

	// ---- sizes ----

	/** Length of the file in bytes, 0 when it does not exist. */
	public static long getFileSize(String path)
	{
		return path == null ? 0 : new File(path).length();
	}

	/** Size of a file, or of a directory with everything in it. */
	public static long getSize(File file)
	{
		if (file == null || !file.exists())
		{
			return 0;
		}
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children == null)
		{
			return file.length();
		}
		long size = 0;
		for (File child : children)
		{
			size += getSize(child);
		}
		return size;
	}

	public static long getFileLength(String path)
	{
		return getFileSize(path);
	}

	/** Bytes free for this app on the volume holding path (its nearest existing parent); 0 if unknown. */
	public static long getAvailableSpace(String path)
	{
		File dir = existingParent(path);
		if (dir == null)
		{
			return 0;
		}
		try
		{
			return new StatFs(dir.getAbsolutePath()).getAvailableBytes();
		}
		catch (IllegalArgumentException e)
		{
			return dir.getUsableSpace();
		}
	}

	public static long getAvailableBytes(String path)
	{
		return getAvailableSpace(path);
	}

	/** Size in bytes of the volume holding path; 0 if unknown. */
	public static long getTotalSpace(String path)
	{
		File dir = existingParent(path);
		if (dir == null)
		{
			return 0;
		}
		try
		{
			return new StatFs(dir.getAbsolutePath()).getTotalBytes();
		}
		catch (IllegalArgumentException e)
		{
			return dir.getTotalSpace();
		}
	}

	private static File existingParent(String path)
	{
		File dir = path == null || path.isEmpty() ? null : new File(path);
		while (dir != null && !dir.exists())
		{
			dir = dir.getParentFile();
		}
		return dir;
	}

	// ---- storage ----

	public static boolean hasExternalStorage()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExternalStorageAvailable()
	{
		return hasExternalStorage();
	}

	/**
	 * True for a path inside this app's private data directory (the directory itself included).
	 * Such directories are opened to other readers so the package installer can read an apk
	 * stored there.
	 */
	public static boolean isInStorage(String path)
	{
		Context context = AppConfig.getInstance().getAppContext();
		if (path == null || context == null)
		{
			return false;
		}
		String dataDir = context.getFilesDir().getParentFile().getAbsolutePath();
		String p = new File(path).getAbsolutePath();
		return p.equals(dataDir) || p.startsWith(dataDir + File.separator);
	}

	public static boolean shouldFixPermission(String path)
	{
		return isInStorage(path);
	}

	// ---- directories ----

	public static boolean mkdirs(String path)
	{
		if (path == null || path.isEmpty())
		{
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean makeDirs(String path)
	{
		return mkdirs(path);
	}

	public static boolean makeDirs(File dir)
	{
		return dir != null && (dir.isDirectory() || dir.mkdirs());
	}

	public static void ensureDir(String path)
	{
		if (!mkdirs(path))
		{
			Logger.w(TAG, "cannot create dir " + path);
		}
	}

	/** Creates the app's folders: its root and the image cache. */
	public static void BuildAppPath()
	{
		ensureDir(FilePaths.getRootDir());
		ensureDir(getImageCachePath());
	}

	/** The image cache folder, ending with a separator. */
	public static String getImageCachePath()
	{
		return CacheUtil.getHttpImageCacheDir() + File.separator;
	}

	// ---- delete, copy, rename ----

	/** Deletes a file, or a directory with everything in it. True when nothing is left. */
	public static boolean deleteFile(File file)
	{
		if (file == null || !file.exists())
		{
			return true;
		}
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null)
		{
			for (File child : children)
			{
				deleteFile(child);
			}
		}
		return file.delete() || !file.exists();
	}

	public static boolean delete(File file)
	{
		return deleteFile(file);
	}

	/** As deleteFile, throwing when something is left. */
	public static void deleteRecursively(File file) throws IOException
	{
		if (!deleteFile(file))
		{
			throw new IOException("cannot delete " + file);
		}
	}

	public static void deleteDirectory(String path)
	{
		if (path != null)
		{
			deleteFile(new File(path));
		}
	}

	/** Copies the file, creating the target's folder; an existing target is overwritten. */
	public static void copyFile(String from, String to) throws IOException
	{
		File target = new File(to);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs())
		{
			throw new IOException("cannot create " + parent);
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target))
		{
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
		}
	}

	/** Renames file to name inside folder parent; false when the target exists or the rename fails. */
	public static boolean renameFile(File file, String parent, String name)
	{
		File target = new File(parent, name);
		return file != null && file.exists() && !target.exists() && file.renameTo(target);
	}

	/** Renames from to to, copying and deleting when a plain rename fails (another volume). */
	public static void rename(String from, String to)
	{
		File src = new File(from);
		File dst = new File(to);
		if (src.renameTo(dst))
		{
			return;
		}
		boolean hadTarget = dst.exists();
		try
		{
			copyFile(from, to);
			deleteFile(src);
		}
		catch (IOException e)
		{
			if (!hadTarget)
			{
				deleteFile(dst);
			}
			Logger.e(TAG, "rename " + from + " to " + to + " failed", e);
			throw new RuntimeException("rename " + from + " to " + to + " failed", e);
		}
	}

	// ---- reading ----

	/** Hands each line of a UTF-8 text file to the callback, trimmed when trim is set. */
	public static void readLines(String path, LineCallback callback, boolean trim)
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
				StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				callback.onLine(trim ? line.trim() : line);
			}
		}
		catch (IOException e)
		{
			Logger.e(TAG, "readLines " + path, e);
		}
	}
}
