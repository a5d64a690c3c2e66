/*
 * Checks start-up from the splash screen: the push-topic question, loading and storing the
 * publication's data, the offline and error dialogs, what later starts refetch, the device type
 * sent and the return from background. PublicationServer records each request, and requests(name)
 * lists those whose path matches a name, so downloads() counts the launch, background and
 * directory fetches. edit() changes a served file so a later start sees new server data, and
 * stale() plants files as earlier data would have. restart() quits, clears the request log and
 * starts again, so each count covers one start only.
 */
package com.zalnenor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import com.urbanairship.UAirship;
import com.zalnenor.app.activities.MoreActivity;
import com.zalnenor.app.activities.SplashScreenActivity;
import com.zalnenor.app.activities.TileBoardActivity;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.host.Host;
import com.zalnenor.app.models.Building;
import com.zalnenor.app.models.Department;
import com.zalnenor.app.models.HomeTilesData;
import com.zalnenor.app.models.SectionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.PublicationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.PublicationServer.requests;

/** The start-up jobs (jobs.md 1-5), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Paths the server is asked for; downloads() counts requests for each of the three.
	 */
	private static final String LAUNCH = "webservice_launch3.php";
	private static final String BACKGROUND = "webservice_background_images3.php";
	private static final String DIRECTORY = "directoryDB";

	@Test
	public void firstStartAsksForPushTopicsLoadsThePublicationAndOpensTheTileBoard() {
		Host host = new Host();
		// start() launches without answering anything, so the test walks through the push-topic
		// screens itself.
		host.start();
		host.tap("Next");
		host.waitUntil(() -> host.texts().contains("Safety Alerts"));
		assertTrue(host.texts().containsAll(Arrays.asList("Sports", "Campus Events", "Safety Alerts")));
		// Once the categories have loaded, the Done bar turns app blue; offline it stays dark
		// grey.
		assertEquals(Host.app().getColor(R.color.app_blue_dark), doneBarColour(host));
		host.tap("Done");
		host.waitUntil(() -> host.activity() instanceof TileBoardActivity);
		host.settle();

		// The push tags are the lower-case ids of the three categories shown.
		assertEquals(new HashSet<>(Arrays.asList("sports", "events", "alerts")), UAirship.shared().getPushManager().getTags());
		assertFalse(requests("webservice_app_version.php").isEmpty());
		// A first start fetches launch, background and directory data once each.
		assertEquals(Arrays.asList(1, 1, 1), downloads());
		assertTrue(board(host).containsAll(Arrays.asList("News", "Campus Radio", "More", "Videos", "Herald TV", "Campus Pizza")));
		List<String> tiles = new ArrayList<>();
		for (HomeTilesData tile : HomeTilesData.listAll(HomeTilesData.class)) {
			tiles.add(tile.getTile_title());
		}
		// The database keeps 16 tiles, more than the board assertion above lists.
		assertEquals(16, tiles.size());
		assertTrue(tiles.containsAll(Arrays.asList("Campus Map", "Email the Editor", "Student Guide", "Photos")));
		List<String> sections = new ArrayList<>();
		for (SectionData section : SectionData.listAll(SectionData.class)) {
			sections.add(section.getTileId() + " " + section.getTitle());
		}
		// Sections are keyed by tile id: the News tile 101 has two and tile 116 one.
		assertEquals(Arrays.asList("101 Top Stories", "101 Sports", "116 Photos"), sections);
		List<String> buildings = new ArrayList<>();
		for (Building building : DAO.getAllBuildingsWithDepartments()) {
			List<String> departments = new ArrayList<>();
			for (Department department : building.getDepartmentList()) {
				departments.add(department.getName());
			}
			// Departments are sorted, so the check does not depend on the order DAO returns them.
			departments.sort(null);
			// The boolean shows each building's image was saved as a file.
			buildings.add(building.getName() + " " + departments + " " + new File(building.getImageFilePath()).isFile());
		}
		assertEquals(Arrays.asList("Hawthorne Library [Admissions, IT Help Desk] true", "Science Hall [IT Help Desk, Physics] true",
				"Student Union [Admissions, Student Services] true"), buildings);
		// The data-parsed flag is what lets a later offline start go on to the board.
		assertTrue(SharedPreferencesHelper.getDataParsedPref(Host.app()).getBoolean(SharedPreferencesHelper.DATA_PARSED_PREF_DATA_PARSED, false));
		assertEquals("The Campus Herald", SharedPreferencesHelper.getApplicationPreference(Host.app())
				.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, null));
	}

	@Test
	public void laterStartsFetchOnlyWhatChanged() throws Exception {
		Host host = new Host();
		host.firstStart();

		restart(host);
		// With nothing changed on the server, a restart fetches none of the three.
		assertEquals(Arrays.asList(0, 0, 0), downloads());

		// Only the tiles changed: launch and directory again, with the old icons cleared first.
		edit("1/tiles.json", "\"Campus Radio\"", "\"Herald Radio\"");
		File staleIcon = stale("TileIcon/99");
		File staleLogo = stale("LogoImage/old.png");
		restart(host);
		// New tiles refetch launch and directory but not background data; old tile icons are
		// removed while the stale logo stays.
		assertEquals(Arrays.asList(1, 0, 1), downloads());
		assertTrue(board(host).contains("Herald Radio"));
		assertFalse(staleIcon.exists());
		assertTrue(staleLogo.exists());

		// A new app version fetches all, whatever the server's versions.
		PackageInfo info = shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName());
		info.versionName = info.versionName + ".1";
		restart(host);
		assertEquals(Arrays.asList(1, 1, 1), downloads());
		assertFalse(staleLogo.exists());
	}

	@Test
	public void offlineFirstStartOffersTryAgainAndClose() {
		String offline = "Your device seems to be offline. Please check it and try again.";
		Host host = new Host();
		host.online(false);
		host.start();
		assertTrue(host.texts().contains(offline));
		// Close ends the app, leaving no activity.
		host.tap("Close");
		assertNull(host.activity());

		host.start();
		Dialog first = host.dialog();
		host.tap("Try again");
		// Try again offline replaces the dialog with a new one and sends no webservice request;
		// once online it fetches the launch data.
		assertNotSame(first, host.dialog());
		assertTrue(host.texts().contains(offline));
		assertTrue(requests("webservice_").isEmpty());
		host.online(true);
		host.tap("Try again");
		host.waitUntil(() -> requests(LAUNCH).size() == 1);
	}

	@Test
	public void pushCategoriesFetchedOfflineFailAndDoneStaysDisabled() {
		Host host = new Host();
		host.start();
		host.online(false);
		// Going offline before Next makes the category request fail: no categories show, Done
		// stays dark grey and does not leave the splash, and no tags are sent.
		host.tap("Next");
		host.tap("Done");
		assertTrue(host.activity() instanceof SplashScreenActivity);
		assertFalse(host.texts().contains("Sports"));
		assertEquals(Host.app().getColor(R.color.dark_grey), doneBarColour(host));
		assertTrue(requests("push_tags").isEmpty());
	}

	@Test
	public void theAppClosedBeforeThePushCategoriesArriveLetsThemGo() {
		Host host = new Host();
		host.start();
		// Next, and Back before the list arrives: the app closes, and the list finds no screen.
		host.activity().findViewById(R.id.button_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		host.back();
		// The response still arrives, but with the app closed no activity comes back.
		host.waitUntil(() -> !requests("push_tags").isEmpty());
		host.settle();
		assertNull(host.activity());
	}

	private static int doneBarColour(Host host) {
		// The bar's background is a state list; its current state is a GradientDrawable whose
		// colour the tests compare.
		Drawable bar = host.activity().findViewById(R.id.button_layout).getBackground().getCurrent();
		return ((GradientDrawable) bar).getColor().getDefaultColor();
	}

	@Test
	public void offlineStartAfterAnEarlierParseContinuesToTheTileBoard() {
		Host host = new Host();
		host.firstStart();
		host.quit();
		PublicationServer.clearRequests();

		host.online(false);
		host.start();
		// After an earlier parse, an offline start asks to continue and opens the board from
		// stored data without any request.
		assertTrue(host.texts().contains("Your device seems to be offline. Do you want to continue?"));
		host.tap("Continue");
		host.waitUntil(() -> host.activity() instanceof TileBoardActivity);
		assertTrue(board(host).contains("Campus Radio"));
		assertTrue(requests("webservice_").isEmpty());
		assertEquals(Arrays.asList(0, 0, 0), downloads());
	}

	@Test
	public void aFailingDownloadShowsTheClosingErrorDialog() {
		Host host = new Host();
		PublicationServer.fail(LAUNCH);
		host.start();
		host.waitUntil(() -> host.texts().contains("Error"));
		assertTrue(host.texts().contains("The Internet connection appears to be offline. Please launch the app again when your network connection is restored."));
		host.settle();
		// After settle exactly one dialog is showing, so the failure raises a single error dialog,
		// and its OK closes the app.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		host.tap("OK");
		assertNull(host.activity());
	}

	@Test
	@Config(qualifiers = "420dpi")
	public void aDensityBetweenTheBucketsSendsTheNextOnesDeviceType() {
		Host host = new Host();
		host.start();
		host.waitUntil(() -> !requests(LAUNCH).isEmpty());
		assertEquals("Android_XXLarge", requests(LAUNCH).get(0).get("device_type"));
	}

	@Test
	public void returnFromBackgroundWithNewServerDataRestartsTheSplashAlone() throws Exception {
		Host host = new Host();
		host.firstStart();
		Activity oldBoard = host.activity();
		host.tap("Don't Allow");
		host.tap("News");
		host.back();
		host.tap("More");
		assertTrue(host.activity() instanceof MoreActivity);

		// Changing the publication name on the server makes the return from background fetch
		// background and directory data again, but not launch data.
		edit("1/publication.properties", "background.name=The Campus Herald", "background.name=The Herald");
		PublicationServer.clearRequests();
		host.leaveAndReturn(Duration.ofSeconds(5));
		// A new board must appear, and the old one, under MoreActivity, ends up destroyed.
		host.waitUntil(() -> host.activity() instanceof TileBoardActivity && host.activity() != oldBoard);

		assertFalse(requests("webservice_app_version.php").isEmpty());
		assertEquals(Arrays.asList(0, 1, 1), downloads());
		assertEquals("The Herald", SharedPreferencesHelper.getApplicationPreference(Host.app())
				.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, null));
		assertTrue(oldBoard.isDestroyed());
	}

	private static void restart(Host host) {
		host.quit();
		// Clearing before the start makes downloads() count this start's requests only.
		PublicationServer.clearRequests();
		host.start();
		host.waitUntil(() -> host.activity() instanceof TileBoardActivity);
		host.settle();
	}

	/** How often the launch data, the background data and the directory were fetched. */
	private static List<Integer> downloads() {
		return Arrays.asList(requests(LAUNCH).size(), requests(BACKGROUND).size(), requests(DIRECTORY).size());
	}

	/** The texts of the tile board, under any dialog. */
	private static List<String> board(Host host) {
		// Reads the activity's own decor view, so a dialog on top does not hide the board's texts.
		return Host.texts(host.activity().getWindow().getDecorView());
	}

	private static void edit(String file, String from, String to) throws IOException {
		File content = new File(PublicationServer.content(), file);
		String text = new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8);
		// Replaces every occurrence of from, not only the first.
		Files.write(content.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** A file left in the app's files by earlier data. */
	private static File stale(String name) throws IOException {
		File file = new File(Host.app().getFilesDir(), name);
		// Creates parent folders for nested names; a one-byte file is enough to check whether it
		// was deleted.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] {1});
		return file;
	}
}
