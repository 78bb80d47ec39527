package com.zallalor.journaux.tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the push service (C2DM) for a registration id; NotificationsReceiver gets the answer.
 */
public class NotificationsRegistration {
	public static final String SENDER = "push@kiosk.example";

	public static void register(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", SENDER);
		context.startService(intent);
	}
}
