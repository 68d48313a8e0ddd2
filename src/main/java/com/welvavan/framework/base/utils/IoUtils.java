package com.welvavan.framework.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closing streams and other resources without letting a close failure escape, and reading a
 * stream to its end.
 */
public class IoUtils
{
	private IoUtils()
	{
	}

	public static void closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException | RuntimeException ignored)
			{
			}
		}
	}

	public static void close(Closeable closeable)
	{
		closeQuietly(closeable);
	}

	public static void closeInput(InputStream in)
	{
		closeQuietly(in);
	}

	/** Closes the stream, flushing it first when flush is set. */
	public static void closeOutput(OutputStream out, boolean flush)
	{
		if (out == null)
		{
			return;
		}
		if (flush)
		{
			try
			{
				out.flush();
			}
			catch (IOException ignored)
			{
			}
		}
		closeQuietly(out);
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readBytes(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			closeQuietly(in);
		}
	}
}
