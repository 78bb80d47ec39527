/*
 * Thin wrappers over the system InputMethodManager: one asks whether an input method is active,
 * the other toggles the soft keyboard with SHOW_FORCED.
 */
package com.selbedex.helper;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {
	public static final boolean isActive(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return inputMethodManager.isActive();
	}
	
	@SuppressWarnings("deprecation")
	public static final void show(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
