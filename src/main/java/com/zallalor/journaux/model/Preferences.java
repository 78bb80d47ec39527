/*
 * Holds a user's four flags and a screen orientation, and turns them into one ';'-separated string
 * and back.
 */
package com.zallalor.journaux.model;

import android.content.pm.ActivityInfo;

/**
 * A user's settings, stored as one string: the four flags and the locked orientation, separated
 * by ';'.
 */
public class Preferences {
	private boolean textualresearch = false;
	private boolean activatelinks = false;
	private boolean lockorientation = false;
	private boolean activatedpwd = false;
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	@Override
	public String toString() {
		// With the defaults this gives false;false;false;false;-1, SCREEN_ORIENTATION_UNSPECIFIED
		// being -1.
		return textualresearch + ";" + activatelinks + ";" + lockorientation + ";" + activatedpwd + ";" + orientation;
	}

	/**
	 * Reads what toString wrote; null leaves the defaults.
	 */
	public void fromString(String preferences) {
		if (preferences == null)
			return;

		// The values are read in toString's order; a string with fewer than five parts throws
		// ArrayIndexOutOfBoundsException, and a non-number in the fifth part makes parseInt throw.
		String[] values = preferences.split(";");
		// parseBoolean gives true only for "true" in any letter case, so any other text reads as
		// off.
		textualresearch = Boolean.parseBoolean(values[0]);
		activatelinks = Boolean.parseBoolean(values[1]);
		lockorientation = Boolean.parseBoolean(values[2]);
		activatedpwd = Boolean.parseBoolean(values[3]);
		orientation = Integer.parseInt(values[4]);
	}

	public boolean isTextualresearch() {
		return textualresearch;
	}

	public void setTextualresearch(boolean textualresearch) {
		this.textualresearch = textualresearch;
	}

	public boolean isActivatelinks() {
		return activatelinks;
	}

	public void setActivatelinks(boolean activatelinks) {
		this.activatelinks = activatelinks;
	}

	public boolean isLockorientation() {
		return lockorientation;
	}

	public void setLockorientation(boolean lockorientation) {
		this.lockorientation = lockorientation;
	}

	public boolean isActivatedpwd() {
		return activatedpwd;
	}

	public void setActivatedpwd(boolean activatedpwd) {
		this.activatedpwd = activatedpwd;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
