package com.welvavan.framework.base.utils;

import android.content.Context;
import android.os.Environment;

import com.welvavan.framework.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes of the device: the built-in shared storage first, then removable cards.
 */
public class StorageUtils
{
	public static class StorageInfo
	{
		public final String path;
		public final boolean isBuiltIn;
		public final boolean isAppStorage;
		public boolean writable;
		public boolean isWritable;
		/** Mounted. */
		public boolean available;
		/** Readable by this app. */
		public boolean accessible;

		public StorageInfo(String path, boolean writable, boolean isBuiltIn)
		{
			this(path, writable, isBuiltIn, false);
		}

		public StorageInfo(String path, boolean writable, boolean isBuiltIn, boolean isAppStorage)
		{
			this.path = path;
			this.writable = writable;
			this.isWritable = writable;
			this.isBuiltIn = isBuiltIn;
			this.isAppStorage = isAppStorage;
			File dir = new File(path);
			this.available = Environment.MEDIA_MOUNTED.equals(mediaState(dir));
			this.accessible = dir.canRead();
		}
	}

	private StorageUtils()
	{
	}

	private static String mediaState(File dir)
	{
		try
		{
			return Environment.getExternalStorageState(dir);
		}
		catch (RuntimeException e)
		{
			return dir.exists() ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNKNOWN;
		}
	}

	/** A new, modifiable list of the storage roots found now. */
	public static List<StorageInfo> getStorageList()
	{
		List<StorageInfo> list = new ArrayList<>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null)
		{
			list.add(new StorageInfo(primary.getAbsolutePath(), primary.canWrite(), !Environment.isExternalStorageRemovable()));
		}
		Context context = AppConfig.getInstance().getAppContext();
		if (context == null)
		{
			return list;
		}
		File[] appDirs = context.getExternalFilesDirs(null);
		for (File appDir : appDirs)
		{
			if (appDir == null)
			{
				continue;
			}
			// .../Android/data/<package>/files lies four levels below the volume's root
			String dir = appDir.getAbsolutePath();
			int cut = dir.indexOf("/Android/data/");
			String root = cut > 0 ? dir.substring(0, cut) : dir;
			if (primary != null && root.equals(primary.getAbsolutePath()))
			{
				continue;
			}
			File rootFile = new File(root);
			list.add(new StorageInfo(root, rootFile.canWrite(), false));
		}
		return list;
	}
}
