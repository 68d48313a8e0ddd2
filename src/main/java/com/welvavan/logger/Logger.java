package com.welvavan.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's log front: every call goes to android.util.Log and, once {@link #setLogImpl} has
 * installed one, to a log writer as well (the file logger or xlog).
 * A tag may be a String, a Class (its simple name is used) or any object (its class's simple
 * name). A message with arguments is a printf pattern ("%s", "%d"); a Throwable as last argument
 * is also logged with its stack trace.
 */
public class Logger
{
	/** Receives each line after android.util.Log. */
	public interface LogImp
	{
		void log(int level, String tag, String msg, Throwable tr);

		void appenderClose();
	}

	private static volatile LogImp sLogImp;

	private Logger()
	{
	}

	public static void setLogImpl(LogImp imp)
	{
		sLogImp = imp;
	}

	/** Flushes and closes the installed log writer; later lines go to android.util.Log only. */
	public static void appenderClose()
	{
		LogImp imp = sLogImp;
		sLogImp = null;
		if (imp != null)
		{
			imp.appenderClose();
		}
	}

	public static String getStackTraceString(Throwable tr)
	{
		if (tr == null)
		{
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	// ---- verbose ----

	public static void v(Object tag, Object msg, Object... args)
	{
		print(Log.VERBOSE, tag, msg, args);
	}

	public static void verbose(Object tag, Object msg, Object... args)
	{
		print(Log.VERBOSE, tag, msg, args);
	}

	public static void trace(Object tag, Object msg, Object... args)
	{
		print(Log.VERBOSE, tag, msg, args);
	}

	public static void traceFormat(Object tag, Object msg, Object... args)
	{
		print(Log.VERBOSE, tag, msg, args);
	}

	/** One step of a longer procedure. */
	public static void step(Object tag, Object msg, Object... args)
	{
		print(Log.VERBOSE, tag, msg, args);
	}

	public static void detail(Object tag, Object msg, Object... args)
	{
		print(Log.VERBOSE, tag, msg, args);
	}

	// ---- debug ----

	public static void d(Object tag, Object msg, Object... args)
	{
		print(Log.DEBUG, tag, msg, args);
	}

	public static void debug(Object tag, Object msg, Object... args)
	{
		print(Log.DEBUG, tag, msg, args);
	}

	public static void logFormat(Object tag, Object msg, Object... args)
	{
		print(Log.DEBUG, tag, msg, args);
	}

	public static void logf(Object tag, Object msg, Object... args)
	{
		print(Log.DEBUG, tag, msg, args);
	}

	// ---- info ----

	public static void i(Object tag, Object msg, Object... args)
	{
		print(Log.INFO, tag, msg, args);
	}

	public static void info(Object tag, Object msg, Object... args)
	{
		print(Log.INFO, tag, msg, args);
	}

	public static void infoFormat(Object tag, Object msg, Object... args)
	{
		print(Log.INFO, tag, msg, args);
	}

	/** A formatted line at info level. */
	public static void f(Object tag, Object msg, Object... args)
	{
		print(Log.INFO, tag, msg, args);
	}

	public static void Write(Object tag, Object msg, Object... args)
	{
		print(Log.INFO, tag, msg, args);
	}

	// ---- warn ----

	public static void w(Object tag, Object msg, Object... args)
	{
		print(Log.WARN, tag, msg, args);
	}

	public static void warn(Object tag, Object msg, Object... args)
	{
		print(Log.WARN, tag, msg, args);
	}

	// ---- error ----

	public static void e(Object tag, Object msg, Object... args)
	{
		print(Log.ERROR, tag, msg, args);
	}

	public static void error(Object tag, Object msg, Object... args)
	{
		print(Log.ERROR, tag, msg, args);
	}

	public static void errorFormat(Object tag, Object msg, Object... args)
	{
		print(Log.ERROR, tag, msg, args);
	}

	public static void errorWithTag(Object tag, Object msg, Object... args)
	{
		print(Log.ERROR, tag, msg, args);
	}

	public static void exception(Object tag, Object msg, Object... args)
	{
		print(Log.ERROR, tag, msg, args);
	}

	public static void logException(Object tag, Object msg, Object... args)
	{
		print(Log.ERROR, tag, msg, args);
	}

	public static void log(Object tag, Object msg, Object... args)
	{
		print(Log.ERROR, tag, msg, args);
	}

	// ---- common ----

	static String tagOf(Object tag)
	{
		if (tag == null)
		{
			return "null";
		}
		if (tag instanceof CharSequence)
		{
			return tag.toString();
		}
		Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		String name = c.getSimpleName();
		return name.isEmpty() ? c.getName() : name;
	}

	static String format(Object msg, Object[] args)
	{
		String m = String.valueOf(msg);
		if (args == null || args.length == 0)
		{
			return m;
		}
		try
		{
			return String.format(Locale.US, m, args);
		}
		catch (IllegalFormatException e)
		{
			StringBuilder sb = new StringBuilder(m);
			for (Object a : args)
			{
				sb.append(' ').append(a);
			}
			return sb.toString();
		}
	}

	private static void print(int level, Object tag, Object msg, Object[] args)
	{
		String t = tagOf(tag);
		String m = format(msg, args);
		Throwable tr = null;
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable)
		{
			tr = (Throwable) args[args.length - 1];
		}
		Log.println(level, t, tr == null ? m : m + '\n' + getStackTraceString(tr));
		LogImp imp = sLogImp;
		if (imp != null)
		{
			imp.log(level, t, m, tr);
		}
	}
}
