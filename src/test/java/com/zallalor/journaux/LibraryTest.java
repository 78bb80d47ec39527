/*
 * Calls the selbedex helper library directly. It covers EncryptionHelper's IV-prefixed AES
 * messages, BitmapHelper.twoBitmap's layout, NotificationBuilder's required message and its
 * intents, and HttpRequest's error codes and query building. The HTTP requests run on their own
 * threads. When no listener is set, a test joins the thread and then idles the main looper so
 * anything queued there runs inside the test.
 */
package com.zallalor.journaux;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.graphics.Color;
import android.util.Base64;

import com.selbedex.app.NotificationBuilder;
import com.selbedex.app.NotificationDefinitionException;
import com.selbedex.helper.BitmapHelper;
import com.selbedex.helper.EncryptionHelper;
import com.selbedex.http.HttpRequest;
import com.selbedex.http.OnHttpRequestListener;
import com.zallalor.journaux.app.Home;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The helper library's calls: encryption, bitmaps, notifications and the HTTP request's errors. */
public class LibraryTest extends AppTest {
	/**
	 * Sixteen bytes, so the ciphers here use AES-128.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();

	@Test
	public void decryptReadsTheIvFromTheFirstSixteenBytes() throws Exception {
		byte[] iv = "fedcba9876543210".getBytes();
		Cipher cipher = Cipher.getInstance(EncryptionHelper.DEFAULT);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		byte[] cipherText = cipher.doFinal("Édition du jour".getBytes("UTF-8"));
		// The message is built as decrypt reads it: the 16 IV bytes, then the cipher text, then
		// Base64 with flags 0.
		byte[] message = new byte[16 + cipherText.length];
		System.arraycopy(iv, 0, message, 0, 16);
		System.arraycopy(cipherText, 0, message, 16, cipherText.length);

		assertEquals("Édition du jour", EncryptionHelper.decrypt(Base64.encodeToString(message, 0), KEY));
	}

	@Test
	public void encryptedTextDecryptsBackAndBadInputIsRefused() throws Exception {
		String encrypted = EncryptionHelper.encrypt("code d'accès du numéro 12", KEY);

		// Two encryptions of the same text differ, yet both decrypt back to it.
		assertNotEquals(encrypted, EncryptionHelper.encrypt("code d'accès du numéro 12", KEY));
		assertEquals("code d'accès du numéro 12", EncryptionHelper.decrypt(encrypted, KEY));
		try {
			// Eight bytes cannot even hold a 16-byte IV, and must raise EncryptionException rather
			// than give text.
			EncryptionHelper.decrypt(Base64.encodeToString(new byte[8], 0), KEY);
			fail();
		} catch (EncryptionHelper.EncryptionException expected) {
		}
	}

	@Test
	public void twoBitmapDrawsTheRightOneAtLeftWidth() {
		Bitmap left = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		left.eraseColor(Color.RED);
		Bitmap right = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		right.eraseColor(Color.BLUE);

		// In the 30 by 10 result, red shows at x 5, nothing at x 12 and blue at x 20; with no left
		// bitmap, blue already shows at x 5.
		Bitmap both = BitmapHelper.twoBitmap(left, right, 30, 10, 15);
		assertEquals(Color.RED, both.getPixel(5, 5));
		assertEquals(Color.TRANSPARENT, both.getPixel(12, 5));
		assertEquals(Color.BLUE, both.getPixel(20, 5));
		assertEquals(Color.BLUE, BitmapHelper.twoBitmap(null, right, 30, 10, 15).getPixel(5, 5));
	}

	@Test(expected = NotificationDefinitionException.class)
	public void notificationNeedsAMessage() throws Exception {
		NotificationBuilder builder = new NotificationBuilder(app, Home.class);
		builder.setTitle(R.string.application);
		// A title alone is not enough: sending without a message must throw
		// NotificationDefinitionException.
		builder.sendNotification();
	}

	@Test
	public void aNotificationSentAgainOpensWithItsOwnMessage() throws Exception {
		for (String message : new String[] { "Voyages n°12 est téléchargé", "Sciences n°41 est téléchargé" }) {
			NotificationBuilder builder = new NotificationBuilder(app, Home.class);
			builder.setTitle(R.string.application);
			builder.setMessage(message);
			builder.sendNotification();
		}
		// The first notification listed must open with the latest message in its payload, not the
		// first one.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Sciences n°41 est téléchargé", shadowOf(shown.contentIntent).getSavedIntent().getCharSequenceExtra("payload").toString());
	}

	/**
	 * Starts the request at once; with a null holder no listener is set, to check a failure that
	 * nobody hears.
	 */
	private static HttpRequest request(String url, AtomicInteger error) {
		HttpRequest request = new HttpRequest();
		request.setUrl(url);
		if (error != null)
			request.setOnHttpRequestListener(new OnHttpRequestListener() {
				public void onHttpResponse(String response) {}
				public void onHttpError(int code) { error.set(code); }
			});
		request.start();
		return request;
	}

	@Test
	public void unreachableServerOrMalformedUrlIsARequestErrorEvenUnheard() throws Exception {
		int port;
		// Binding port 0 and closing the socket gives a local port with nothing left listening on
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		AtomicInteger error = new AtomicInteger(-1);
		request("https://localhost:" + port + "/login", error);
		await(() -> error.get() == HttpRequest.ERROR_REQUEST);
		AtomicInteger malformed = new AtomicInteger(-1);
		// Text that is not a URL reports the same ERROR_REQUEST code as a refused connection.
		request("pas une adresse", malformed);
		await(() -> malformed.get() == HttpRequest.ERROR_REQUEST);

		// With no listener, join waits for the request's thread and idling runs whatever it
		// posted, all within the test.
		request("https://localhost:" + port + "/login", null).join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getSendsItsParametersInTheQueryAndARefusalMayBeUnheard() throws Exception {
		HttpRequest request = new HttpRequest();
		request.setUrl(System.getProperty("kiosk.url") + "magazines");
		// The parameter is URL-encoded into the GET query: the accented letters become percent
		// escapes and the space a plus.
		request.addParam("titre", "Été gourmand");
		request.start();
		// There is no listener, so the test waits on the thread and then on the main looper before
		// reading the server log.
		request.join();
		shadowOf(Looper.getMainLooper()).idle();

		await(() -> kioskLog().contains("GET /magazines?titre=%C3%89t%C3%A9+gourmand"));
	}
}
