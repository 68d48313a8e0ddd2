/*
 * Installs a process-wide default uncaught-exception handler. That handler logs the thread and the
 * full stack trace, then ends the process. install creates one shared instance lazily, and each
 * call sets its handler again.
 */
package com.welvavan.share.util;

import android.os.Process;

import com.welvavan.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler {

	public static CrashHandler instance = null;

	public UncaughtHandler uncaughtHandler = new UncaughtHandler();

	public void installHandler() {
		Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
	}

	public static String getStackTraceString(Throwable e) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);
		String str = writer.toString();
		pw.close();
		return str;
	}

	public static String getCallerLocation() {
		// Frame 0 is this method, so frame 1 is the method that called getCallerLocation.
		return new Throwable().getStackTrace()[1].toString();
	}

	public static void install() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		instance.installHandler();
	}

	public class UncaughtHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			String info = getStackTraceString(e);
			Logger.debug(this, "\u672a\u6355\u83b7\u5f02\ufffd?.....");
			Logger.error(thread, info);
			// The process is killed right after logging, so nothing runs after an uncaught
			// exception on any thread.
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}

}
