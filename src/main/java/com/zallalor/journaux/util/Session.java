package com.zallalor.journaux.util;

import com.zallalor.journaux.model.User;

/**
 * What the screens share while the app runs: the user, the device key, the cover size and the
 * pause flag of the code lock.
 */
public class Session {
	private static Session instance = null;

	private User user;
	private String keyString;
	private int height;
	private int width;
	private boolean onPause = false;

	public static Session getInstance() {
		if (instance == null)
			instance = new Session();
		return instance;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean hasUser() {
		return user != null;
	}

	public String getKeyString() {
		return keyString;
	}

	public void setKeyString(String keyString) {
		this.keyString = keyString;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isOnPause() {
		return onPause;
	}

	public void setOnPause(boolean onPause) {
		this.onPause = onPause;
	}
}
