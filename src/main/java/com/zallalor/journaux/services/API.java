package com.zallalor.journaux.services;

public class API {
	/**
	 * Paths such as "magazines" and "login" are appended directly, so the trailing slash is
	 * required. The system property kiosk.url points it at another server.
	 */
	public static final String BASE_URL = System.getProperty("kiosk.url", "https://api.kiosk.example/");
}
