/*
 * Stand-in for the camera heart-rate app's servers (backend.example, vendor-api.example,
 * www.pulseapp.example), which can't be had: it answers the calls the app makes, with an account
 * store and the uploaded device statistics in memory, and the online settings from the data file
 * settings.txt beside this class; and for the breath-hold trainer's servers (files.example,
 * courses.example), the shop and course lists and their pictures, from the data files under files/
 * beside this class, one folder a host. It listens
 * on this machine's HTTP and HTTPS ports; the hosts file named by jdk.net.hosts.file sends the
 * app's host names here, and the HTTPS key is the key store named by the system property
 * standin.keystore (password "standin"), which the JVM's trust store trusts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	private static final char[] PASSWORD = "standin".toCharArray();

	private final HttpServer http;
	private final HttpsServer https;
	/** e-mail to password. */
	public final Map<String, String> accounts = new HashMap<>();
	/** access token to e-mail or third-party id. */
	public final Map<String, String> tokens = new HashMap<>();
	/** The device statistics uploaded: type and JSON. */
	public final List<String[]> uploads = new ArrayList<>();

	private BackendServer() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(local, 80), 0);
		https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		http.createContext("/", this::handle);
		https.createContext("/", this::handle);
	}

	public static BackendServer start() throws Exception {
		BackendServer server = new BackendServer();
		server.http.start();
		server.https.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static Map<String, String> query(String query) {
		Map<String, String> values = new HashMap<>();
		if (query == null) return values;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	private static JSONObject meta(int code, String errorDetail) throws JSONException {
		JSONObject meta = new JSONObject().put("code", code);
		if (errorDetail != null) meta.put("errorDetail", errorDetail);
		return new JSONObject().put("meta", meta);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			answer(exchange);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void answer(HttpExchange exchange) throws IOException, JSONException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		JSONObject answer;
		if (host.equals("vendor-api.example") && path.equals("/v1/utils") && q.containsKey("emailExists")) {
			String email = q.get("emailExists");
			answer = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? meta(200, null).put("exists", accounts.containsKey(email)) : meta(401, "Invalid e-mail address");
		} else if (host.equals("backend.example") && path.equals("/v1/utils") && q.containsKey("recoverPassword")) {
			answer = accounts.containsKey(q.get("recoverPassword")) ? meta(200, null) : meta(404, "No account with this e-mail address");
		} else if (host.equals("backend.example") && path.equals("/v1/token")) {
			answer = token(q);
		} else if (host.equals("backend.example") && path.equals("/v1/settings")) {
			try (InputStream settings = BackendServer.class.getResourceAsStream("settings.txt")) {
				send(exchange, "text/plain", settings.readAllBytes());
			}
			return;
		} else if (host.equals("www.pulseapp.example") && path.equals("/api/devicestats/check")) {
			// how many uploads of this type there are: 0 asks the app for the data
			long count = uploads.stream().filter(u -> u[0].equals(q.get("type"))).count();
			send(exchange, "text/plain", String.valueOf(count).getBytes(StandardCharsets.UTF_8));
			return;
		} else if (host.equals("www.pulseapp.example") && path.equals("/api/devicestats") && exchange.getRequestMethod().equals("POST")) {
			Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			uploads.add(new String[] {form.get("type"), form.get("json")});
			answer = meta(200, null);
		} else if (BackendServer.class.getResource("files/" + host + path) != null) {
			try (InputStream file = BackendServer.class.getResourceAsStream("files/" + host + path)) {
				send(exchange, path.endsWith(".png") ? "image/png" : "text/plain", file.readAllBytes());
			}
			return;
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Logs in or registers by password, or logs in through Facebook or Twitter. */
	private JSONObject token(Map<String, String> q) throws JSONException {
		String user;
		if ("password".equals(q.get("grant_type"))) {
			user = q.get("email");
			String password = q.get("password");
			if (q.containsKey("password2")) {
				if (accounts.containsKey(user)) return meta(401, "This e-mail address has an account");
				if (password == null || password.isEmpty() || !password.equals(q.get("password2"))) return meta(401, "The passwords differ");
				accounts.put(user, password);
			} else if (password == null || !password.equals(accounts.get(user))) {
				return meta(401, "Wrong e-mail address or password");
			}
		} else if ("client_credentials".equals(q.get("grant_type")) && q.containsKey("facebook")) {
			user = new JSONObject(q.get("facebook")).optString("email", null);
			if (user == null) return meta(401, "Facebook gave no e-mail address");
		} else if ("client_credentials".equals(q.get("grant_type")) && q.containsKey("twitter")) {
			user = "twitter:" + q.get("twitter");
		} else {
			return meta(400, "Unknown grant");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return meta(200, null).put("access_token", token);
	}
}
