package com.zallalor.journaux.model;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A reader known on this device. The password is kept only as a digest tied to the device, for
 * the offline login.
 */
public class User {
	private long id;
	private String username;
	private String password;
	private String token;
	private String lock;
	private boolean connected;

	/**
	 * Keeps the digest of password on this device, never the password itself.
	 */
	public void setPassword(String password, Context context) {
		this.password = digest(context, password);
	}

	public boolean isValidPassword(Context context, String password) {
		return this.password != null && this.password.equals(digest(context, password));
	}

	private static String digest(Context context, String password) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest((device + ":" + password).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Sets the stored digest, as read from the database.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
