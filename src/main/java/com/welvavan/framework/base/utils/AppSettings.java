package com.welvavan.framework.base.utils;

/**
 * Builds an object's toString text: "ClassName{name=value, flag=true}".
 */
public class AppSettings
{
	private AppSettings()
	{
	}

	public static ToStringHelper toStringHelper(Object self)
	{
		return new ToStringHelper(self.getClass().getSimpleName());
	}

	public static final class ToStringHelper
	{
		private final StringBuilder sb;
		private boolean first = true;

		ToStringHelper(String className)
		{
			sb = new StringBuilder(className).append('{');
		}

		public ToStringHelper add(String name, Object value)
		{
			if (!first)
			{
				sb.append(", ");
			}
			first = false;
			sb.append(name).append('=').append(value);
			return this;
		}

		public ToStringHelper addValue(String name, Object value)
		{
			return add(name, value);
		}

		public ToStringHelper addFlag(String name, boolean value)
		{
			return add(name, value);
		}

		@Override
		public String toString()
		{
			return sb.toString() + '}';
		}
	}
}
