/*
 * Robolectric tests that drive the app from a first start through Host against the files
 * PublicationServer serves, checking what the tile board shows and what each tile tap opens,
 * reports or posts. Most tests start a fresh Host, call firstStart and answer the location
 * question with "Don't Allow" before touching tiles. Tests that change served content call edit
 * before firstStart, so the first fetch already sees the change. tapTile finds a tile by title,
 * scrolling the grid as needed. open also checks the target screen and goes back, so the next tap
 * starts from the board again.
 */
package com.zalnenor.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.openx.view.AdBanner;
import com.openx.view.AdInterstitial;
import com.zalnenor.app.activities.MapActivity;
import com.zalnenor.app.activities.MoreActivity;
import com.zalnenor.app.activities.RadioActivity;
import com.zalnenor.app.activities.RssListActivity;
import com.zalnenor.app.activities.SubmitNewsActivity;
import com.zalnenor.app.activities.TileBoardActivity;
import com.zalnenor.app.activities.WebActivity;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.host.Host;
import com.zalnenor.app.models.HomeTilesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.PublicationServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.PublicationServer.requests;

/** The tile board's jobs (jobs.md 6-12), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TileBoardTest {

	@Test
	public void theBoardShowsTheTilesTheirIconsTheRssImageTheLogoAndMore() {
		Host host = new Host();
		host.firstStart();
		// Answering the location question dismisses it so the board can be read; a later test
		// shows that this answer stores a fixed default location.
		host.tap("Don't Allow");
		TileBoardActivity board = (TileBoardActivity) host.activity();
		assertTrue(host.texts().containsAll(Arrays.asList("News", "Campus Radio", "Videos")));
		GridView grid = (GridView) board.findViewById(R.id.gridView1);
		// Only the first grid cell is checked for an icon; a null drawable on its image view fails
		// drawn.
		assertTrue(drawn(grid.getChildAt(0).findViewById(R.id.grid_cell_image)));
		// The expected logo path is read back from the preference the app wrote, so the test
		// needn't know where the file lives; the bitmap's created-from path must equal it exactly.
		String logo = SharedPreferencesHelper.getLogoImagePathPref(board).getString(SharedPreferencesHelper.LOGO_IMAGE_PREF_PATH, null);
		assertEquals(View.VISIBLE, board.getLogoImg().getVisibility());
		assertEquals(logo, shadowOf(((BitmapDrawable) board.getLogoImg().getDrawable()).getBitmap()).getCreatedFromPath());
		assertEquals(View.VISIBLE, board.getMoreBtn().getVisibility());
		// tile reads the stored tile records rather than the views, so the RSS image URL and the
		// downloaded icon file can be checked whether or not the tile is in view.
		HomeTilesData photos = tile("Photos");
		assertEquals("http://localhost/files/1/media/concert.png", photos.getRssImageUrl());
		assertTrue(new File(photos.getTileIconPath()).isFile());
	}

	@Test
	public void anInactivePublicationIsNotSupported() throws IOException {
		Host host = new Host();
		// The status is rewritten in the served properties file before firstStart; the edit has to
		// come first for the first fetch to see the publication as inactive.
		edit("1/publication.properties", "status=active", "status=inactive");
		host.firstStart();
		assertTrue(host.texts().contains("This app is not currently being supported. Please check back later."));
	}

	@Test
	public void eachTileKindOpensItsScreenWithItsExtras() {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		// Each open call returns the intent that launched the screen, read after the board is back
		// on top, so the extras are asserted on a screen already left.
		Intent news = open(host, "News", RssListActivity.class);
		// A missing int extra reads as 0 here, so a tile that sets no type fails rather than
		// passing by default.
		assertEquals(1, news.getIntExtra("TYPE_ARG", 0));
		assertEquals(2, ((List<?>) news.getSerializableExtra("SECTIONS_ARG")).size());
		assertEquals("http://localhost/files/1/feeds/top.xml", news.getStringExtra("URL_ARG"));
		Intent radio = open(host, "Campus Radio", RadioActivity.class);
		assertEquals("http://localhost/files/1/radio/live.m3u", radio.getStringExtra("URL_ARG"));
		assertTrue(new File(radio.getStringExtra("logoPathAgr")).isFile());
		assertEquals(14, open(host, "More", MoreActivity.class).getIntExtra("TID_ARG", 0));
		Intent vimeo = open(host, "Videos", RssListActivity.class);
		// Username and type are joined into one string so one assertion checks both extras, for
		// example "campusherald 2".
		assertEquals("campusherald 2", vimeo.getStringExtra("USERNAME_ARG") + " " + vimeo.getIntExtra("TYPE_ARG", 0));
		assertEquals(3, open(host, "Herald TV", RssListActivity.class).getIntExtra("TYPE_ARG", 0));
		// The phone tile asks first: the call intent is checked only after the confirmation
		// dialog's Call button is tapped.
		tapTile(host, "Campus Pizza");
		host.waitUntil(() -> host.texts().contains("Call Campus Pizza?"));
		host.tap("Call");
		// outside reads the last intent sent to another app, so each such assertion sees the
		// intent from the tap just before it.
		assertEquals(Intent.ACTION_CALL + " tel:5550142", outside(host));
		tapTile(host, "QR Code");
		assertTrue(host.texts().contains("QR Code Scanner"));
		// The scanner screen is left with back instead of through open, which would also assert
		// its activity class.
		host.back();
		open(host, "Submit News", SubmitNewsActivity.class);
		Intent map = open(host, "Campus Map", MapActivity.class);
		assertEquals("44.9740 -93.2277", map.getStringExtra("latitude") + " " + map.getStringExtra("longitude"));
		tapTile(host, "Call the Newsroom");
		assertEquals(Intent.ACTION_CALL + " tel:5550100", outside(host));
		tapTile(host, "Email the Editor");
		// The email intent is read whole because outside gives only action and data, and here the
		// recipient and subject extras are checked.
		Intent email = host.outsideIntents.get(host.outsideIntents.size() - 1);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("editor@campus-herald.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("A news tip", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// With neither social app installed, both tiles are expected to open WebActivity with a
		// web URL; the next test installs the apps.
		assertEquals("http://www.facebook.com/100200300", open(host, "Facebook", WebActivity.class).getStringExtra("URL_ARG"));
		assertEquals("https://twitter.com/#!/campusherald", open(host, "Twitter", WebActivity.class).getStringExtra("URL_ARG"));
		assertEquals("http://localhost/files/1/docs/guide.pdf", open(host, "Student Guide", WebActivity.class).getStringExtra("URL_ARG"));
	}

	@Test
	public void webTilesShowTheirHeaderImageFromNavBarImage() throws IOException {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		tapTile(host, "Events");
		assertTrue(host.activity() instanceof WebActivity);
		// The header path comes from the navImage extra, and its bytes must equal the served
		// header.png, so a partial or changed download fails.
		File header = new File(host.activity().getIntent().getStringExtra("navImage"));
		assertArrayEquals(Files.readAllBytes(new File(PublicationServer.content(), "1/files/images/header.png").toPath()),
				Files.readAllBytes(header.toPath()));
		assertEquals(View.VISIBLE, host.activity().findViewById(R.id.web_image).getVisibility());
	}

	@Test
	public void facebookAndTwitterAppsWhenInstalledAndEmailOffline() {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		// The packages are added to the shadow package manager after the board is up; the tiles
		// are then expected to send a view intent with the app's own URI scheme instead of opening
		// WebActivity.
		for (String app : new String[] {"com.facebook.katana", "com.twitter.android"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(Host.app().getPackageManager()).installPackage(info);
		}
		tapTile(host, "Facebook");
		assertEquals(Intent.ACTION_VIEW + " fb://page/100200300", outside(host));
		tapTile(host, "Twitter");
		assertEquals(Intent.ACTION_VIEW + " twitter://user?screen_name=campusherald", outside(host));
		host.online(false);
		// The count of intents before the offline tap is the baseline: the tap must show a dialog
		// and send nothing.
		int sent = host.outsideIntents.size();
		tapTile(host, "Email the Editor");
		assertTrue(host.dialog() != null);
		assertEquals(sent, host.outsideIntents.size());
	}

	@Test
	public void aTapReportsTheTileViewAndLogsTheEvent() {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		// The log is cleared first, so only the tap's own event line can match.
		ShadowLog.clear();
		tapTile(host, "More");
		// The report arrives asynchronously, so the test waits for the first request to the
		// endpoint before reading it.
		host.waitUntil(() -> !requests("webservice_tile_viewed.php").isEmpty());
		Map<String, String> report = requests("webservice_tile_viewed.php").get(0);
		assertEquals("103", report.get("tile_id"));
		assertEquals("1", report.get("app_id"));
		boolean logged = false;
		// Any matching line is enough: logged is OR-ed over every item with that tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logged |= item.msg.equals("logEvent Tile Selected {tile_id=103}");
		}
		assertTrue(logged);
	}

	@Test
	public void theBoardPostsTheGcmRegistrationAndStoresIt() {
		Host host = new Host();
		host.firstStart();
		// No location answer is needed; the registration post is awaited right after firstStart.
		host.waitUntil(() -> !requests("webservice_pn.php").isEmpty());
		Map<String, String> post = requests("webservice_pn.php").get(0);
		String id = SharedPreferencesHelper.getRegistrationIDPref(Host.app()).getString(SharedPreferencesHelper.REGISTRATION_ID_PREF_REG_ID, null);
		// The posted dynamic token must equal the stored registration id, which is expected to be
		// 32 characters; the static id must equal the Device_id preference.
		assertEquals(id, post.get("dynamic_device_token"));
		assertEquals(32, id.length());
		assertEquals("1", post.get("app_id"));
		assertEquals(SharedPreferencesHelper.getApplicationPreference(Host.app()).getString("Device_id", null), post.get("static_device_id"));
	}

	@Test
	public void allowTakesTheFirstFixThatTheWebServiceCallsThenSend() {
		Host host = new Host();
		host.firstStart();
		// A fix at 10, 10 exists before Allow is tapped, and no dialog may remain afterwards.
		host.location(10, 10);
		host.tap("Allow");
		assertNull(host.dialog());
		host.location(44.97, -93.23);
		// Earlier reports are dropped, so get(0) is the report from this tap; its lat and lon must
		// match the newer fix, 44.97 and -93.23, within 1e-4.
		PublicationServer.clearRequests();
		tapTile(host, "Submit News");
		host.waitUntil(() -> !requests("webservice_tile_viewed.php").isEmpty());
		Map<String, String> report = requests("webservice_tile_viewed.php").get(0);
		assertEquals(44.97, Double.parseDouble(report.get("lat")), 1e-4);
		assertEquals(-93.23, Double.parseDouble(report.get("lon")), 1e-4);
	}

	@Test
	public void dontAllowStoresTheDefaultLocationAndTheQuestionIsNotAskedAgain() {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		SharedPreferences stored = SharedPreferencesHelper.getLatLngPreferences(Host.app());
		// The defaults are stored as floats, so they are compared within 1e-5 rather than exactly.
		assertEquals(40.44694706, stored.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LATITUDE, 0), 1e-5);
		assertEquals(-101.77734375, stored.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LONGITUDE, 0), 1e-5);
		// After restart the test waits for the board and lets pending work settle, so a question
		// shown late would still be caught.
		host.restart();
		host.waitUntil(() -> host.activity() instanceof TileBoardActivity);
		host.settle();
		assertNull(host.dialog());
	}

	@Test
	public void aRichPushBuildsTheInboxNotificationAndAPlainPushTheDefaultOne() {
		Host host = new Host();
		host.firstStart();
		// Two pushes carry a second text and one does not; the test expects the first two to share
		// one inbox notification under id 9000000 and the third to be separate.
		host.push("Game tonight", "Game at eight");
		host.push("Library open late", "Library hours");
		host.push("Campus closed", null);
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification inbox = shadowOf(manager).getNotification(9000000);
		List<String> lines = new ArrayList<>();
		for (CharSequence line : inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
			lines.add(line.toString());
		}
		// Newest first: both texts of the later push, then only the second text of the earlier
		// one; number counts the two rich pushes.
		assertEquals(Arrays.asList("Library open late", "Library hours", "Game at eight"), lines);
		assertEquals(2, inbox.number);
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
		// Every notification but the inbox must be the plain one, with its text in EXTRA_TEXT and
		// no inbox lines.
		for (Notification plain : shadowOf(manager).getAllNotifications()) {
			if (plain != inbox) {
				assertEquals("Campus closed", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
				assertNull(plain.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
			}
		}
	}

	@Test
	public void anInterstitialOnTheFirstScreenAndEveryEighthAndBannersButForTile14() throws IOException {
		// The ad counts live in a static helper: drop one that an earlier test's board left, as a new process would.
		AdHelper.getInstance().release(Host.app());
		Host host = new Host();
		// Tile 114's tid is rewritten to 14 in the served tiles.json before firstStart; a later
		// tap on Events is expected to show neither an interstitial nor a banner.
		edit("1/tiles.json", "\"id\": \"114\", \"tid\": \"1\"", "\"id\": \"114\", \"tid\": \"14\"");
		host.firstStart();
		host.tap("Don't Allow");
		tapTile(host, "Campus Radio");
		// Radio is screen 1 and shows one interstitial and one banner, as [interstitials,
		// banners].
		assertEquals(Arrays.asList(1, 1), ads(host));
		host.back();
		// The seven More screens are screens 2 to 8 and show no interstitial; Student Guide,
		// screen 9, is eight on from the first and shows one again.
		for (int i = 1; i < 8; i++) {
			tapTile(host, "More");
			assertEquals(0, (int) ads(host).get(0));
			host.back();
		}
		tapTile(host, "Student Guide");
		assertEquals(Arrays.asList(1, 1), ads(host));
		host.back();
		tapTile(host, "Events");
		assertEquals(Arrays.asList(0, 0), ads(host));
		host.back();
		// An article opened from the News list is checked only for its single banner.
		tapTile(host, "News");
		host.tap("New library hours for the exam weeks");
		assertEquals(1, (int) ads(host).get(1));
	}

	/** The interstitials and the banners on the screen in view. */
	private static List<Integer> ads(Host host) {
		// Arrays.asList gives a fixed-size list whose slots can still be set, which is all count
		// needs: index 0 counts interstitials, index 1 banners.
		List<Integer> found = Arrays.asList(0, 0);
		count(host.activity().getWindow().getDecorView(), found);
		return found;
	}

	/**
	 * Walks the view tree depth first from the decor view; a view that is both an ad and a group
	 * is counted and still searched.
	 */
	private static void count(View view, List<Integer> found) {
		if (view instanceof AdInterstitial || view instanceof AdBanner) {
			int kind = view instanceof AdInterstitial ? 0 : 1;
			found.set(kind, found.get(kind) + 1);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Taps the tile with this title, scrolling the board to it first. */
	private static void tapTile(Host host, String title) {
		GridView grid = (GridView) host.activity().findViewById(R.id.gridView1);
		// Scrolls forward until the title shows or the grid can't move, then backward the same
		// way, so the tile is found from any starting position.
		for (int direction : new int[] {1, -1}) {
			while (!Host.texts(grid).contains(title) && host.scroll(direction)) {
				// Each drag moves the board on by what it shows.
			}
		}
		// Only the grid's current children are searched; if the title is still absent after both
		// passes, the test fails with an AssertionError.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (Host.texts(grid.getChildAt(i)).contains(title)) {
				host.tap(grid.getChildAt(i));
				return;
			}
		}
		throw new AssertionError("no tile " + title);
	}

	/** Taps the tile, checks the screen it opens and goes back; the screen's intent. */
	private static Intent open(Host host, String title, Class<? extends Activity> screen) {
		tapTile(host, title);
		Activity activity = host.activity();
		// Class equality is exact, so a subclass of the expected screen fails.
		assertEquals(screen, activity.getClass());
		host.back();
		assertTrue(host.activity() instanceof TileBoardActivity);
		return activity.getIntent();
	}

	/** The action and data of the last intent to another app. */
	private static String outside(Host host) {
		// With no intent sent yet, the index is -1 and get throws.
		Intent intent = host.outsideIntents.get(host.outsideIntents.size() - 1);
		return intent.getAction() + " " + intent.getData();
	}

	private static boolean drawn(View view) {
		// A view that is not an ImageView fails with a ClassCastException.
		return ((ImageView) view).getDrawable() != null;
	}

	private static HomeTilesData tile(String title) {
		// The first stored record with an equal title wins; a missing one fails the test.
		for (HomeTilesData tile : HomeTilesData.listAll(HomeTilesData.class)) {
			if (title.equals(tile.getTile_title())) {
				return tile;
			}
		}
		throw new AssertionError("no tile " + title);
	}

	private static void edit(String file, String from, String to) throws IOException {
		File content = new File(PublicationServer.content(), file);
		// The whole file is read as UTF-8 and every occurrence of from is replaced; if from is
		// absent, the file is written back unchanged.
		String text = new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8);
		Files.write(content.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}
}
