/*
 * Handles two push-service broadcasts: a registration answer saves its id in the preferences under
 * REGISTRATION_KEY, and a message becomes a notification with the app's icon and name that opens
 * Home.
 */
package com.zallalor.journaux.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallalor.journaux.R;
import com.zallalor.journaux.app.Home;
import com.selbedex.app.NotificationBuilder;
import com.selbedex.app.NotificationDefinitionException;
import com.selbedex.helper.PreferencesHelper;
import com.selbedex.util.Log;

/**
 * Receives the push service's answers: a registration id is kept for the next login, a message is
 * shown as a notification that opens Home.
 */
public class NotificationsReceiver extends BroadcastReceiver {
	private static final String TAG = "NotificationsReceiver";

	/**
	 * Serves both as the extra read from the registration intent and as the preference key it is
	 * saved under.
	 */
	public static final String REGISTRATION_KEY = "registration_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra(REGISTRATION_KEY);
			// An answer without an id leaves any saved id as it was.
			if (registrationId != null)
				PreferencesHelper.putString(context, REGISTRATION_KEY, registrationId);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			NotificationBuilder builder = new NotificationBuilder(context, Home.class);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.application);
			// The text comes from the message extra and is null when the push carries none.
			builder.setMessage(intent.getStringExtra("message"));
			try {
				builder.sendNotification();
			} catch (NotificationDefinitionException e) {
				Log.e(TAG, "NotificationDefinitionException", e);
			}
		}
	}
}
