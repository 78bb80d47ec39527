/*
 * Drives the Home activity and NotificationsReceiver. It checks what Home shows and starts on
 * launch, and logins against the kiosk server or, offline, against the stored user. It also checks
 * that a connected user goes straight to Gallery, and how push registrations and messages are
 * handled. Results are read from the activities and services Robolectric records as started, from
 * toasts and from the rows in UserDAO.
 */
package com.zallalor.journaux;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selbedex.helper.PreferencesHelper;
import com.zallalor.journaux.app.DownloadService;
import com.zallalor.journaux.app.Gallery;
import com.zallalor.journaux.app.Home;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.tools.NotificationsReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start, login online and offline, auto-login, account creation and push registration. */
public class HomeTest extends AppTest {
	private static boolean opensGallery(Home home) {
		// Peeks rather than takes, so the same intent can still be read afterwards, as the
		// auto-login test does with getNextStartedActivity.
		Intent next = shadowOf(home).peekNextStartedActivity();
		return next != null && Gallery.class.getName().equals(next.getComponent().getClassName());
	}

	private void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void awaitToast(int text) {
		await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
		// Resetting drops the last toast, so a later wait for the same text cannot match this one
		// again.
		ShadowToast.reset();
	}

	@Test
	public void startShowsLoginAndStartsPushRegistrationAndDownloads() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();

		assertTrue(home.findViewById(R.id.login).isShown());
		assertTrue(home.findViewById(R.id.username).isShown());
		// Services are read in start order: the push registration first, then DownloadService.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", registration.getAction());
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// With no connected user stored, Home stays on the login form.
		assertFalse(opensGallery(home));
	}

	@Test
	public void loginOnlineStoresTheConnectedUserAndOpensGallery() {
		Home home = typeLogin("lecteur@mail.example", "lecture");
		await(() -> opensGallery(home));

		User user = new UserDAO(app).findByUsername("lecteur@mail.example");
		assertEquals(1, user.getId());
		assertTrue(user.isConnected());
		// The server hands back a token, and the password is stored as a digest, not as typed.
		assertNotNull(user.getToken());
		assertNotEquals("lecture", user.getPassword());
	}

	@Test
	public void refusedLoginShowsTheCredentialsToast() {
		typeLogin("lecteur@mail.example", "faux");
		awaitToast(R.string.login_error_credentials);
		// An empty password gets the same credentials error as a wrong one.
		typeLogin("lecteur@mail.example", "");
		awaitToast(R.string.login_error_credentials);
	}

	@Test
	public void loginOfflineChecksTheStoredUser() {
		User user = login();
		user.setConnected(false);
		// The user stored by login is saved as disconnected, so the offline login has to find it
		// and connect it again.
		new UserDAO(app).save(user);
		goOffline();

		// Offline, the login opens Gallery at once, with no wait, because it is checked on the
		// device.
		Home home = typeLogin("lecteur@mail.example", "lecture");
		assertTrue(opensGallery(home));
		assertTrue(new UserDAO(app).findByUsername("lecteur@mail.example").isConnected());

		typeLogin("lecteur@mail.example", "faux");
		awaitToast(R.string.login_error_credentials);
		// An unknown user offline gets the server error rather than the credentials error, since
		// there is no stored row to check it against.
		typeLogin("inconnu@mail.example", "lecture");
		awaitToast(R.string.login_error_server);
	}

	@Test
	public void connectedUserGoesStraightToGallery() {
		login();
		Home home = Robolectric.buildActivity(Home.class).setup().get();

		assertTrue(opensGallery(home));
		assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra(Home.EXTRA_AUTO_LOGIN, false));
	}

	@Test
	public void createAccountOpensTheKioskPageInABrowser() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.register).performClick();

		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.kiosk.example/creation_compte.php", browser.getDataString());
	}

	@Test
	public void registrationIdIsKeptAndSentAtLogin() {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		registration.putExtra("registration_id", "appareil-42");
		new NotificationsReceiver().onReceive(app, registration);
		// The receiver keeps the registration id under REGISTRATION_KEY in the app's preferences;
		// login then sends it for user 1, as the server log shows.
		assertEquals("appareil-42", PreferencesHelper.getString(app, NotificationsReceiver.REGISTRATION_KEY, null));

		login();
		await(() -> kioskLog().contains("registration of user 1: appareil-42"));
	}

	@Test
	public void pushedMessageShowsANotificationThatOpensTheApp() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("message", "Nouveau numéro disponible");
		new NotificationsReceiver().onReceive(app, message);

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Home.class.getName(), opens.getComponent().getClassName());
		// The pushed text travels as the payload extra of the intent that opens Home.
		assertEquals("Nouveau numéro disponible", opens.getStringExtra("payload"));
	}
}
