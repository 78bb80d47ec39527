/*
 * Checks the device store through its DAOs and the Preferences string form: each test builds model
 * objects, saves them, reads them back and compares. Bookmarks are looked up by magazine id,
 * issue, page and user, and repeated saves of the same page add no row. A magazine keeps a single
 * row across saves. A user's password is checked against a stored digest that also depends on the
 * device's ANDROID_ID. Preferences written with toString come back unchanged through fromString.
 */
package com.zallalor.journaux;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.zallalor.journaux.dao.BookmarksDAO;
import com.zallalor.journaux.dao.MagazineDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Bookmark;
import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.model.Preferences;
import com.zallalor.journaux.model.User;

import org.junit.Test;

/** What the app keeps on the device: users, magazines, bookmarks and preferences. */
public class DataTest extends AppTest {
	/**
	 * Every bookmark built here belongs to magazine 101, issue 12, so only the page and the user
	 * tell two of them apart.
	 */
	private static Bookmark bookmark(long page, long user) {
		Bookmark bookmark = new Bookmark();
		bookmark.setMagazineId(101);
		bookmark.setMagazineIssue(12);
		bookmark.setPageNumber(page);
		bookmark.setUser(user);
		return bookmark;
	}

	@Test
	public void bookmarksAreSavedFoundAndDeletedPerUser() {
		BookmarksDAO bookmarks = new BookmarksDAO(app);
		bookmarks.save(bookmark(3, 1));
		// Saving page 3 for user 1 a second time must not add a row: the count of 2 for user 1
		// below comes from pages 3 and 7 only.
		bookmarks.save(bookmark(3, 1));
		bookmarks.save(bookmark(7, 1));
		bookmarks.save(bookmark(7, 2));

		assertEquals(2, bookmarks.findByIdAndIssueAndUser(101, 12, 1).size());
		assertEquals(7, bookmarks.findByUser(2).get(0).getPageNumber());
		assertNotNull(bookmarks.findById(101, 12, 3, 1));
		bookmarks.delete(101, 12, 3, 1);
		assertNull(bookmarks.findById(101, 12, 3, 1));
		// After page 3 was deleted, user 1 still has page 7; removing it leaves only user 2's page
		// 7 for findAll to return.
		bookmarks.deleteByUser(1);
		assertEquals(1, bookmarks.findAll().size());
	}

	@Test
	public void magazinesKeepTheirFlagsAndOneRowEach() {
		MagazineDAO magazines = new MagazineDAO(app);
		Magazine magazine = new Magazine();
		magazine.setId(101);
		magazine.setIssue(12);
		magazine.setTitle("Voyages");
		magazine.setAvailable(true);
		magazine.setRequested(true);
		magazine.setUser(1);
		magazines.save(magazine);
		magazine.setNotify(true);
		// The second save of the same id and issue updates the existing row, as findAll's size of
		// 1 shows, and keeps available and requested while adding notify.
		magazines.save(magazine);

		Magazine stored = magazines.findRequested().get(0);
		assertTrue(stored.isAvailable());
		assertTrue(stored.isNotify());
		assertEquals(1, magazines.findAll().size());
		magazine.setRequested(false);
		magazines.save(magazine);
		// With no magazine requested, findRequested gives null rather than an empty list.
		assertNull(magazines.findRequested());
	}

	@Test
	public void passwordIsKeptAsADigestTiedToTheDevice() {
		User user = new User();
		user.setUsername("lecteur@mail.example");
		// setPassword takes the context because the stored digest depends on the device.
		user.setPassword("lecture", app);
		user.setConnected(true);
		user = new UserDAO(app).save(user);

		User stored = new UserDAO(app).findByConnected(true);
		assertNotEquals("lecture", stored.getPassword());
		assertTrue(stored.isValidPassword(app, "lecture"));
		assertFalse(stored.isValidPassword(app, "Lecture"));
		// Changing only the device id makes the right password fail, so a digest saved on one
		// device does not validate on another.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "autre-appareil");
		assertFalse(stored.isValidPassword(app, "lecture"));
		// No stored user is disconnected, so this lookup finds nothing and returns null.
		assertNull(new UserDAO(app).findByConnected(false));

		User other = new User();
		other.setId(2);
		other.setUsername("abonne@mail.example");
		other.setLock("4321");
		new UserDAO(app).save(other);
		// User 1, saved first, comes before user 2, and the lock code is kept exactly as it was
		// given.
		java.util.List<User> all = new UserDAO(app).findAll();
		assertTrue(all.get(0).isConnected());
		assertEquals("4321", all.get(1).getLock());
	}

	@Test
	public void preferencesRoundTripThroughTheirString() {
		Preferences preferences = new Preferences();
		// A null string leaves the defaults: orientation lock off and orientation unspecified.
		preferences.fromString(null);
		assertFalse(preferences.isLockorientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, preferences.getOrientation());

		preferences.setActivatelinks(true);
		preferences.setActivatedpwd(true);
		preferences.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		Preferences read = new Preferences();
		// Reading a written string must give the same string back, and a flag that was never set,
		// such as textual research, stays false.
		read.fromString(preferences.toString());
		assertEquals(preferences.toString(), read.toString());
		assertTrue(read.isActivatelinks());
		assertFalse(read.isTextualresearch());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, read.getOrientation());
	}
}
