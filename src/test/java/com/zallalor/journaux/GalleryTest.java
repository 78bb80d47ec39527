/*
 * Drives the Gallery activity against the kiosk test server. It checks the grid of magazine cells,
 * their covers, search, sort and availability filters, menu links, rotation and the download cycle
 * through DownloadService. Most tests log in, open the gallery and act on cells found by their
 * title. A tap only asks for the service to start, so the download tests run it themselves with
 * runDownloads. They then wait until the magazine row, the files, the notification and the cell
 * all agree. These share state through MagazineDAO rows, files under the external files dir and
 * ObjectCatalog change events that the cells follow.
 */
package com.zallalor.journaux;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbedex.util.ObjectCatalog;
import com.zallalor.journaux.app.DownloadService;
import com.zallalor.journaux.app.Gallery;
import com.zallalor.journaux.dao.MagazineDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.os.CoverManager;
import com.zallalor.journaux.os.ICoverManager;
import com.zallalor.journaux.widget.MagazineView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The grid of magazines: list, covers, search, sort, filters, menu, rotation, download, open. */
public class GalleryTest extends AppTest {
	/**
	 * Builds the options menu as the system would, so items can then be found by id or by index.
	 */
	private static RoboMenu menu(Gallery gallery) {
		RoboMenu menu = new RoboMenu(gallery);
		gallery.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** Chooses the action bar item at index, as a tap does, and gives the view it expands to. */
	private static View expand(Gallery gallery, RoboMenu menu, int index) {
		gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(index));
		return menu.getItem(index).getActionView();
	}

	private static int rows(Gallery gallery) {
		// Counts the grid's row children, not the cells: three magazines make two rows upright and
		// one row in landscape.
		return ((ViewGroup) gallery.findViewById(R.id.pdflist)).getChildCount();
	}

	private static MagazineView cell(Gallery gallery, String title) {
		// Looks through every cell in the window and fails the test when no cell carries the
		// title.
		for (MagazineView cell : cells(gallery.getWindow().getDecorView()))
			if (cell.getMagazine().getTitle().equals(title))
				return cell;
		throw new AssertionError(title + " is not shown");
	}

	private static String state(MagazineView cell) {
		// The third child of a cell is its state text, which reads the downloaded string once the
		// file is on the device.
		return ((TextView) cell.getChildAt(2)).getText().toString();
	}

	private File file(String path) {
		// Covers and magazines are written under the app's external files dir, so relative paths
		// such as covers/101_12 resolve here.
		return new File(app.getExternalFilesDir(null), path);
	}

	/** Runs the download service as the system would after the tap started it. */
	private DownloadService runDownloads() {
		return Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)).create().startCommand(0, 1).get();
	}

	@Test
	public void listsTheMagazinesTwoARowUpright() {
		login();
		Gallery gallery = openGallery();

		// User 1 gets three magazines, shown in title order; the accented É sorts as an E and
		// comes first.
		assertEquals(3, cells(gallery.getWindow().getDecorView()).size());
		assertEquals(2, rows(gallery));
		assertEquals(3, new MagazineDAO(app).findByUser(1).size());
		assertEquals(Arrays.asList("Été gourmand", "Sciences", "Voyages"), titles(gallery.getWindow().getDecorView()));
	}

	@Test
	@Config(qualifiers = "land")
	public void listsThreeARowWide() {
		login();
		// A wide screen puts three cells in a row, so the same three magazines fit in one row.
		assertEquals(1, rows(openGallery()));
	}

	@Test
	public void offlineListsTheMagazinesStoredOnTheDevice() {
		login();
		openGallery();
		// The network is removed after a first listing, so the second gallery can only show the
		// magazines stored by that listing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		assertEquals(3, cells(openGallery().getWindow().getDecorView()).size());
	}

	@Test
	public void coversAreDownloadedOnceThenReadFromTheDevice() {
		login();
		Gallery gallery = openGallery();
		await(() -> ((ImageView) cell(gallery, "Voyages").getChildAt(0)).getDrawable() != null);
		File cover = file("covers/101_12");
		assertTrue(BitmapFactory.decodeFile(cover.getPath()).getWidth() > 0);
		// The cover file is given an old modification time, so the second opening can prove it
		// read the file rather than writing it again.
		cover.setLastModified(1000);

		Gallery again = openGallery();
		await(() -> ((ImageView) cell(again, "Voyages").getChildAt(0)).getDrawable() != null);
		assertEquals(1000, cover.lastModified());
	}

	@Test
	public void coverFallsBackToTheDefaultOne() throws Exception {
		Magazine magazine = new Magazine();
		magazine.setId(9);
		magazine.setCover(System.getProperty("kiosk.url") + "covers/9/9.png");
		AtomicReference<Bitmap> shown = new AtomicReference<Bitmap>();
		// The listener receives the bitmap the manager settles on; get() blocks until the task
		// ends, so the comparison below sees the final result.
		new CoverManager(magazine, new ICoverManager() {
			public void setMedia(Bitmap media) { shown.set(media); }
			public void setMediaProgress(int progress) {}
			public void onMediaError() {}
			public Context getContext() { return app; }
		}, app).execute().get();

		Bitmap cover = BitmapFactory.decodeResource(app.getResources(), R.drawable.coverdefault);
		assertTrue(cover.sameAs(shown.get()));
	}

	@Test
	public void searchIgnoresCaseAndAccentsAndCompletesTitles() {
		login();
		Gallery gallery = openGallery();
		RoboMenu menu = menu(gallery);
		// Item 3 is the search action, and its expanded view holds the text box.
		AutoCompleteTextView search = (AutoCompleteTextView) expand(gallery, menu, 3).findViewById(R.id.search);

		// While search is open, item 1 is hidden.
		assertFalse(menu.getItem(1).isVisible());
		// The grid filters as soon as the text changes, but the completion list fills later, hence
		// the wait on the adapter.
		search.setText("vo");
		assertEquals(Arrays.asList("Voyages"), titles(gallery.getWindow().getDecorView()));
		await(() -> search.getAdapter().getCount() == 1 && "Voyages".equals(search.getAdapter().getItem(0)));
		// Upper case with no accents still matches the accented title.
		search.setText("ETE");
		assertEquals(Arrays.asList("Été gourmand"), titles(gallery.getWindow().getDecorView()));
	}

	@Test
	public void sortsByPublishDateOrPurchaseDateBothWays() {
		login();
		Gallery gallery = openGallery();
		View sort = expand(gallery, menu(gallery), 4);
		Spinner spinner = (Spinner) sort.findViewById(R.id.spin);

		// The spinner's listener is called directly, as a selection would call it; positions 1 and
		// 0 pick the two sort keys.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		assertEquals(Arrays.asList("Sciences", "Voyages", "Été gourmand"), titles(gallery.getWindow().getDecorView()));
		// The order button reverses the current key's list: the purchase list above comes back to
		// front.
		sort.findViewById(R.id.imgbuttonorder).performClick();
		assertEquals(Arrays.asList("Été gourmand", "Voyages", "Sciences"), titles(gallery.getWindow().getDecorView()));
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
		assertEquals(Arrays.asList("Sciences", "Été gourmand", "Voyages"), titles(gallery.getWindow().getDecorView()));
	}

	@Test
	public void filtersByAvailabilityAndNeedsOneTicked() {
		login();
		Gallery gallery = openGallery();
		TextView availability = (TextView) expand(gallery, menu(gallery), 4).findViewById(R.id.availabilitysort);
		assertEquals(app.getString(R.string.all), availability.getText().toString());

		availability.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// The dialog's list is measured and laid out so that performItemClick finds a child view
		// at each position.
		choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		choices.layout(0, 0, 480, 800);
		choices.performItemClick(null, 0, 0);
		// Every choice starts ticked; clearing positions 0 and 2 leaves position 1, so OK stays
		// enabled.
		choices.performItemClick(null, 2, 2);
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		// Clearing the last ticked choice disables OK and shows the select-one toast.
		choices.performItemClick(null, 1, 1);
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		assertEquals(app.getString(R.string.selectoneavailability), ShadowToast.getTextOfLatestToast());

		// Ticking position 1 again leaves only the not-available filter, which Sciences alone
		// passes.
		choices.performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> app.getString(R.string.notavailable).equals(availability.getText().toString()));
		assertEquals(Arrays.asList("Sciences"), titles(gallery.getWindow().getDecorView()));
	}

	@Test
	public void refreshListsTheMagazinesAgain() {
		login();
		Gallery gallery = openGallery();
		// Counts the listing calls made so far, since opening the gallery has already made at
		// least one.
		int lists = (int) kioskLog().stream().filter("GET /magazines"::equals).count();

		((RoboMenuItem) menu(gallery).findItem(R.id.refresh)).click();
		await(() -> kioskLog().stream().filter("GET /magazines"::equals).count() == lists + 1);
		// The refresh must leave the gallery open with the same three cells.
		await(() -> !gallery.isFinishing() && cells(gallery.getWindow().getDecorView()).size() == 3);
	}

	@Test
	public void menuLinksOpenTheKioskInABrowser() {
		login();
		Gallery gallery = openGallery();
		RoboMenu menu = menu(gallery);

		((RoboMenuItem) menu.findItem(R.id.day)).click();
		assertEquals("http://www.kiosk.example/sortie_jour.php?sortie=j", shadowOf(gallery).getNextStartedActivity().getDataString());
		((RoboMenuItem) menu.findItem(R.id.purchaseother)).click();
		assertEquals("http://kiosk.example/index_numerique.php", shadowOf(gallery).getNextStartedActivity().getDataString());
	}

	@Test
	public void turningTheDeviceRelaysTheGrid() {
		login();
		ActivityController<Gallery> controller = Robolectric.buildActivity(Gallery.class).create();
		// Turned before the first list has come.
		controller.configurationChange(app.getResources().getConfiguration());
		controller.start().resume().visible();
		await(() -> controller.get().findViewById(R.id.pdflist) != null);
		assertEquals(2, rows(controller.get()));

		// Switching to landscape and notifying the same controller lays the grid out again in
		// place, going from two rows to one.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(app.getResources().getConfiguration());
		assertEquals(1, rows(controller.get()));
	}

	@Test
	public void downloadsATappedMagazineThenOpensIt() {
		login();
		Gallery gallery = openGallery();
		MagazineView voyages = cell(gallery, "Voyages");

		voyages.performClick();
		// The tap marks the row requested before any download runs, and asks for DownloadService
		// to be started.
		assertTrue(new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1).isRequested());
		java.util.List<Intent> started = shadowOf(app).getAllStartedServices();
		assertEquals(DownloadService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
		// The notification manager is taken from the service, whose context posts the download
		// notification.
		NotificationManager notifications = (NotificationManager) runDownloads().getSystemService(Context.NOTIFICATION_SERVICE);
		// The download's last progress may show it downloaded before the service's answer is saved.
		await(() -> shadowOf(notifications).size() == 1 && voyages.getMagazine().getProgress() == 100
				&& new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1).isNotify());

		// The PDF lands under magazines/101/12 in the external files dir.
		assertTrue(file("magazines/101/12/magazine.pdf").length() > 0);
		assertEquals(app.getString(R.string.downloaded), state(voyages));
		// The view tagged new sits on the cell's grandparent and stays visible until the magazine
		// is opened.
		assertEquals(View.VISIBLE, ((View) voyages.getParent().getParent()).findViewWithTag("new").getVisibility());
		assertEquals(app.getString(R.string.notification_download, "Voyages", 12L),
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
		Magazine stored = new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1);
		assertTrue(stored.isNotify());
		// A finished download leaves the row marked notify and no longer requested.
		assertFalse(stored.isRequested());

		// A second tap on a downloaded magazine opens the PDF in a viewer, hides the new mark and
		// clears notify in the row.
		voyages.performClick();
		Intent viewer = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertTrue(viewer.getData().getPath().endsWith("magazines/101/12/magazine.pdf"));
		assertEquals(View.INVISIBLE, ((View) voyages.getParent().getParent()).findViewWithTag("new").getVisibility());
		assertFalse(new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1).isNotify());
	}

	@Test
	public void progressShowsOnTheMagazineUntilItIsDownloaded() {
		login();
		Gallery gallery = openGallery();
		MagazineView voyages = cell(gallery, "Voyages");
		voyages.performClick();

		Magazine progress = new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1);
		progress.setProgress(40);
		// Progress reaches the cell only through ObjectCatalog's change event, and the update
		// arrives later, hence the waits.
		ObjectCatalog.getInstance().onChange(progress);
		await(() -> voyages.getMagazine().getProgress() == 40);
		android.widget.ProgressBar bar = (android.widget.ProgressBar) voyages.getChildAt(1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());

		progress.setProgress(100);
		ObjectCatalog.getInstance().onChange(progress);
		await(() -> voyages.getMagazine().getProgress() == 100);
		// At 100 the progress bar is hidden and the saved row is marked notify and no longer
		// requested.
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(app.getString(R.string.downloaded), state(voyages));
		Magazine stored = new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1);
		assertTrue(stored.isNotify());
		assertFalse(stored.isRequested());

		// A progress the main thread gets after the download's answer leaves it downloaded.
		progress.setProgress(87);
		ObjectCatalog.getInstance().onChange(progress);
		// Idling the main looper makes sure the late event has been handled before the cell is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, voyages.getMagazine().getProgress());
		assertEquals(app.getString(R.string.downloaded), state(voyages));
	}

	@Test
	public void failedDownloadResetsTheMagazineRemovesItsFilesAndCanBeRequestedAgain() throws Exception {
		User user = login();
		MagazineView voyages = cell(openGallery(), "Voyages");
		voyages.performClick();
		Magazine requested = voyages.getMagazine();
		file(requested.getFolder()).mkdirs();
		// An empty file is put where the PDF goes, so the test can see the failure remove it.
		new FileOutputStream(file(requested.getFile())).close();
		// The kiosk refuses the download: the token has expired.
		user.setToken("expiré");
		new UserDAO(app).save(user);

		runDownloads();
		// The refused download clears requested, and the file created above is deleted.
		await(() -> !new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1).isRequested());
		assertFalse(file(requested.getFile()).exists());

		// The second tap is made only after the cell has hidden its progress bar again.
		await(() -> voyages.getChildAt(1).getVisibility() == View.GONE);
		// Clearing the started services lets getNextStartedService return only the service that
		// this tap starts.
		shadowOf(app).clearStartedServices();
		voyages.performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1).isRequested());
	}

	@Test
	public void aMagazineWhoseOwnerIsGoneEndsTheDownloadPass() {
		Magazine orphan = new Magazine();
		orphan.setId(101);
		orphan.setIssue(12);
		orphan.setRequested(true);
		// User 99 is never stored, so this requested row has no owner.
		orphan.setUser(99);
		new MagazineDAO(app).save(orphan);

		runDownloads();
		// The pass must still clear the request and leave findRequested with nothing, which it
		// reports as null.
		await(() -> new MagazineDAO(app).findRequested() == null);
	}

	@Test
	public void tappingAMagazineNotAvailableSaysSo() {
		login();
		Gallery gallery = openGallery();
		cell(gallery, "Sciences").performClick();

		assertEquals(app.getString(R.string.notavailable), ShadowToast.getTextOfLatestToast());
		// Magazine 310 issue 41 is Sciences; tapping it leaves its row not requested.
		assertFalse(new MagazineDAO(app).findByIdAndIssueAndUser(310, 41, 1).isRequested());
	}
}
