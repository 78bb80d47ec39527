package com.zallalor.journaux.services;

public class API {
	/**
	 * Paths such as "magazines" and "login" are appended directly, so the trailing slash is
	 * required.
	 */
	public static final String BASE_URL = "https://api.kiosk.example/";
}
