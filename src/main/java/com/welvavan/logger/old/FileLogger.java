package com.welvavan.logger.old;

import android.util.Log;

import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plain text log file writer: appends one line per message ("time L/tag: msg", then the stack
 * trace if any) to a file in the log directory. Installed through Logger.setLogImpl when xlog is
 * not available.
 */
public class FileLogger implements Logger.LogImp
{
	public static class Options
	{
		/** Also echo each line to android.util.Log. */
		public boolean consoleLogOpen;
		/** File name inside the log directory; null means "HLX_" + yyyyMMdd + ".olog". */
		public String fileName;
		/** Lowest android.util.Log level written. */
		public int logLevel = Log.DEBUG;
	}

	private static final String LEVELS = "??VDIWEA";
	private static String sLogPath;
	private static Options sOptions = new Options();
	private static Writer sWriter;
	private static File sFile;

	public static synchronized void init(String logPath, Options options)
	{
		sLogPath = logPath;
		sOptions = options != null ? options : new Options();
		closeWriter();
	}

	public static synchronized void setLogPath(String logPath)
	{
		sLogPath = logPath;
		closeWriter();
	}

	public static void error(String tag, String msg, Throwable tr)
	{
		write(Log.ERROR, tag, msg, tr);
	}

	@Override
	public void log(int level, String tag, String msg, Throwable tr)
	{
		write(level, tag, msg, tr);
	}

	@Override
	public void appenderClose()
	{
		synchronized (FileLogger.class)
		{
			closeWriter();
		}
	}

	private static synchronized void write(int level, String tag, String msg, Throwable tr)
	{
		Options o = sOptions;
		if (level < o.logLevel)
		{
			return;
		}
		String trace = tr == null ? "" : "\n" + Logger.getStackTraceString(tr);
		if (o.consoleLogOpen)
		{
			Log.println(level, tag, msg + trace);
		}
		if (sLogPath == null)
		{
			return;
		}
		try
		{
			Writer w = writer(o);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			char l = level >= 0 && level < LEVELS.length() ? LEVELS.charAt(level) : '?';
			w.write(time + " " + l + "/" + tag + ": " + msg + trace + "\n");
			w.flush();
		}
		catch (IOException e)
		{
			Log.w("FileLogger", "write log failed", e);
			closeWriter();
		}
	}

	private static Writer writer(Options o) throws IOException
	{
		String name = o.fileName != null ? o.fileName
				: "HLX_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".olog";
		File file = new File(sLogPath, name);
		if (sWriter == null || !file.equals(sFile))
		{
			closeWriter();
			File dir = file.getParentFile();
			if (dir != null && !dir.exists())
			{
				dir.mkdirs();
			}
			sWriter = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
			sFile = file;
		}
		return sWriter;
	}

	private static void closeWriter()
	{
		if (sWriter != null)
		{
			try
			{
				sWriter.close();
			}
			catch (IOException ignored)
			{
			}
			sWriter = null;
			sFile = null;
		}
	}
}
