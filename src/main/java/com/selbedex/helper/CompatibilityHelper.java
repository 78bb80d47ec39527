/*
 * Compares the device's Build.VERSION.SDK_INT against a given API level, one comparison per
 * method, so callers can gate version-specific code.
 */
package com.selbedex.helper;

import android.os.Build;

public class CompatibilityHelper {
	public static final boolean greaterThanOrEqual(int api) {
		return (Build.VERSION.SDK_INT >= api);
	}

	public static final boolean greaterThan(int api) {
		return (Build.VERSION.SDK_INT > api);
	}

	public static final boolean lessThanOrEqual(int api) {
		return (Build.VERSION.SDK_INT <= api);
	}

	public static final boolean lessThan(int api) {
		return (Build.VERSION.SDK_INT < api);
	}
}
