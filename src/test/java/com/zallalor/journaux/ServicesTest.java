/*
 * Drives the magazine services and the Gallery after login() and checks their error and offline
 * paths. The listener records each callback in answers in arrival order: errors as "error N"
 * strings and responses as the objects themselves, so a test checks its calls by position.
 * goOffline() removes Robolectric's active network, so later service calls take the no-network
 * path.
 */
package com.zallalor.journaux;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selbedex.http.OnServiceListener;
import com.zallalor.journaux.app.Gallery;
import com.zallalor.journaux.dao.MagazineDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.services.MagazineService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** How the services answer a refused token, a bad answer, and no network. */
public class ServicesTest extends AppTest {
	private final List<Object> answers = new ArrayList<Object>();
	private final OnServiceListener listener = new OnServiceListener() {
		public Context getContext() { return app; }
		public void onServiceResponse(Object object) { answers.add(object); }
		public void onServiceError(int error) { answers.add("error " + error); }
	};

	private void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void refusedTokenDisconnectsTheUserAndClosesTheGallery() {
		User user = login();
		// A token the server does not hold is saved, so the Gallery sends it and gets refused.
		user.setToken("fin-de-session");
		new UserDAO(app).save(user);

		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		await(gallery::isFinishing);
		assertFalse(new UserDAO(app).findByUsername("lecteur@mail.example").isConnected());
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreadableListIsAJsonError() {
		User user = login();
		// Offline, list() cannot get a real answer that would mix with the one fed below. The HTML
		// page is given straight to onHttpResponse and must end on ERROR_JSON. Only the last
		// answer is checked, since list() may have answered first.
		goOffline();
		MagazineService service = new MagazineService(listener);
		service.list(user.getToken());
		service.onHttpResponse("<html>Maintenance</html>");

		assertEquals("error " + MagazineService.ERROR_JSON, answers.get(answers.size() - 1));
	}

	@Test
	public void offlineTheServiceAnswersFromTheDevice() throws Exception {
		User user = login();
		// Opening the Gallery first stores the user's magazines on the device, and the offline
		// answers below come from them.
		openGallery();
		goOffline();
		MagazineService service = new MagazineService(listener);

		// Four calls give four answers in order. The unknown token gives error 0. get() before the
		// file exists gives ERROR_FILE. After an empty file is made at the magazine's path, get()
		// answers the magazine. list() then gives progress 100 for magazine 101 and 0 for the
		// others.
		service.list("jeton-inconnu");
		service.get(user.getToken(), 101, 12);
		Magazine voyages = new MagazineDAO(app).findByIdAndIssueAndUser(101, 12, 1);
		new File(app.getExternalFilesDir(null), voyages.getFolder()).mkdirs();
		new File(app.getExternalFilesDir(null), voyages.getFile()).createNewFile();
		service.get(user.getToken(), 101, 12);
		service.list(user.getToken());

		assertEquals("error 0", answers.get(0));
		assertEquals("error " + MagazineService.ERROR_FILE, answers.get(1));
		assertEquals(101, ((Magazine) answers.get(2)).getId());
		for (Magazine magazine : (ArrayList<Magazine>) answers.get(3))
			assertEquals(magazine.getId() == 101 ? 100 : 0, magazine.getProgress());
	}
}
