/*
 * Stand-in for the app's backend: the teacher side of the home-school server ("jiaxiaotong")
 * that the app reaches at MyInterface.HOST. It serves every endpoint that the app calls, doing
 * the work for real on data kept in memory (seeded from stubs/backend/data/seed.json), and the
 * pictures and pages that its data links to. The app reaches it through the JVM's HTTP proxy
 * setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>): every http:// request arrives with
 * its absolute URL and is answered by path, whatever host it names; any other path is refused
 * with 404.
 *
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.valvotor.backend.Backend
 *        -Dexec.classpathScope=test -Dexec.arguments=18089
 * Tests: Backend.ensureStarted(port) once, Backend.reset() before each test.
 */
package com.valvotor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

public final class Backend {
	/** The host the app writes in front of the paths in the data (MyInterface.HOST). */
	static final String HOST = "http://school.example/jiaxiaotong";
	private static final String PREFIX = "/jiaxiaotong";
	/** Test robolectric sandboxes may load this class more than once: the running one registers here. */
	private static final String REGISTRY = "com.valvotor.backend.running";

	private static HttpServer server;
	private static Store store;
	private static Path uploads;

	private Backend() {
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : "18089");
		ensureStarted(port);
		System.out.println("backend stand-in listening on 127.0.0.1:" + port + " (use it as the HTTP proxy)");
	}

	// ---------------------------------------------------------------- test hooks

	/** Starts the server on the port once per JVM; later calls do nothing. */
	public static synchronized void ensureStarted(int port) {
		if (server != null || registry() != null) {
			return;
		}
		try {
			store = Store.load();
			uploads = Files.createTempDirectory("valvotor-uploads");
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.createContext("/", Backend::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
			Map<String, Object> handles = new HashMap<>();
			handles.put("reset", (Runnable) Backend::resetHere);
			handles.put("lastCode", (Function<String, String>) Backend::lastCodeHere);
			handles.put("data", (Supplier<String>) Backend::dataHere);
			System.getProperties().put(REGISTRY, handles);
		} catch (BindException e) {
			throw new IllegalStateException("port " + port + " is taken", e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reloads the seed data (tests call it before each test). */
	public static void reset() {
		((Runnable) registry().get("reset")).run();
	}

	/** The last reset code issued to the phone by GET_CODE, or null. */
	@SuppressWarnings("unchecked")
	public static String lastCode(String phone) {
		return ((Function<String, String>) registry().get("lastCode")).apply(phone);
	}

	/** A copy of all data, for assertions (collections as in seed.json). */
	@SuppressWarnings("unchecked")
	public static JsonObject data() {
		return JsonParser.parseString(((Supplier<String>) registry().get("data")).get()).getAsJsonObject();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> registry() {
		return (Map<String, Object>) System.getProperties().get(REGISTRY);
	}

	private static synchronized void resetHere() {
		store = Store.load();
	}

	private static synchronized String lastCodeHere(String phone) {
		return store.codes.get(phone);
	}

	private static synchronized String dataHere() {
		return store.root.toString();
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null || !path.startsWith(PREFIX + "/")) {
				send(ex, 404, "text/plain", "not served".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String p = path.substring(PREFIX.length());
			if (p.endsWith(".aspf")) {
				Request req = Request.parse(ex);
				JsonObject answer;
				synchronized (Backend.class) {
					answer = Api.call(store, p, req);
				}
				if (answer == null) {
					send(ex, 404, "text/plain", "not served".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			if (p.startsWith("/images/") && p.endsWith(".png") && dataHere().contains("\"" + p + "\"")) {
				send(ex, 200, "image/png", png(p));
				return;
			}
			if (p.startsWith("/upload/")) {
				Path f = uploads.resolve(p.substring("/upload/".length())).normalize();
				if (f.startsWith(uploads) && Files.isRegularFile(f)) {
					send(ex, 200, contentType(f.toString()), Files.readAllBytes(f));
					return;
				}
			}
			String page;
			synchronized (Backend.class) {
				page = Api.page(store, p, Request.query(ex.getRequestURI().getRawQuery()));
			}
			if (page != null) {
				send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not served".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Stores an uploaded file; returns the path (after HOST) that serves it. */
	static String saveUpload(String fileName, byte[] content) {
		String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String name = UUID.randomUUID().toString().replace("-", "") + ext.toLowerCase();
		try {
			Files.write(uploads.resolve(name), content);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return "/upload/" + name;
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	/** A small single-colour picture (for the paths that the data names), its colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Math.abs(path.hashCode()) % 0xFFFFFF).getRGB();
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- requests

	/** The parameters of a request: query string, form-encoded or multipart body. */
	static final class Request {
		final Map<String, String> params = new HashMap<>();
		String fileName;
		byte[] file;

		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(get("page")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		static Request parse(HttpExchange ex) throws IOException {
			Request r = new Request();
			r.params.putAll(query(ex.getRequestURI().getRawQuery()));
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				r.multipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""));
			} else if (body.length > 0) {
				r.params.putAll(query(new String(body, StandardCharsets.UTF_8)));
			}
			return r;
		}

		static Map<String, String> query(String raw) {
			Map<String, String> out = new HashMap<>();
			if (raw == null || raw.isEmpty()) {
				return out;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
			return out;
		}

		/** Parts split on the boundary; bytes kept as ISO-8859-1 chars so files stay intact. */
		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int end = part.indexOf("\r\n\r\n");
				if (end < 0) {
					continue;
				}
				String headers = part.substring(0, end);
				String content = part.substring(end + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = attr(headers, "name");
				String filename = attr(headers, "filename");
				if (filename != null) {
					fileName = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					file = content.getBytes(StandardCharsets.ISO_8859_1);
				} else if (name != null) {
					params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}

		private static String attr(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}
	}

	static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "10001");
		o.add("data", data == null ? new JsonObject() : data);
		return o;
	}

	static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "10002");
		o.addProperty("msg", msg);
		return o;
	}
}
