/*
 * Reads and writes typed values in one private SharedPreferences file named by PREFERENCES. The
 * file handle and a single editor are created lazily on first use and cached statically, so every
 * later call shares them whatever Context it passes; each put, remove or clear commits
 * synchronously before returning.
 */
package com.selbedex.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferencesHelper {
	/**
	 * Read only while the cache is empty, so changing it after the first call has no effect.
	 */
	public static String PREFERENCES = "PREFERENCES";
	
	private static SharedPreferences sharedPreferences = null;
	/**
	 * One editor reused across writes; since each write commits at once, no edits stay pending
	 * between calls.
	 */
	private static SharedPreferences.Editor editor = null;

	private final static SharedPreferences getSharedPreferences(Context context) {
		if (sharedPreferences == null)
		{
			// Only the first caller's context is used to open the file; later contexts are
			// ignored.
			sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		}

		return sharedPreferences;
	}

	private final static SharedPreferences.Editor getEditor(Context context) {
		if (editor == null)
		{
			editor = getSharedPreferences(context).edit();
		}

		return editor;
	}

	public final static void putBoolean(Context context, String name, boolean value) {
		getEditor(context).putBoolean(name, value).commit();
	}

	public final static void putFloat(Context context, String name, float value) {
		getEditor(context).putFloat(name, value).commit();
	}

	public final static void putInt(Context context, String name, int value) {
		getEditor(context).putInt(name, value).commit();
	}

	public final static void putLong(Context context, String name, long value) {
		getEditor(context).putLong(name, value).commit();
	}

	public final static void putString(Context context, String name, String value) {
		getEditor(context).putString(name, value).commit();
	}

	public final static void clear(Context context) {
		getEditor(context).clear().commit();
	}

	public final static void remove(Context context, String name) {
		getEditor(context).remove(name).commit();
	}

	public final static Map<String, ?> getAll(Context context) {
		return getSharedPreferences(context).getAll();
	}

	/**
	 * Each getter returns defaultValue when the key is absent; a stored value of another type
	 * makes SharedPreferences throw ClassCastException.
	 */
	public final static boolean getBoolean(Context context, String name, boolean defaultValue) {
		return getSharedPreferences(context).getBoolean(name, defaultValue);
	}

	public final static float getFloat(Context context, String name, float defaultValue) {
		return getSharedPreferences(context).getFloat(name, defaultValue);
	}

	public final static int getInt(Context context, String name, int defaultValue) {
		return getSharedPreferences(context).getInt(name, defaultValue);
	}

	public final static long getLong(Context context, String name, long defaultValue) {
		return getSharedPreferences(context).getLong(name, defaultValue);
	}

	public final static String getString(Context context, String name, String defaultValue) {
		return getSharedPreferences(context).getString(name, defaultValue);
	}
}
