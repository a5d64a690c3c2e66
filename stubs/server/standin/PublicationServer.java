package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the publication's servers and for the outside hosts that the app names in full
 * (vimeo.com, player.vimeo.com, www.googleapis.com), for the tests and the start; it is compiled
 * with the tests only. It listens on 127.0.0.1, port 80 and, with the certificate that
 * tools/standin-keys.sh makes, port 443; stubs/hosts points those names here.
 * <p>
 * It answers from a copy of stubs/content that {@link #reset()} makes and reads the files on each
 * request, so a test may edit them; it records the path and parameters of each request and makes
 * the paths given to {@link #fail(String)} answer 500. Its state is kept in the system properties,
 * as each Robolectric sandbox loads its own copy of this class and there is one server a JVM.
 */
public final class PublicationServer {

	static final String WS = "/ws/";
	static final String FILES = "/files/";

	private static final File SOURCE = new File("stubs/content");
	private static final File KEYS = new File("target/standin/server.p12");

	private PublicationServer() {
	}

	/** Starts the server once a JVM, on a fresh copy of the content. */
	public static synchronized void start() {
		if (state().containsKey("content")) {
			return;
		}
		reset();
	}

	/**
	 * Puts the server on the network or takes it off, as a device's network comes and goes
	 * (airplane mode): while off, it listens on no port, so each connection to it is refused.
	 */
	public static synchronized void online(boolean online) {
		Runnable stop = (Runnable) state().remove("stop");
		if (stop != null) {
			stop.run();
		}
		if (!online) {
			return;
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(KEYS)) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] {http, https}) {
				server.createContext("/", PublicationServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(task -> {
					Thread thread = new Thread(task, "standin");
					thread.setDaemon(true);
					return thread;
				}));
				server.start();
			}
			// Kept as a Runnable, as each Robolectric sandbox has its own copy of this class.
			state().put("stop", (Runnable) () -> {
				http.stop(0);
				https.stop(0);
			});
		} catch (Exception e) {
			throw new IllegalStateException("the stand-in server cannot start", e);
		}
	}

	/**
	 * Gives the server a fresh copy of stubs/content, clears the recordings and failures, and puts
	 * it back on the network.
	 */
	public static synchronized File reset() {
		try {
			Path copy = Files.createTempDirectory("standin-content");
			try (Stream<Path> files = Files.walk(SOURCE.toPath())) {
				for (Path from : (Iterable<Path>) files::iterator) {
					Path to = copy.resolve(SOURCE.toPath().relativize(from).toString());
					if (Files.isDirectory(from)) {
						Files.createDirectories(to);
					} else {
						Files.copy(from, to);
					}
				}
			}
			state().put("content", copy.toFile());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		recorded().clear();
		failing().clear();
		if (!state().containsKey("stop")) {
			online(true);
		}
		return content();
	}

	/** The content that the server answers from: one folder a publication, named by its app_id. */
	public static File content() {
		return (File) state().get("content");
	}

	/** The parameters (query and form) of each request so far whose path ends with this one. */
	public static List<Map<String, String>> requests(String path) {
		List<Map<String, String>> found = new ArrayList<>();
		synchronized (recorded()) {
			for (Map.Entry<String, Map<String, String>> request : recorded()) {
				if (request.getKey().endsWith(path)) {
					found.add(request.getValue());
				}
			}
		}
		return found;
	}

	public static void clearRequests() {
		recorded().clear();
	}

	/** Makes each request whose path ends with this one answer HTTP 500, until the next reset. */
	public static void fail(String path) {
		failing().add(path);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().computeIfAbsent(PublicationServer.class.getName(),
				name -> new ConcurrentHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	private static List<Map.Entry<String, Map<String, String>>> recorded() {
		return (List<Map.Entry<String, Map<String, String>>>) state().computeIfAbsent("requests",
				name -> Collections.synchronizedList(new ArrayList<>()));
	}

	@SuppressWarnings("unchecked")
	private static Set<String> failing() {
		return (Set<String>) state().computeIfAbsent("failing", name -> Collections.synchronizedSet(new HashSet<>()));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		recorded().add(new AbstractMap.SimpleImmutableEntry<>(path, params));
		Reply reply;
		try {
			reply = failing().stream().anyMatch(path::endsWith) ? new Reply(500, "text/plain", "failing on purpose")
					: answer(host, path, params);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", e.toString());
		}
		if (reply == null) {
			reply = new Reply(404, "text/plain", "not found: " + host + path);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Reply answer(String host, String path, Map<String, String> params) throws Exception {
		File content = content();
		if (host.equals("vimeo.com") || host.equals("player.vimeo.com") || host.equals("www.googleapis.com")) {
			return VideoHosts.answer(new File(content, host.equals("www.googleapis.com") ? "youtube" : "vimeo"), host, path, params);
		}
		String[] parts = path.split("/");
		if (path.startsWith("/api/v1/apps/") && parts.length == 6 && parts[5].equals("push_tags")) {
			Publication publication = Publication.withPushKey(content, parts[4]);
			return publication == null ? null : publication.pushTags();
		}
		if (path.startsWith(FILES) && parts.length > 3) {
			return file(new File(content, parts[2] + "/files/" + path.substring(FILES.length() + parts[2].length() + 1)));
		}
		if (path.startsWith(WS + "university_images/") && parts.length == 5) {
			return file(new File(content, parts[3] + "/buildings/" + parts[4]));
		}
		if (path.startsWith(WS + "ictdb/") && parts.length == 5 && parts[4].equals("directoryDB")) {
			Publication publication = Publication.of(content, parts[3]);
			return publication == null ? null : publication.directory();
		}
		Publication publication = Publication.of(content, params.get("app_id"));
		if (publication == null || !path.startsWith(WS)) {
			return null;
		}
		switch (path.substring(WS.length())) {
		case "webservice_app_version.php":
			return publication.version();
		case "webservice_launch3.php":
			return publication.launch();
		case "webservice_background_images3.php":
			return publication.background();
		case "webservice_more.php":
			return publication.more();
		case "webservice_tile_viewed.php":
		case "webservice_pn.php":
			return new Reply(200, "text/xml", "<result>ok</result>");
		default:
			return null;
		}
	}

	private static Reply file(File file) throws IOException {
		if (!file.isFile()) {
			return null;
		}
		String name = file.getName();
		String type = name.endsWith(".m3u") ? "audio/x-mpegurl" : URLConnection.guessContentTypeFromName(name);
		return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	private static void parse(String query, Map<String, String> params) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
		}
	}

	/** The app sends most values as they are, not URL-encoded: those are kept as sent. */
	private static String decode(String text) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count; (count = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}

	/** An answer: status, content type and body. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Reply(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}
}
