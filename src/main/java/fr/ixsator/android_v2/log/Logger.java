/*
 * One shared instance that passes debug, info and error messages with their tag straight to
 * Android's Log; callers reach it through getLogger().
 */
package fr.ixsator.android_v2.log;

import android.util.Log;

public class Logger {

	private static final Logger logger = new Logger();

	public static Logger getLogger() {
		return logger;
	}

	public void d(String tag, String message) {
		Log.d(tag, message);
	}

	public void i(String tag, String message) {
		Log.i(tag, message);
	}

	public void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
