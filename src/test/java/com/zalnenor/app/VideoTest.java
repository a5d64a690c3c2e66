/*
 * Robolectric tests of the video lists, the players and full-screen HTML5 video. Each list test
 * reaches an RssListActivity through open, which starts a Host, declines location, taps the tile
 * and waits for items. Paging is checked through the requests the server records per path.
 * recreate checks that playback and position survive an activity restart. STREAM serves both as
 * the expected player URI and as the HTML5 video source put into an article.
 */
package com.zalnenor.app;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.youtube.player.LocalYouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zalnenor.app.activities.RssDetailsActivity;
import com.zalnenor.app.activities.RssListActivity;
import com.zalnenor.app.activities.VimeoVideoActivity;
import com.zalnenor.app.activities.YoutubeActivity;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.fragments.YoutubeVideoFragment;
import com.zalnenor.app.host.Host;
import com.zalnenor.app.models.RssItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PublicationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.PublicationServer.requests;

/** The video jobs (jobs.md 17-19), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private static final String STREAM = "http://localhost/files/1/radio/stream.wav";

	@Test
	public void vimeoTileListsPagesAndPlaysTheStreamKeepingItsPosition() {
		Host host = open("Videos");
		// The first page lists 20 items.
		assertEquals(20, videos(host).size());
		// Scrolls down until 22 titles show or the list can't move, so a missing second page ends
		// the loop and the size check fails.
		while (videos(host).size() < 22 && host.scroll(1)) {
			// Scrolled down, the list asks for its next page.
		}
		List<String> videos = videos(host);
		assertEquals(22, videos.size());
		assertEquals("Welcome week", videos.get(0));
		// The two requests carry page 1 then page 2, in that order.
		assertEquals("1", requests("/api/v2/campusherald/videos.json").get(0).get("page"));
		assertEquals("2", requests("/api/v2/campusherald/videos.json").get(1).get("page"));
		// Re-cached after page 2: all items are rows again, not only the new page's.
		assertEquals(22, DAO.getCachedRssItems(3, "campusherald", "3", 2).size());

		// Selecting the first row and settling brings its Play button into view before tapping by
		// text.
		list(host).setSelection(0);
		host.settle();
		host.tap("Play");
		assertTrue(host.activity() instanceof VimeoVideoActivity);
		// Exactly one request goes to the player page, and the stream it leads to is set on the
		// video view.
		assertEquals(1, requests("/video/70010022").size());
		assertEquals(STREAM, shadowOf(video(host)).getVideoURIString());
		assertTrue(video(host).isPlaying());
		// Seeking to 5000 ms and settling before recreate means the restored position must be at
		// least 5000.
		video(host).seekTo(5000);
		host.settle();
		host.recreate();
		assertTrue(video(host).isPlaying());
		assertTrue(video(host).getCurrentPosition() >= 5000);
	}

	@Test
	public void aPlayerPageWithoutItsFilesLeavesTheListAsItIs() {
		Host host = open("Videos");
		// Exceptions uncaught on any thread are collected instead of ending the run; the previous
		// handler is restored in finally even if the tap throws.
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// The player page request is made to fail; one request, no crash and the list still on
			// top are expected.
			PublicationServer.fail("/video/70010022");
			host.tap("Play");
			host.settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(1, requests("/video/70010022").size());
		assertEquals(new ArrayList<Throwable>(), crashes);
		assertTrue(host.activity() instanceof RssListActivity);
	}

	@Test
	public void youtubeTileListsUploadsToTheLastPageAndPlaysKeepingTheTime() {
		Host host = open("Herald TV");
		assertEquals(20, videos(host).size());
		// Scrolls until the list can move no further.
		while (host.scroll(1)) {
			// To the end of the list, which asks for each next page.
		}
		// After the last page (no next page token) no page is loaded again.
		assertEquals(22, videos(host).size());
		List<Map<String, String>> pages = requests("/youtube/v3/playlistItems");
		// The first page request has no pageToken, and every later one carries "20"; the list
		// stays at 22 items.
		assertNull(pages.get(0).get("pageToken"));
		for (Map<String, String> page : pages.subList(1, pages.size())) {
			assertEquals("20", page.get("pageToken"));
		}

		list(host).setSelection(0);
		host.settle();
		host.tap("Play");
		assertTrue(host.activity() instanceof YoutubeActivity);
		// LocalYouTubePlayer.of reads the player behind the view; the top row is expected to play
		// hrld0000022.
		LocalYouTubePlayer player = LocalYouTubePlayer.of((YouTubePlayerView) host.activity().findViewById(R.id.youtube_view));
		assertEquals("hrld0000022", player.getVideoId());
		assertTrue(player.isPlaying());
		// Three seconds of main-looper time pass before recreate, so the restored player's time
		// must reach 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		host.recreate();
		player = LocalYouTubePlayer.of((YouTubePlayerView) host.activity().findViewById(R.id.youtube_view));
		assertEquals("hrld0000022", player.getVideoId());
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentTimeMillis() >= 3000);

		// The embeddable player fragment, in the list's activity: an id set before the player exists is cued.
		host.back();
		// The id is set before the fragment is added; once commitNow and settle create the player,
		// it must hold that id without playing.
		YoutubeVideoFragment fragment = YoutubeVideoFragment.newInstance();
		fragment.setVideoId("hrld0000021");
		((FragmentActivity) host.activity()).getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commitNow();
		host.settle();
		player = LocalYouTubePlayer.of(fragment);
		assertEquals("hrld0000021", player.getVideoId());
		assertFalse(player.isPlaying());
		// play, pause, setVideoIdAndPlay and setVideoId then act on the same player; setVideoId
		// changes the id and leaves it paused.
		fragment.setOnFullscreenListener(fullscreen -> { });
		fragment.play();
		assertTrue(player.isPlaying());
		fragment.pause();
		assertFalse(player.isPlaying());
		fragment.setVideoIdAndPlay("hrld0000020");
		assertEquals("hrld0000020", player.getVideoId());
		assertTrue(player.isPlaying());
		fragment.setVideoId("hrld0000019");
		assertEquals("hrld0000019", player.getVideoId());
		assertFalse(player.isPlaying());
		// After release, play no longer starts the old player; init builds a new player that keeps
		// the last id set, hrld0000019.
		fragment.release();
		fragment.play();
		assertFalse(player.isPlaying());
		fragment.init();
		host.settle();
		assertNotSame(player, LocalYouTubePlayer.of(fragment));
		assertEquals("hrld0000019", LocalYouTubePlayer.of(fragment).getVideoId());
	}

	@Test
	public void html5VideoInAnArticleGoesFullScreenAndBackLeavesItFirst() throws Exception {
		Host host = new Host();
		File feed = new File(PublicationServer.content(), "1/files/feeds/top.xml");
		String text = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
		// replaceFirst inserts a new item before the first existing one in the served top feed,
		// with an HTML5 video element pointing at STREAM; this is done before firstStart so the
		// first fetch sees it.
		Files.write(feed.toPath(), text.replaceFirst("<item>", "<item><title>Film night on the quad</title>"
				+ "<guid isPermaLink=\"false\">herald-top-video</guid><pubDate>Tue, 15 Sep 2026 08:00:00 +0000</pubDate>"
				+ "<description><![CDATA[<p>The trailer:</p><video controls src=\"" + STREAM + "\"></video>]]></description>"
				+ "</item><item>").getBytes(StandardCharsets.UTF_8));
		host.firstStart();
		host.tap("Don't Allow");
		host.tap("News");
		host.tap("Film night on the quad");
		Activity article = host.activity();
		assertTrue(article instanceof RssDetailsActivity);
		WebView body = (WebView) article.findViewById(R.id.text_wv);
		// The body goes through loadDataWithBaseURL, and the video markup must reach it intact.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<video controls"));

		View video = new View(article);
		// onShowCustomView is called directly with a plain view and an empty callback, as a
		// WebView would when the video enters full screen.
		shadowOf(body).getWebChromeClient().onShowCustomView(video, () -> { });
		host.settle();
		View fullScreen = article.findViewById(R.id.full_screen_video_layout);
		assertEquals(View.VISIBLE, fullScreen.getVisibility());
		assertSame(fullScreen, video.getParent());
		assertEquals(View.GONE, article.findViewById(R.id.app_bar).getVisibility());

		// The first back only leaves full screen in the same activity; the second leaves the
		// article for the list.
		host.back();
		assertSame(article, host.activity());
		assertEquals(View.GONE, fullScreen.getVisibility());
		assertEquals(View.VISIBLE, article.findViewById(R.id.app_bar).getVisibility());
		host.back();
		assertTrue(host.activity() instanceof RssListActivity);
	}

	private static Host open(String tile) {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		host.tap(tile);
		// Both conditions are awaited, so callers start with a list that already holds titles.
		host.waitUntil(() -> host.activity() instanceof RssListActivity && !videos(host).isEmpty());
		return host;
	}

	private static ListView list(Host host) {
		return (ListView) host.activity().findViewById(R.id.article_lv);
	}

	/** The titles of the list's items, ads left out. */
	private static List<String> videos(Host host) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list(host).getAdapter();
		// A list with no adapter yet yields no titles rather than a NullPointerException.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				titles.add(((RssItem) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	/** Android's video view that plays in the Vitamio view. */
	private static VideoView video(Host host) {
		// The first child of the vitamio_video_view group is cast to VideoView; a different layout
		// fails with a ClassCastException.
		return (VideoView) ((ViewGroup) host.activity().findViewById(R.id.vitamio_video_view)).getChildAt(0);
	}
}
