package com.welvavan;

import android.content.Context;

/**
 * Image settings of the share module: where its image cache lives and its loader options.
 */
public class ImageLoaderConfig
{
	private final Context context;
	private final String cacheDir;
	private final Object options;

	private ImageLoaderConfig(Builder builder)
	{
		context = builder.context;
		cacheDir = builder.cacheDir;
		options = builder.options;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder(context);
	}

	public Context getContext()
	{
		return context;
	}

	public String getCacheDir()
	{
		return cacheDir;
	}

	public Object getOptions()
	{
		return options;
	}

	public static class Builder
	{
		private final Context context;
		private String cacheDir;
		private Object options;

		private Builder(Context context)
		{
			this.context = context;
		}

		public Builder setCacheDir(String cacheDir)
		{
			this.cacheDir = cacheDir;
			return this;
		}

		public Builder setOptions(Object options)
		{
			this.options = options;
			return this;
		}

		public ImageLoaderConfig build()
		{
			return new ImageLoaderConfig(this);
		}
	}
}
