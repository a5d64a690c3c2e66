package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.PublicationServer.Reply;

/**
 * Stand-in for the video hosts that the app calls: vimeo.com's simple API v2 (videos.json, 20 a
 * page), player.vimeo.com's player page with its "files" block, and the YouTube Data API v3 at
 * www.googleapis.com (channels, and playlistItems paged by pageToken). Each account is a file of
 * the content's vimeo/ or youtube/ folder, named by its user name, one video a line.
 */
class VideoHosts {

	private static final int VIMEO_PAGE = 20;
	private static final String UPLOADS = "UU";

	static Reply answer(File accounts, String host, String path, Map<String, String> params) throws IOException {
		String[] parts = path.split("/");
		if (host.equals("vimeo.com") && parts.length == 5 && parts[4].equals("videos.json")) {
			return vimeoVideos(new File(accounts, parts[3] + ".tsv"), params.get("page"));
		}
		if (host.equals("player.vimeo.com") && parts.length == 3 && parts[1].equals("video")) {
			return vimeoPlayer(accounts, parts[2]);
		}
		if (path.equals("/youtube/v3/channels")) {
			return youtubeChannel(new File(accounts, params.get("forUsername") + ".tsv"), params.get("forUsername"));
		}
		if (path.equals("/youtube/v3/playlistItems")) {
			String playlist = params.get("playlistId");
			return youtubeUploads(new File(accounts, playlist.substring(UPLOADS.length()) + ".tsv"),
					Integer.parseInt(params.get("maxResults")), params.get("pageToken"));
		}
		return null;
	}

	/** A JSON array of the page's videos: an empty one past the last page. */
	private static Reply vimeoVideos(File account, String page) throws IOException {
		if (!account.isFile()) {
			return null;
		}
		List<String[]> videos = videos(account);
		int from = Math.max(0, Math.min((Integer.parseInt(page == null ? "1" : page) - 1) * VIMEO_PAGE, videos.size()));
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] video : videos.subList(from, Math.min(from + VIMEO_PAGE, videos.size()))) {
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("id", Long.parseLong(video[0]));
			entry.put("title", video[2]);
			entry.put("description", video[5]);
			entry.put("url", "https://vimeo.com/" + video[0]);
			entry.put("upload_date", video[1]);
			entry.put("thumbnail_large", video[3]);
			entry.put("user_name", account.getName().replace(".tsv", ""));
			list.add(entry);
		}
		return new Reply(200, "application/json", new Gson().toJson(list));
	}

	/** The player page: its config holds the video's file under "files". */
	private static Reply vimeoPlayer(File accounts, String id) throws IOException {
		for (File account : accounts.listFiles()) {
			for (String[] video : videos(account)) {
				if (video[0].equals(id)) {
					Map<String, Object> file = new LinkedHashMap<>();
					file.put("quality", "360p");
					file.put("url", video[4]);
					String config = "{\"video\":{\"id\":" + id + ",\"title\":" + new Gson().toJson(video[2]) + "},"
							+ "\"request\":{\"files\":{\"progressive\":" + new Gson().toJson(Collections.singletonList(file))
							+ ",\"hls\":{\"url\":" + new Gson().toJson(video[4]) + "}}}}";
					return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>" + video[2]
							+ "</title></head><body><script>var config = " + config + ";</script></body></html>\n");
				}
			}
		}
		return null;
	}

	/** The channel of a user name, with the id of its uploads playlist. */
	private static Reply youtubeChannel(File account, String user) {
		List<Object> items = new ArrayList<>();
		if (account.isFile()) {
			items.add(map("id", "UC" + user, "contentDetails", map("relatedPlaylists", map("uploads", UPLOADS + user))));
		}
		return new Reply(200, "application/json", new Gson().toJson(map("kind", "youtube#channelListResponse", "items", items)));
	}

	/** A page of the uploads; nextPageToken, the index of the next video, only while more follow. */
	private static Reply youtubeUploads(File account, int size, String token) throws IOException {
		if (!account.isFile()) {
			return new Reply(404, "application/json", "{\"error\":{\"code\":404,\"message\":\"playlist not found\"}}");
		}
		List<String[]> videos = videos(account);
		int from = token == null ? 0 : Integer.parseInt(token);
		int to = Math.min(from + size, videos.size());
		List<Object> items = new ArrayList<>();
		for (String[] video : videos.subList(from, to)) {
			items.add(map("snippet", map("publishedAt", video[1], "title", video[2], "description", video[4],
					"thumbnails", map("default", map("url", video[3]), "high", map("url", video[3])),
					"resourceId", map("kind", "youtube#video", "videoId", video[0]))));
		}
		Map<String, Object> page = to < videos.size() ? map("nextPageToken", String.valueOf(to)) : map();
		page.put("items", items);
		return new Reply(200, "application/json", new Gson().toJson(page));
	}

	private static List<String[]> videos(File account) throws IOException {
		List<String[]> videos = new ArrayList<>();
		for (String line : Files.readAllLines(account.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				videos.add(line.split("\t"));
			}
		}
		return videos;
	}

	private static Map<String, Object> map(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return map;
	}
}
