/*
 * Each Reply is built anew from the files in the app_id's folder, and the XML text is put together
 * by element and group, which escape &, < and >. Both version numbers are the first four bytes of
 * a SHA-1 in hex (eight characters). The launch version hashes tiles.json plus the local images
 * its tiles name, and the background version hashes the sorted background.* properties plus the
 * logo.
 */
package standin;

import com.google.gson.Gson;

import org.sqlite.JDBC;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

import standin.PublicationServer.Reply;

/**
 * Stand-in for one publication's part of the publisher's web services: it answers from the
 * publication's folder of the content (publication.properties, tiles.json, directory.sql, files/
 * and buildings/), read again on each request. The launch version is derived from tiles.json and
 * the images that it names, the background-image version from the background data and the logo.
 */
class Publication {

	private static final String OWN_FILES = "http://localhost" + PublicationServer.FILES;

	/** tiles.json. */
	static class Launch {
		String lat;
		String lon;
		List<Tile> tiles;
	}

	static class Tile {
		String id, tid, type, title, url, icon, ctc_title, phone, nav_bar_image, radio_logo;
		List<Section> sections;
	}

	static class Section {
		String title, url;
		int use_rss_images;
	}

	private final File dir;
	private final Properties data = new Properties();

	private Publication(File dir) throws IOException {
		this.dir = dir;
		try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "publication.properties")), StandardCharsets.UTF_8)) {
			data.load(in);
		}
	}

	/** The publication of this app_id, or null. */
	static Publication of(File content, String appId) throws IOException {
		return appId != null && new File(content, appId + "/publication.properties").isFile()
				? new Publication(new File(content, appId)) : null;
	}

	/** The publication whose push-tags API key this is, or null. */
	static Publication withPushKey(File content, String key) throws IOException {
		for (File dir : content.listFiles()) {
			Publication publication = of(content, dir.getName());
			if (publication != null && key.equals(publication.data.getProperty("push_key"))) {
				return publication;
			}
		}
		return null;
	}

	/** webservice_app_version.php: both versions, and a session id made for this request. */
	Reply version() throws IOException {
		return xml("publicationVersion", element("version_number", launchVersion())
				+ element("bgi_version_number", backgroundVersion())
				+ element("session_id", UUID.randomUUID().toString().replace("-", "").substring(0, 16)));
	}

	/** webservice_launch3.php: the publication's settings and its tiles with their sections. */
	Reply launch() throws IOException {
		Launch launch = tiles();
		StringBuilder tiles = new StringBuilder();
		for (Tile tile : launch.tiles) {
			StringBuilder sections = new StringBuilder();
			if (tile.sections != null) {
				for (Section section : tile.sections) {
					sections.append(group("section", element("title", section.title) + element("URL", section.url)
							+ element("use_rss_images", String.valueOf(section.use_rss_images))));
				}
			}
			tiles.append(group("tile", element("tid", tile.tid) + element("tile_id", tile.id) + element("title", tile.title)
					+ element("URL", tile.url) + element("icon", tile.icon) + element("tile_ctc_title", tile.ctc_title)
					+ element("tile_phone_num", tile.phone) + element("nav_bar_image", tile.nav_bar_image)
					+ element("radioLogo", tile.radio_logo) + element("tile_type", tile.type)
					+ group("sectionData", sections.toString())));
		}
		return xml("DocumentElement", group("publicationSettings", element("lat", launch.lat) + element("lon", launch.lon)
				+ element("version_number", launchVersion()) + element("tile_nos", String.valueOf(launch.tiles.size())))
				+ group("tilesData", tiles.toString()));
	}

	/** webservice_background_images3.php: the publication's name, addresses, logo and ad data. */
	Reply background() throws IOException {
		return xml("DocumentElement", element("publication_name", background("name"))
				+ element("submit_news_email_address", background("submit_email"))
				+ element("submit_feedback_email_address", background("feedback_email"))
				+ element("short_url", background("short_url"))
				+ element("privacy_conerns", background("privacy_url"))
				+ element("backgroundImageVersionNumber", backgroundVersion())
				+ element("logo_image", background("logo"))
				+ element("tid", background("openx_tid"))
				+ group("openXdata", element("domain", background("openx_domain"))
						+ element("android_openXid_tile19", background("openx_small_banner"))
						+ element("android_openXid_tile20", background("openx_banner"))
						+ element("android_openXid_tile22", background("openx_interstitial"))));
	}

	/** webservice_more.php: the URLs of the More screen's pages. */
	Reply more() {
		StringBuilder urls = new StringBuilder();
		for (String name : new TreeSet<>(data.stringPropertyNames())) {
			if (name.startsWith("more.")) {
				urls.append(element(name.substring("more.".length()), data.getProperty(name)));
			}
		}
		return xml("more", urls.toString());
	}

	/** /api/v1/apps/<key>/push_tags: the publication's push tags in their order. */
	Reply pushTags() {
		List<Map<String, Object>> tags = new ArrayList<>();
		for (String tag : data.getProperty("push_tags").split(",")) {
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("url_name", tag.split(":")[0].trim());
			entry.put("client_name", tag.split(":")[1].trim());
			entry.put("tag_order", tags.size() + 1);
			tags.add(entry);
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("success", true);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", result);
		answer.put("data", tags);
		return new Reply(200, "application/json", new Gson().toJson(answer));
	}

	/** /ictdb/<app_id>/directoryDB: an SQLite file built from directory.sql. */
	Reply directory() throws IOException, SQLException {
		File db = File.createTempFile("directoryDB", ".sqlite");
		db.delete();
		try (Connection connection = new JDBC().connect("jdbc:sqlite:" + db, new Properties());
				Statement statement = connection.createStatement()) {
			for (String sql : read("directory.sql").split(";\\s*\\n")) {
				if (!sql.trim().isEmpty()) {
					statement.executeUpdate(sql);
				}
			}
		}
		byte[] bytes = Files.readAllBytes(db.toPath());
		db.delete();
		return new Reply(200, "application/octet-stream", bytes);
	}

	private Launch tiles() throws IOException {
		return new Gson().fromJson(read("tiles.json"), Launch.class);
	}

	private String launchVersion() throws IOException {
		if ("inactive".equals(data.getProperty("status"))) {
			return "00";
		}
		List<byte[]> parts = new ArrayList<>();
		parts.add(read("tiles.json").getBytes(StandardCharsets.UTF_8));
		for (Tile tile : tiles().tiles) {
			for (String image : new String[] {tile.icon, tile.radio_logo, tile.nav_bar_image}) {
				parts.add(own(image));
			}
		}
		return hash(parts);
	}

	private String backgroundVersion() throws IOException {
		List<byte[]> parts = new ArrayList<>();
		for (String name : new TreeSet<>(data.stringPropertyNames())) {
			if (name.startsWith("background.")) {
				parts.add((name + "=" + data.getProperty(name) + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		parts.add(own(background("logo")));
		return hash(parts);
	}

	private String background(String name) {
		return data.getProperty("background." + name, "");
	}

	/** The bytes of a file of this machine's content that a URL names; none for other URLs. */
	private byte[] own(String url) throws IOException {
		if (url == null || !url.startsWith(OWN_FILES)) {
			return new byte[0];
		}
		File file = new File(dir.getParentFile(), url.substring(OWN_FILES.length()).replaceFirst("/", "/files/"));
		return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	private static String hash(List<byte[]> parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (byte[] part : parts) {
				digest.update(part);
			}
			byte[] sum = digest.digest();
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				hex.append(String.format("%02x", sum[i]));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static Reply xml(String root, String elements) {
		return new Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">" + elements + "</" + root + ">\n");
	}

	/** Elements are written with no space between them, as the parsers take such text as a value. */
	private static String group(String name, String elements) {
		return "<" + name + ">" + elements + "</" + name + ">";
	}

	private static String element(String name, String text) {
		String value = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + value + "</" + name + ">";
	}
}
