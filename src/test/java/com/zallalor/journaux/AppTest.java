package com.zallalor.journaux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbedex.helper.PreferencesHelper;
import com.zallalor.journaux.app.Gallery;
import com.zallalor.journaux.app.Home;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.widget.MagazineView;
import com.zallalor.journaux.util.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the kiosk stand-in runs once per JVM (kiosk.url points API.BASE_URL at
 * it) and its certificate is trusted as a device's store would; each test starts with no session
 * user, no preferences and no grid cells left from another test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final String LOG = "kiosk.log";
	private static final File CERTIFICATES = new File("target/kiosk");

	@BeforeClass
	public static void startKiosk() throws Exception {
		synchronized (System.getProperties()) {
			if (System.getProperty("kiosk.url") != null)
				return;
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/kiosk/KioskServer.java", "0", CERTIFICATES.getPath()).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			final List<String> log = new CopyOnWriteArrayList<String>();
			System.getProperties().put(LOG, log);
			String line;
			while ((line = output.readLine()) != null && !line.startsWith("port "))
				log.add(line);
			if (line == null)
				throw new IllegalStateException("The kiosk stand-in did not start: " + log);
			String port = line.substring(5);
			new Thread(() -> {
				try {
					for (String next; (next = output.readLine()) != null;)
						log.add(next);
				} catch (java.io.IOException ignored) {
				}
			}).start();

			System.setProperty("kiosk.url", "https://localhost:" + port + "/");
		}
	}

	/** What the stand-in printed: a line a request. */
	@SuppressWarnings("unchecked")
	protected static List<String> kioskLog() {
		return (List<String>) System.getProperties().get(LOG);
	}

	protected Application app;

	/**
	 * Trusts the stand-in's certificate as a device's certificate store would. Done once a test
	 * runs, when the host's TLS provider (Conscrypt) is in place.
	 */
	private static synchronized void trustKiosk() throws Exception {
		if (System.getProperty("kiosk.trusted") != null)
			return;
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		try (FileInputStream certificate = new FileInputStream(new File(CERTIFICATES, "kiosk.crt"))) {
			trusted.setCertificateEntry("kiosk", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
		}
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		System.setProperty("kiosk.trusted", "true");
	}

	@Before
	public void resetState() throws Exception {
		trustKiosk();
		app = RuntimeEnvironment.getApplication();
		// The host's native graphics and NIO start on the main thread, before the app's cover tasks.
		android.graphics.BitmapFactory.decodeFile(new File(app.getFilesDir(), "none").getPath());
		android.graphics.Bitmap cover = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.coverdefault);
		cover.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(cover.getByteCount()));
		Session.getInstance().setUser(null);
		PreferencesHelper.clear(app);
		Field cells = Gallery.class.getDeclaredField("listpdfviews");
		cells.setAccessible(true);
		cells.set(null, null);
	}

	/**
	 * Lets the app's requests, background tasks (covers, downloads) and the download service's
	 * passes answer within their test.
	 */
	@After
	public void awaitBackgroundTasks() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() instanceof com.selbedex.http.HttpRequest
						|| java.util.Arrays.stream(thread.getValue()).anyMatch(call -> call.getMethodName().equals("onHandleIntent"))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds; the app's requests answer on other threads. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Types the credentials on the login screen and presses the login button. */
	protected static Home typeLogin(String username, String password) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		((EditText) home.findViewById(R.id.username)).setText(username);
		((EditText) home.findViewById(R.id.password)).setText(password);
		home.findViewById(R.id.login).performClick();
		return home;
	}

	/** Logs the stand-in's first reader in, as the login screen does. */
	protected static User login() {
		typeLogin("lecteur@mail.example", "lecture");
		await(() -> Session.getInstance().hasUser());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Session.getInstance().getUser();
	}

	/** Opens the gallery of the session's user and waits for its grid. */
	protected static Gallery openGallery() {
		Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
		await(() -> gallery.findViewById(R.id.pdflist) != null);
		return gallery;
	}

	/** The magazines of the grid, in the order shown. */
	protected static List<MagazineView> cells(View view) {
		List<MagazineView> cells = new ArrayList<MagazineView>();
		if (view instanceof MagazineView)
			cells.add((MagazineView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				cells.addAll(cells(((ViewGroup) view).getChildAt(i)));
		return cells;
	}

	protected static List<String> titles(View view) {
		List<String> titles = new ArrayList<String>();
		for (MagazineView cell : cells(view))
			titles.add(cell.getMagazine().getTitle());
		return titles;
	}
}
