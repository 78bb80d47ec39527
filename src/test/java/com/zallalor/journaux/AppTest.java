package com.zallalor.journaux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selbedex.helper.PreferencesHelper;
import com.zallalor.journaux.app.Gallery;
import com.zallalor.journaux.util.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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

	@BeforeClass
	public static void startKiosk() throws Exception {
		synchronized (System.getProperties()) {
			if (System.getProperty("kiosk.url") != null)
				return;
			File certificates = new File("target/kiosk");
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/kiosk/KioskServer.java", "0", certificates.getPath()).redirectErrorStream(true).start();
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
		File certificates = new File("target/kiosk");
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		try (FileInputStream certificate = new FileInputStream(new File(certificates, "kiosk.crt"))) {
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
		Session.getInstance().setUser(null);
		PreferencesHelper.clear(app);
		Field cells = Gallery.class.getDeclaredField("listpdfviews");
		cells.setAccessible(true);
		cells.set(null, null);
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
}
