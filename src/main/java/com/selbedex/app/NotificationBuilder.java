/*
 * Collects notification settings through setters and posts one notification per sendNotification
 * call, which requires a title and a message first. It builds the Notification from icon,
 * status-bar text and time, and attaches a PendingIntent wrapping either the given intent or one
 * that opens the constructor's activity, carrying the message as the "payload" extra. It then
 * applies the vibration, sound and light modes, adds auto-cancel, and posts the notification under
 * id.
 */
package com.selbedex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

public class NotificationBuilder {
	/**
	 * The DEFAULT_ values all equal -1 and select the system default; 0 in the matching fields
	 * below selects none.
	 */
	public static final int DEFAULT_VIBRATION = -1;
	public static final int DEFAULT_SOUND = -1;
	public static final int DEFAULT_LIGHT = -1;
	public static final int CUSTOM_LIGHT = 1;

	private Context context;
	private Class<?> activity;
	private NotificationManager notificationManager;
	private int id = 192168;
	private int icon = -1;
	private CharSequence title = null;
	private CharSequence statusBarMessage = null;
	private CharSequence message;
	private long time = System.currentTimeMillis();
	private Intent intent;
	/**
	 * Pulse count: -1 uses the system default, 0 gives no vibration, and n greater than 0 builds a
	 * pattern of n pulses.
	 */
	private int vibration = 0;
	private int sound = 0;
	private int light = 0;

	public NotificationBuilder(Context context, Class<?> activity) {
		this.context = context;
		this.activity = activity;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * NotificationManager replaces a notification posted earlier under the same id, so a distinct
	 * id is needed to show several at once.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTitle(int title) {
		this.title = context.getString(title);
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setStatusBarMessage(CharSequence statusBarMessage) {
		this.statusBarMessage = statusBarMessage;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setVibration(int vibration) {
		this.vibration = vibration;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void sendNotification() throws NotificationDefinitionException {
		if (title == null || message == null)
			throw new NotificationDefinitionException("Not any message has been defined for the notification");

		Notification notification = new Notification(icon, statusBarMessage, time);
		// The chosen intent is stored back in the field, so a later send reuses it and overwrites
		// its payload extra.
		intent = (intent == null ? new Intent(context, activity) : intent);
		intent.putExtra("payload", message);

		// The pending intent of an earlier send takes this one's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, message, pendingIntent);

		// Vibration: an initial delay followed by one on/off pair per vibration
		switch (vibration) {
		case DEFAULT_VIBRATION:
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case 0:
			break;
		default:
			// Pattern length is 2n+1, e.g. vibration 2 gives {0, 200, 100, 200, 100}: no delay,
			// then 200 ms on and 100 ms off, twice.
			long[] patterns = new long[(vibration * 2) + 1];
			patterns[0] = 0;

			for (int i = 0; i < vibration; ++i) {
				patterns[i * 2 + 1] = 200;
				patterns[i * 2 + 2] = 100;
			}

			notification.vibrate = patterns;
		}

		// Sound
		switch (sound) {
		// Only -1 adds sound; any other value leaves sound unset.
		case DEFAULT_SOUND:
			notification.defaults |= Notification.DEFAULT_SOUND;
			break;
		}

		// Light
		switch (light) {
		case DEFAULT_LIGHT:
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			break;
		// Green LED, 300 ms on and 1000 ms off; values other than -1 and 1 show no light.
		case CUSTOM_LIGHT:
			notification.ledARGB = Color.GREEN;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			break;
		}

		// Clean
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Send the notification to the notification manager.
		notificationManager.notify(id, notification);
	}
}
