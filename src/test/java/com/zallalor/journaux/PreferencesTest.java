/*
 * Checks the preferences screen under Robolectric. Each test signs in with the inherited login()
 * and then builds a fresh PreferencesActivity, so the screen reads whatever was stored before it
 * was set up. Results are checked in the views, in what PreferencesDAO reads back, in the
 * requested orientations and, for logout, in the started intents, the session, the stored user and
 * the server's request log.
 */
package com.zallalor.journaux;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.zallalor.journaux.app.Gallery;
import com.zallalor.journaux.app.Home;
import com.zallalor.journaux.app.PreferencesActivity;
import com.zallalor.journaux.dao.PreferencesDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Preferences;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.util.Session;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The preferences screen: account, version, space, the saved check boxes, and logout. */
public class PreferencesTest extends AppTest {
	/**
	 * Reads a TextView's text by id; a view of another type fails on the cast.
	 */
	private static String text(PreferencesActivity preferences, int id) {
		return ((TextView) preferences.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountTheVersionAndTheSpaceUsed() throws Exception {
		login();
		// The file is written before the activity is built, so the space the screen shows on setup
		// includes it.
		java.io.File folder = new java.io.File(app.getExternalFilesDir(null), "magazines/101/12");
		folder.mkdirs();
		try (FileOutputStream file = new FileOutputStream(new java.io.File(folder, "magazine.pdf"))) {
			// 2048 + 100 = 2148 bytes, expected as 2 Ko: 2148 / 1024 is about 2.1, which gives 2
			// whether the figure is rounded down or to the nearest.
			file.write(new byte[2048 + 100]);
		}
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

		assertEquals("lecteur@mail.example", text(preferences, R.id.tvemail));
		assertEquals("1.0", text(preferences, R.id.tvversion));
		assertEquals("2 Ko", text(preferences, R.id.tvspace));
	}

	@Test
	public void checkBoxesAreSavedAtOnceAndALockedOrientationAppliesEverywhere() {
		User user = login();
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

		// A fresh PreferencesDAO is read right after the click, with no lifecycle step between, so
		// the choice must be stored at the click itself. The other boxes stay off, and the
		// orientation stays unspecified while the lock is off.
		preferences.findViewById(R.id.checkbtextualresearch).performClick();
		Preferences saved = new PreferencesDAO(app).find(user);
		assertTrue(saved.isTextualresearch());
		assertFalse(saved.isActivatelinks());
		assertFalse(saved.isLockorientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, preferences.getRequestedOrientation());

		// The second box must be saved without undoing the first. Locking stores an orientation,
		// expected here as portrait, that the screen requests at once.
		preferences.findViewById(R.id.checkblockorientation).performClick();
		saved = new PreferencesDAO(app).find(user);
		assertTrue(saved.isLockorientation());
		assertTrue(saved.isTextualresearch());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, saved.getOrientation());
		assertEquals(saved.getOrientation(), preferences.getRequestedOrientation());
		// openGallery() builds another screen, which must request the saved orientation too.
		assertEquals(saved.getOrientation(), openGallery().getRequestedOrientation());
	}

	@Test
	public void logoutTellsTheServerAndReturnsToTheLoginScreen() {
		login();
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		preferences.findViewById(R.id.diconnect).performClick();

		// Logout goes through the server in the background, so the test waits until a screen start
		// is recorded before checking.
		await(() -> shadowOf(preferences).peekNextStartedActivity() != null);
		Intent home = shadowOf(preferences).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertNull(shadowOf(preferences).getNextStartedActivity());
		assertTrue(preferences.isFinishing());
		assertTrue(kioskLog().contains("GET /logout"));
		assertFalse(Session.getInstance().hasUser());
		// The stored user stays in the database but is no longer marked as connected.
		assertFalse(new UserDAO(app).findByUsername("lecteur@mail.example").isConnected());

		// A Home built after logout must not go on to the Gallery by itself; starting nothing at
		// all also passes.
		Home login = Robolectric.buildActivity(Home.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertTrue(next == null || !Gallery.class.getName().equals(String.valueOf(next.getComponent())));
	}
}
