/*
 * Static wrappers that hand the tag and message straight to android.util.Log at debug, verbose,
 * info, warn or error level, with no filtering or buffering.
 */
package com.jaltero.util;

import android.util.Log;

/**
 * The app's logging, on android.util.Log.
 */
public class AppLog {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
