// Stand-in for the app's embedded image library: where the disk cache lives and how big it may grow.
package com.welvavan.image.base.cache.disk;

import android.content.Context;

import com.welvavan.DiskTrimRegistry;

import java.io.File;

public class DiskCacheConfig
{
	final File directory;
	final long maxSize;
	final DiskTrimRegistry trimRegistry;

	private DiskCacheConfig(Builder builder)
	{
		File base = builder.basePath != null ? builder.basePath : builder.context.getCacheDir();
		directory = new File(base, builder.baseName);
		maxSize = builder.maxSize;
		trimRegistry = builder.trimRegistry;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder(context);
	}

	public static class Builder
	{
		private final Context context;
		private File basePath;
		private String baseName = "image_cache";
		private long maxSize = 40L * 1024 * 1024;
		private DiskTrimRegistry trimRegistry;

		private Builder(Context context)
		{
			this.context = context;
		}

		public Builder setBaseDirectoryPath(File path)
		{
			basePath = path;
			return this;
		}

		public Builder setBaseDirectoryName(String name)
		{
			baseName = name;
			return this;
		}

		public Builder setDiskTrimmableRegistry(DiskTrimRegistry registry)
		{
			trimRegistry = registry;
			return this;
		}

		public Builder setMaxCacheSize(long size)
		{
			maxSize = size;
			return this;
		}

		public DiskCacheConfig build()
		{
			return new DiskCacheConfig(this);
		}
	}
}
