// Stand-in for the kiosk server that the app calls at API.BASE_URL, which can't be had here.
// A small working replacement: users, their magazines, tokens and files come from data.tsv
// beside this file. It serves HTTPS on localhost with a self-signed certificate that it makes at
// start with the JDK's keytool (kiosk.p12 and kiosk.crt in the folder given, target/kiosk by
// default), and prints "port N" once it listens.
//
// Run: java stubs/kiosk/KioskServer.java [port, 0 for any] [certificate folder]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KioskServer {
	private static final char[] STORE_PASSWORD = "kiosk-stub".toCharArray();

	/** Run from the project's root: the data and its files are beside this source. */
	private static final File DATA = new File("stubs/kiosk");
	private static final Map<String, String[]> users = new HashMap<>();         // username -> user line
	private static final List<String[]> magazines = new ArrayList<>();          // magazine lines
	private static final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> user_id
	private static final Map<String, String> registrations = new ConcurrentHashMap<>(); // user_id -> id
	private static String baseUrl;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		File certificates = new File(args.length > 1 ? args[1] : "target/kiosk");
		for (String line : Files.readAllLines(new File(DATA, "data.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields[0].equals("user"))
				users.put(fields[2], fields);
			else if (fields[0].equals("magazine"))
				magazines.add(fields);
		}

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext(certificates)));
		server.createContext("/", KioskServer::handle);
		server.start();
		port = server.getAddress().getPort();
		baseUrl = "https://localhost:" + port + "/";
		System.out.println("Kiosk stand-in at " + baseUrl + ", certificate " + new File(certificates, "kiosk.crt"));
		System.out.println("port " + port);
	}

	/** Makes a certificate for localhost when the folder has none, and serves with it. */
	private static SSLContext sslContext(File folder) throws Exception {
		File store = new File(folder, "kiosk.p12");
		if (!store.exists()) {
			folder.mkdirs();
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			run(keytool, "-genkeypair", "-alias", "kiosk", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD));
			run(keytool, "-exportcert", "-rfc", "-alias", "kiosk", "-keystore", store.getPath(),
					"-storepass", new String(STORE_PASSWORD), "-file", new File(folder, "kiosk.crt").getPath());
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream input = new FileInputStream(store)) {
			keyStore.load(input, STORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, STORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (process.waitFor() != 0)
			throw new IllegalStateException("keytool failed: " + String.join(" ", command));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String method = exchange.getRequestMethod();
		String userId = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("User-Token")));
		System.out.println(method + " " + exchange.getRequestURI());
		try {
			if (method.equals("POST") && path.equals("login")) {
				Map<String, String> form = form(exchange);
				String[] user = users.get(form.get("username"));
				if (user == null || !user[3].equals(form.get("password"))) {
					send(exchange, 403, "{\"error\": \"credentials\"}");
				} else {
					String token = UUID.randomUUID().toString();
					tokens.put(token, user[1]);
					send(exchange, 200, "{\"token\": \"" + token + "\", \"user_id\": " + user[1] + "}");
				}
			} else if (path.startsWith("covers/")) {
				// Covers are public, as the app fetches them without its token.
				for (String[] magazine : magazines) {
					if (path.equals(coverPath(magazine))) {
						sendFile(exchange, magazine[10], "image/png");
						return;
					}
				}
				send(exchange, 404, "");
			} else if (userId == null) {
				send(exchange, 403, "{\"error\": \"token\"}");
			} else if (method.equals("GET") && path.equals("logout")) {
				tokens.values().remove(userId);
				send(exchange, 200, "{}");
			} else if (method.equals("POST") && path.equals("notification")) {
				String registrationId = form(exchange).get("notification_token");
				registrations.put(userId, registrationId);
				System.out.println("registration of user " + userId + ": " + registrationId);
				send(exchange, 200, "{}");
			} else if (method.equals("GET") && path.equals("magazines")) {
				StringBuilder json = new StringBuilder("[");
				for (String[] magazine : magazines) {
					if (!magazine[1].equals(userId))
						continue;
					json.append(json.length() > 1 ? ", " : "").append("{\"magazine_id\": ").append(magazine[2])
							.append(", \"issue_number\": ").append(magazine[3])
							.append(", \"title\": ").append(quote(magazine[4]))
							.append(", \"publish_date\": ").append(quote(magazine[5]))
							.append(", \"purchase_date\": ").append(quote(magazine[6]))
							.append(", \"available\": ").append(magazine[7])
							.append(", \"cover\": ").append(quote(baseUrl + coverPath(magazine)))
							.append(", \"password\": ").append(quote(magazine[8])).append("}");
				}
				send(exchange, 200, json.append("]").toString());
			} else if (method.equals("GET") && path.startsWith("magazines/")) {
				for (String[] magazine : magazines) {
					if (magazine[1].equals(userId) && path.equals("magazines/" + magazine[2] + "/" + magazine[3])) {
						sendFile(exchange, magazine[9], "application/pdf");
						return;
					}
				}
				send(exchange, 404, "");
			} else {
				send(exchange, 404, "");
			}
		} finally {
			exchange.close();
		}
	}

	private static String coverPath(String[] magazine) {
		return "covers/" + magazine[2] + "/" + magazine[3] + ".png";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2)
				form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		return form;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream output = exchange.getResponseBody()) {
				output.write(bytes);
			}
		}
	}

	private static void sendFile(HttpExchange exchange, String file, String type) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(DATA, file).toPath());
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(bytes);
		}
	}
}
