/*
 * Plays a scripted session of the app under Robolectric and prints what a user would see. start()
 * opens the launcher screen, then runs each step on the current screen and calls settle() after
 * it. settle() keeps handling the activities and services the app starts until five passes find
 * nothing to do. It then prints the screen's views, latest toast, new notifications, intents meant
 * for other apps and new server requests. open() replaces screen and menu each time the app starts
 * one of its own activities. The notifications and requests counters keep each item from printing
 * twice.
 */
package com.zallalor.journaux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalor.journaux.dao.MagazineDAO;
import com.zallalor.journaux.widget.MagazineView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The app in its host (Robolectric), as a device runs it: the kiosk stand-in starts, the launcher
 * activity is launched, and each screen that shows is printed. Steps given in -Dsteps, separated
 * by ';', are played as a user would: "login USER PASSWORD", "tap TEXT" (a magazine's title or a
 * label), "menu TITLE" (an action bar item). Run: mvn -q test -Dtest=StartApp -Dsteps="..."
 */
public class StartApp extends AppTest {
	private Activity screen;
	private RoboMenu menu;
	private int notifications = 0;
	/**
	 * Starts at the log's size when the test object is made, so only requests made later are
	 * printed.
	 */
	private int requests = kioskLog().size();

	@Test
	public void start() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launch: " + launcher.getComponent().getShortClassName());
		open(launcher);
		settle();
		// An unset property gives one empty step, and a blank step such as one after a trailing
		// ';' is skipped.
		for (String step : System.getProperty("steps", "").split(";")) {
			// Splits at the first run of spaces into the command and the rest, so "tap Voyages du
			// monde" keeps the whole title as words[1].
			String[] words = step.trim().split(" +", 2);
			if (words[0].isEmpty())
				continue;
			System.out.println("\n> " + step.trim());
			if (words[0].equals("login")) {
				// The password is optional: "login USER" types an empty one.
				String[] credentials = words[1].split(" +");
				((EditText) screen.findViewById(R.id.username)).setText(credentials[0]);
				((EditText) screen.findViewById(R.id.password)).setText(credentials.length > 1 ? credentials[1] : "");
				screen.findViewById(R.id.login).performClick();
			} else if (words[0].equals("tap")) {
				find(screen.getWindow().getDecorView(), words[1]).performClick();
			} else if (words[0].equals("menu")) {
				// Each item whose title matches is chosen, not only the first.
				for (int i = 0; i < menu.size(); i++)
					if (menu.getItem(i).getTitle().toString().equals(words[1]))
						choose(menu.getItem(i));
			}
			settle();
		}
	}

	/** As the menu does: the item's own click listener first, else the activity's. */
	private void choose(MenuItem item) {
		// RoboMenuItem keeps its listener in a private field, read here by reflection. The
		// activity's onMenuItemSelected is called only when there is no listener or it returns
		// false, and a failed lookup fails the run.
		try {
			Field listener = RoboMenuItem.class.getDeclaredField("menuItemClickListener");
			listener.setAccessible(true);
			MenuItem.OnMenuItemClickListener onClick = (MenuItem.OnMenuItemClickListener) listener.get(item);
			if (onClick == null || !onClick.onMenuItemClick(item))
				screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void open(Intent intent) {
		// Toasts are cleared at each screen change, so the message printed after settling is one
		// shown since the current screen opened.
		ShadowToast.reset();
		// setup() takes the activity through creation to a resumed, visible state; the intent is
		// passed so the screen gets its extras.
		screen = Robolectric.buildActivity(StartApp.<Activity>component(intent), intent).setup().get();
		menu = new RoboMenu(screen);
		// Fills the menu as the framework does for the options panel, so the "menu" step finds the
		// activity's items by title.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
	}

	/** The app's class that an intent names. */
	@SuppressWarnings("unchecked")
	private static <T> Class<T> component(Intent intent) {
		try {
			// The intent must name its class explicitly; a class that can't be loaded fails the
			// run.
			return (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Plays what the system does after a step (screens, services), then prints the screen. */
	private void settle() {
		List<String> outside = new ArrayList<String>();
		// quiet counts passes that found nothing to do since the last screen start or pending
		// requested magazine, either of which sets it back to zero. A pass that starts a service
		// or records an outside intent leaves it unchanged. With the 100 ms pause, five such
		// passes take at least half a second.
		for (int quiet = 0; quiet < 5;) {
			awaitBackgroundTasks();
			Intent next = shadowOf(app).getNextStartedActivity();
			// A service start is taken only once no screen start waits, so none is dropped.
			Intent service = (next == null ? shadowOf(app).getNextStartedService() : null);
			// Only intents naming a component in the app's own package are opened. Others,
			// including those with no component, are listed as going outside the app.
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next);
				quiet = 0;
			} else if (next != null) {
				outside.add(next.getAction() + " " + next.getDataString() + (next.getType() == null ? "" : " (" + next.getType() + ")"));
			} else if (service != null && service.getComponent() != null) {
				// The service is created and given one start command, with flags 0 and start id 1.
				Robolectric.buildService(StartApp.<android.app.Service>component(service), service).create().startCommand(0, 1);
			} else if (new MagazineDAO(app).findRequested() != null) {
				quiet = 0;
			} else {
				quiet++;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A screen that finished without another opening is still printed, marked as closed.
		if (screen.isFinishing())
			System.out.println("(" + screen.getClass().getSimpleName() + " closed)");
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  Message: " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (; notifications < posted.size(); notifications++)
			System.out.println("  Notification: " + shadowOf(posted.get(notifications)).getContentText());
		for (String intent : outside)
			System.out.println("  Opens outside the app: " + intent);
		for (; requests < kioskLog().size(); requests++)
			System.out.println("  Kiosk: " + kioskLog().get(requests));
	}

	/**
	 * Views that aren't shown are skipped along with all their children. The order of the checks
	 * matters: EditText and CheckBox extend TextView and Button, so they are tested first to get
	 * their own form.
	 */
	private static void print(View view, String indent) {
		if (!view.isShown())
			return;
		if (view instanceof MagazineView) {
			// A magazine cell prints as one line and its children are not walked. The line holds
			// its title and issue, the text of its third child, and the cover's size from the
			// first child ("no cover" without a drawable). It ends with ", new" when a view tagged
			// "new" two levels up is shown.
			MagazineView cell = (MagazineView) view;
			BitmapDrawable cover = (BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable();
			View mark = ((View) cell.getParent().getParent()).findViewWithTag("new");
			System.out.println(indent + "[" + cell.getMagazine().getTitle() + " n°" + cell.getMagazine().getIssue() + ": "
					+ ((TextView) cell.getChildAt(2)).getText()
					+ (cover == null ? ", no cover" : ", cover " + cover.getBitmap().getWidth() + "x" + cover.getBitmap().getHeight())
					+ (mark.isShown() ? ", new" : "") + "]");
		} else if (view instanceof ViewGroup) {
			// Children of the magazine list get a "row N " prefix, counted from 1, added to the
			// indent.
			if (view.getId() == R.id.pdflist)
				for (int row = 0; row < ((ViewGroup) view).getChildCount(); row++)
					print(((ViewGroup) view).getChildAt(row), indent + "row " + (row + 1) + " ");
			else
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					print(((ViewGroup) view).getChildAt(i), indent);
		} else if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println(indent + "[" + field.getHint() + ": " + field.getText() + "]");
		} else if (view instanceof CheckBox) {
			System.out.println(indent + (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText());
		} else if (view instanceof Button) {
			System.out.println(indent + "(" + ((Button) view).getText() + ")");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
	}

	/**
	 * Depth-first search, in child order, for the first magazine cell with that title or shown
	 * text view with that exact text; a cell matches even when not shown. Returns null when
	 * nothing matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof MagazineView && ((MagazineView) view).getMagazine().getTitle().equals(text))
			return view;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
