/*
 * Drives the Password activity in its activate, change, disable and connect modes, chosen by the
 * passtype extra, by clicking its digit and back buttons. Each test first stores a reader through
 * UserDAO and the Session, then checks the stored lock and the pwd preference after typing. The
 * stored code is the typed code reversed: typing 1345 stores 5431, and a stored 4321 is opened by
 * typing 1234.
 */
package com.zallalor.journaux;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zallalor.journaux.app.Password;
import com.zallalor.journaux.app.PreferencesActivity;
import com.zallalor.journaux.dao.PreferencesDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Preferences;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The code lock: activate, change, disable, and the code asked on returning to the app. */
public class PasswordTest extends AppTest {
	/**
	 * Button ids indexed by digit, so DIGITS[3] is the id of the 3 button.
	 */
	private static final int[] DIGITS = { R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7,
			R.id.b8, R.id.b9 };

	/** A reader stored on the device, with a lock code given as Password stores it, or none. */
	private User reader(String lock) {
		User user = new User();
		user.setId(1);
		user.setUsername("lecteur@mail.example");
		user.setConnected(true);
		user.setLock(lock);
		new UserDAO(app).save(user);
		Session.getInstance().setUser(user);
		if (lock != null) {
			Preferences preferences = new Preferences();
			preferences.setActivatedpwd(true);
			// The pwd preference is saved only when a lock is given.
			new PreferencesDAO(app).save(preferences, user);
		}
		return user;
	}

	private static Password open(String passtype) {
		Intent intent = new Intent().putExtra("passtype", passtype);
		return Robolectric.buildActivity(Password.class, intent).setup().get();
	}

	private static void type(Password password, String digits) {
		for (char digit : digits.toCharArray())
			password.findViewById(digit == '<' ? R.id.bret : DIGITS[digit - '0']).performClick();
	}

	private String lock() {
		return new UserDAO(app).findByUsername("lecteur@mail.example").getLock();
	}

	private boolean activated() {
		return new PreferencesDAO(app).find(Session.getInstance().getUser()).isActivatedpwd();
	}

	@Test
	public void activatingAsksTheNewCodeTwice() {
		reader(null);
		Password password = open("activate");
		assertEquals(app.getString(R.string.code1), ((TextView) password.findViewById(R.id.codetitle)).getText().toString());

		// The leading back does nothing on an empty code and the second one erases the 2, so after
		// four digits the first code is 1345.
		type(password, "<12<345");
		assertEquals(app.getString(R.string.code2), ((TextView) password.findViewById(R.id.codetitle)).getText().toString());
		// A second code that differs is refused and nothing is stored; the next four digits are
		// taken as a fresh second try.
		type(password, "1346");
		assertEquals(app.getString(R.string.wrongpwd2), ShadowToast.getTextOfLatestToast());
		assertNull(lock());

		type(password, "1345");
		assertEquals("5431", lock());
		assertTrue(activated());
		assertTrue(password.isFinishing());
	}

	@Test
	public void changingAsksTheOldCodeFirst() {
		reader("4321");
		Password password = open("change");

		// A wrong old code is refused with wrongpwd, and the next four digits are checked again.
		type(password, "9999");
		assertEquals(app.getString(R.string.wrongpwd), ShadowToast.getTextOfLatestToast());
		type(password, "1234");
		assertEquals(app.getString(R.string.code1), ((TextView) password.findViewById(R.id.codetitle)).getText().toString());
		// Eight digits give the new code and its confirmation in one call, stored reversed as
		// 8765.
		type(password, "56785678");
		assertEquals("8765", lock());
		assertTrue(password.isFinishing());
	}

	@Test
	public void disablingAsksTheCodeThenRemovesIt() {
		reader("4321");
		Password password = open("disable");

		type(password, "1234");
		assertNull(lock());
		assertFalse(activated());
		assertTrue(password.isFinishing());
	}

	@Test
	public void returningToTheAppAsksForTheCodeAndRefusesBack() {
		reader("4321");
		ActivityController<PreferencesActivity> preferences = Robolectric.buildActivity(PreferencesActivity.class).setup();
		assertNull(shadowOf(preferences.get()).getNextStartedActivity());
		// Pausing, stopping and restarting stands for leaving the app and coming back, which must
		// start Password in connect mode.
		preferences.pause().stop().restart().start().resume();
		Intent asked = shadowOf(preferences.get()).getNextStartedActivity();
		assertEquals(Password.class.getName(), asked.getComponent().getClassName());
		assertEquals("connect", asked.getStringExtra("passtype"));

		Password password = Robolectric.buildActivity(Password.class, asked).setup().get();
		// Back is refused with a toast and the activity stays open, so the code cannot be skipped.
		password.onBackPressed();
		assertEquals(app.getString(R.string.noback), ShadowToast.getTextOfLatestToast());
		assertFalse(password.isFinishing());
		type(password, "1111");
		assertEquals(app.getString(R.string.wrongpwd), ShadowToast.getTextOfLatestToast());
		type(password, "1234");
		assertTrue(password.isFinishing());
		assertEquals("4321", lock());
	}
}
