package com.selbedex.util;

/**
 * Forwards to android.util.Log the messages at or above the level set, an android.util.Log
 * priority (3 is DEBUG).
 */
public class Log {
	private static int level = android.util.Log.VERBOSE;

	public static void setLevel(int level) {
		Log.level = level;
	}

	public static void d(String tag, String message) {
		if (level <= android.util.Log.DEBUG)
			android.util.Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		if (level <= android.util.Log.INFO)
			android.util.Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		if (level <= android.util.Log.WARN)
			android.util.Log.w(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		if (level <= android.util.Log.ERROR)
			android.util.Log.e(tag, message, throwable);
	}
}
