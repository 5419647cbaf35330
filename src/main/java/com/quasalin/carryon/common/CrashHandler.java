/*
 * Installs one shared instance as the process-wide handler for uncaught exceptions. On a crash it
 * first writes the thread name and stack trace to a log file named by the current time, then hands
 * the exception to the handler it replaced, so the earlier crash behaviour still runs.
 */
package com.quasalin.carryon.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a file under Settings.BASE_PATH, then passes
 * the exception on to the handler that was the default before init().
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed stops a second init from storing this handler as its own
		// predecessor, which would make a crash call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		// Until the storage folders are set there is nowhere to write, so the crash only goes on
		// to the previous handler.
		if (Settings.BASE_PATH == null) {
			return;
		}
		File file = new File(Settings.BASE_PATH, "crash_" + System.currentTimeMillis() + ".log");
		PrintWriter writer = null;
		try {
			file.getParentFile().mkdirs();
			writer = new PrintWriter(new FileWriter(file));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e("CrashHandler", "crash log not written", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
