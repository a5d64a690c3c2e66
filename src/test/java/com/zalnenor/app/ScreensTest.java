/*
 * Drives the QR scanner, the web screen, the campus map and directory, the radio and analytics
 * logging from a first start, through Host against pages and files PublicationServer serves. Each
 * test starts at the tile board through board(). host.scan() sets the text the next scan returns
 * before the scanner tile is tapped. Web checks go through loaded(), the URL the shadow WebView
 * last loaded; outgoing intents go through last(); tile() clicks a board tile by position;
 * playing() checks RadioService and the play button's icon together. PublicationServer.fail makes
 * chosen paths fail, so the radio tests can see the error dialogs.
 */
package com.zalnenor.app;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalnenor.app.activities.DirectoryDetailsActivity;
import com.zalnenor.app.activities.DirectoryListActivity;
import com.zalnenor.app.activities.MapActivity;
import com.zalnenor.app.activities.RadioActivity;
import com.zalnenor.app.activities.RssDetailsActivity;
import com.zalnenor.app.activities.WebActivity;
import com.zalnenor.app.host.Host;
import com.zalnenor.app.models.HomeTilesData;
import com.zalnenor.app.services.RadioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.PublicationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR code, web screen, map and directory, radio and analytics (jobs.md 25-29), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Base address of the pages the app's tiles and directory link to.
	 */
	private static final String PAGES = "http://localhost/files/1/pages/";

	@Test
	public void qrCodeTileScansALinkAndOpensItInTheWebScreen() {
		Host host = board();
		// Set before the tap, so the scanner screen receives this text as its result.
		host.scan("http://localhost/files/1/pages/events.html");
		host.tap("QR Code");
		assertTrue(host.texts().containsAll(Arrays.asList("QR Code Readers", "QR Code Scanner")));
		host.tap("QR Code Scanner");
		// A URL is not opened at once: the app asks first, and OK opens WebActivity on that
		// address.
		assertTrue(host.texts().contains("Open the web page " + PAGES + "events.html now?"));
		host.tap("OK");
		assertTrue(host.activity() instanceof WebActivity);
		assertEquals(PAGES + "events.html", loaded(host));
	}

	@Test
	public void qrCodeFromMoreDraftsAnSmsOffersACallAndShowsText() {
		Host host = board();
		host.tap("More");
		// An SMSTO code gives a confirmation and then a draft whose data is plain sms:, with only
		// the message in the sms_body extra.
		host.scan("SMSTO:5550100:See you at the game");
		host.tap("QR Code");
		host.tap("QR Code Scanner");
		assertTrue(host.texts().contains("Would you like to generate this draft SMS?"));
		host.tap("OK");
		Intent sms = last(host);
		assertEquals("sms:", sms.getDataString());
		assertEquals("See you at the game", sms.getStringExtra("sms_body"));

		host.scan("tel:+1 (555) 010-0123");
		host.tap("QR Code");
		host.tap("QR Code Scanner");
		// A tel: code asks before calling; back dismisses the question without dialling.
		assertTrue(host.texts().contains("Would you like to call +1 (555) 010-0123 now?"));
		host.back();

		host.scan("Room 204, second floor");
		host.tap("QR Code");
		host.tap("QR Code Scanner");
		// Text that is neither link, SMS nor number is shown as it is.
		assertTrue(host.texts().contains("Room 204, second floor"));
		host.back();

		// A bare number is the number to call; a colon with nothing after it is shown as text.
		host.scan("5550100123");
		host.tap("QR Code");
		host.tap("QR Code Scanner");
		assertTrue(host.texts().contains("Would you like to call 5550100123 now?"));
		host.back();
		// tel: with nothing after the colon falls back to showing the text.
		host.scan("tel:");
		host.tap("QR Code");
		host.tap("QR Code Scanner");
		assertTrue(host.texts().contains("tel:"));
	}

	@Test
	public void webScreenShowsTheHeaderAndBannerAndNavigatesBackForwardAndReload() {
		Host host = board();
		// tile() clicks the grid item directly, and settle then lets the web screen finish
		// loading.
		tile(host, "Events");
		host.settle();
		WebActivity web = (WebActivity) host.activity();
		assertEquals(PAGES + "events.html", loaded(host));
		// The web screen shows its header image and has at least one view added to its ad
		// container.
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_image).getVisibility());
		assertTrue(((ViewGroup) web.findViewById(R.id.ad_container)).getChildCount() > 0);

		// A link tapped on the page; the history is the engine's, which Robolectric's WebView has not.
		WebView view = (WebView) web.findViewById(R.id.web_view);
		shadowOf(view).pushEntryToHistory(PAGES + "events.html");
		// Calls the screen's WebViewClient as if the page link were tapped; the assertion after it
		// shows the client loads the URL into the same view itself.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PAGES + "about.html");
		shadowOf(view).pushEntryToHistory(PAGES + "about.html");
		assertEquals(PAGES + "about.html", loaded(host));
		host.tap("Back");
		host.tap("Forward");
		host.tap("Reload");
		// Each navigation button calls through to the WebView exactly once.
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertEquals(1, shadowOf(view).getGoForwardInvocations());
		assertEquals(1, shadowOf(view).getReloadInvocations());
	}

	@Test
	public void webScreenOpensAPdfInTheViewerAndRetriesOffline() {
		Host host = board();
		host.online(false);
		tile(host, "Student Guide");
		host.settle();
		WebActivity web = (WebActivity) host.activity();
		// Offline, the web screen shows its reload panel and loads nothing; a reload while still
		// offline loads nothing either.
		assertEquals(View.VISIBLE, web.findViewById(R.id.reload_layout).getVisibility());
		assertNull(loaded(host));
		host.tap("Reload");
		assertNull(loaded(host));

		host.online(true);
		host.tap("Reload");
		assertEquals(View.GONE, web.findViewById(R.id.reload_layout).getVisibility());
		// Online, Reload hides the panel and opens the PDF through a viewer URL with the PDF
		// address percent-encoded as its url parameter.
		assertEquals("https://docs.google.com/viewer?url=http%3A%2F%2Flocalhost%2Ffiles%2F1%2Fdocs%2Fguide.pdf", loaded(host));
	}

	@Test
	public void campusMapLeadsToTheDirectoryItsBuildingsDepartmentsAndBackToTheMap() {
		Host host = board();
		host.tap("Campus Map");
		assertTrue(host.activity() instanceof MapActivity);
		assertTrue(host.texts().contains("Map 44.974, -93.2277"));
		host.tap("Campus Directory");
		assertTrue(host.activity() instanceof DirectoryListActivity);
		assertTrue(host.texts().containsAll(Arrays.asList("Hawthorne Library", "Science Hall", "Student Union")));
		host.tap("Search");
		// The upper-case query still keeps Science Hall, whose name has Hall in mixed case, so
		// directory search ignores case.
		host.type("Search", "HALL");
		assertFalse(host.texts().contains("Hawthorne Library"));
		host.tap("Science Hall");

		assertTrue(host.activity() instanceof DirectoryDetailsActivity);
		// The building's image is loaded into directory_img.
		assertNotNull(((ImageView) host.activity().findViewById(R.id.directory_img)).getDrawable());
		assertTrue(host.texts().containsAll(Arrays.asList("Phone: 5550120", "Website: " + PAGES + "about.html", "Physics, 3rd floor")));
		host.tap("Website: " + PAGES + "about.html");
		// A website row opens the web screen titled with the building name and loaded with that
		// address.
		assertTrue(host.activity() instanceof WebActivity);
		assertTrue(host.texts().contains("Science Hall"));
		assertEquals(PAGES + "about.html", loaded(host));
		host.back();
		// Scrolls the list by one to bring the Physics department's rows into view.
		host.scroll(1);
		assertTrue(host.texts().containsAll(Arrays.asList("Phone: 5550142", "Email: physics@campus.example")));
		host.tap("Email: physics@campus.example");
		// An email row sends ACTION_SEND.
		assertEquals(Intent.ACTION_SEND, last(host).getAction());
		host.tap("Map it");
		assertTrue(host.activity() instanceof MapActivity);
		// Map it shows the building's own position and name, and this map offers no Campus
		// Directory button.
		assertTrue(host.texts().contains("Map 44.9731, -93.2265\nScience Hall"));
		assertFalse(host.texts().contains("Campus Directory"));
	}

	@Test
	public void radioPlaysThePlaylistsStreamAndStopsOnTheSecondPress() {
		Host host = board();
		host.tap("Campus Radio");
		host.tap("Play");
		// The first Play starts RadioService and switches the button to Pause; a second press
		// stops the service.
		assertTrue(playing(host));
		host.tap("Play");
		assertNull(host.service(RadioService.class));

		// With the stream failing the radio shows the connection error and no service stays
		// running.
		PublicationServer.fail("/files/1/radio/stream.wav");
		host.tap("Play");
		assertTrue(host.texts().contains("We are unable to connect now. Please try again later."));
		assertNull(host.service(RadioService.class));

		host.back();
		host.back();
		// With the playlist failing too, a fresh radio screen reports the same error.
		PublicationServer.fail("/files/1/radio/live.m3u");
		host.tap("Campus Radio");
		host.tap("Play");
		assertTrue(host.texts().contains("We are unable to connect now. Please try again later."));
	}

	@Test
	public void radioVolumeButtonsSeekBarAndMuteFollowTheMusicStream() {
		Host host = board();
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// The shadow's maximum of 25 fixes the seek bar's range, checked further down.
		shadowOf(audio).setStreamMaxVolume(25);
		host.tap("Campus Radio");
		RadioActivity radio = (RadioActivity) host.activity();
		SeekBar seekBar = (SeekBar) radio.findViewById(R.id.volume_seek_bar);
		// The volume key and three button taps leave the music stream at 2, and the seek bar
		// follows that value.
		radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		host.tap("Louder");
		host.tap("Louder");
		host.tap("Quieter");
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(2, seekBar.getProgress());
		// Moving the seek bar sets the stream volume directly.
		seekBar.setProgress(9);
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.tap("Mute");
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(25, seekBar.getMax());
		// From 24, Louder reaches 25, the maximum, so the buttons step up to the top of the range.
		seekBar.setProgress(24);
		host.tap("Louder");
		assertEquals(25, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void radioPressedBeforeThePlaylistIsReadPlaysItsStream() throws Exception {
		Host host = board();
		// The playlist thread logs each line as it reads it: holding that log holds the reading.
		CountDownLatch read = new CountDownLatch(1);
		ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				// Only lines with m3u line block; other log lines are dropped.
				if (line.contains("m3u line")) {
					try {
						read.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		try {
			host.tap("Campus Radio");
			host.tap("Play");
		} finally {
			read.countDown();
			ShadowLog.stream = null;
		}
		host.settle();
		// After the held reading ends the radio plays, so a Play pressed before the playlist was
		// read is not lost.
		assertTrue(playing(host));
	}

	@Test
	public void analyticsGetsTheVersionTileArticleAndPageViews() throws Exception {
		Host host = board();
		host.tap("News");
		host.tap("New library hours for the exam weeks");
		assertTrue(host.activity() instanceof RssDetailsActivity);
		List<String> logged = new ArrayList<>();
		// The app's analytics calls show up as log entries under the FlurryAgent tag; their
		// messages are collected for exact matching.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logged.add(item.msg);
		}
		String version = Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), 0).versionName;
		assertTrue(logged.contains("logEvent App Version {version_name=" + version + "}"));
		// 101 is the News tile's id, the tile opened above.
		assertTrue(logged.contains("logEvent Tile Selected {tile_id=101}"));
		assertTrue(logged.contains("logEvent Article View {article_title=New library hours for the exam weeks}"));
		assertTrue(logged.contains("onPageView"));
	}

	/** A first start up to the tile board, the location question answered. */
	private static Host board() {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		return host;
	}

	/** Taps a tile of the board, scrolled to if need be, and lets the app go on only until it reacts. */
	private static void tile(Host host, String title) {
		GridView grid = (GridView) host.activity().findViewById(R.id.gridView1);
		int position = 0;
		// Finds the tile by comparing titles of the grid's items, since the wanted tile may be
		// outside the visible rows.
		while (!title.equals(((HomeTilesData) grid.getItemAtPosition(position)).getTile_title())) {
			position++;
		}
		// Clicks the adapter position with no view, which works even when the tile's view is not
		// laid out.
		grid.performItemClick(null, position, position);
	}

	/** Whether RadioService runs and has told the radio screen that it plays, which shows Pause. */
	private static boolean playing(Host host) {
		ImageView button = (ImageView) host.activity().findViewById(R.id.play_pause_btn);
		return host.service(RadioService.class) != null
				&& shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_pause_selector;
	}

	private static String loaded(Host host) {
		// Null while the view has loaded no URL, as the offline PDF test relies on.
		return shadowOf((WebView) host.activity().findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	private static Intent last(Host host) {
		return host.outsideIntents.get(host.outsideIntents.size() - 1);
	}
}
