/*
 * Drives the app through Host from a first start to the More screen and its sub screens, then
 * checks visible texts, stored preferences and the intents the app sends outside. The more and
 * settings helpers build the common path into these screens. Host keeps the current activity and
 * the list of outside intents, which last reads. edit rewrites the served publication properties
 * and must run before the app starts and parses them. Test photos are files in the app's cache
 * directory with a chosen length.
 */
package com.zalnenor.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.LoginActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.urbanairship.UAirship;
import com.zalnenor.app.activities.MoreActivity;
import com.zalnenor.app.activities.SendLocationMap;
import com.zalnenor.app.activities.SplashScreenActivity;
import com.zalnenor.app.activities.SubmitNewsActivity;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.host.Host;
import com.zalnenor.app.host.HostApp;
import com.zalnenor.app.models.RssItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import standin.PublicationServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More screen's jobs (jobs.md 20-24), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * The toString of host.texts() on the root list; tests compare against it to prove that back
	 * returned them to the root.
	 */
	private static final String ROOT = "[More, Saved Articles, Submit News, QR Code, Info, Settings, Send Feedback]";

	@Test
	public void theRootListOpensEachScreenAndBackReturnsToIt() {
		Host host = more();
		assertEquals(ROOT, host.texts().toString());
		// Each pair is a row to tap and a text only its screen shows; a text in brackets stands
		// for an edit field, as the cast of find("[Subject]") to EditText shows.
		String[][] screens = {{"Saved Articles", "Search"}, {"Submit News", "[Subject]"}, {"Info", "About Us"},
				{"Settings", "Use my current location"}, {"Send Feedback", "Rate Us"}};
		for (String[] screen : screens) {
			host.tap(screen[0]);
			assertTrue(host.texts().contains(screen[1]));
			host.back();
			// The search icon of Saved Articles goes with its list.
			assertEquals(ROOT, host.texts().toString());
		}
	}

	@Test
	public void infoRowsOpenTheServersPagesAndShowTheVersion() throws IOException {
		Host host = new Host();
		// A URL holding an entity comes whole; a page the server does not name is no valid URL.
		edit("more.about_us=http://localhost/files/1/pages/about.html", "more.about_us=http://localhost/files/1/pages/about.html?a=1&b=2");
		edit("more.advertiser_info=", "#");
		more(host);
		// Waits for the parse flag, so the Info rows come from the edited file rather than from
		// what was stored before.
		host.waitUntil(() -> SharedPreferencesHelper.getMorePreferences(Host.app()).getBoolean(SharedPreferencesHelper.MORE_PREF_MORE_PARSED, false));
		host.tap("Info");
		// The last two entries are the Version row and the version text the app itself reports.
		assertEquals(Arrays.asList("Info", "About Us", "About Offers", "Advertising Info", "Terms and Conditions", "Privacy Policy", "Version",
				App.getAppVersion(Host.app())), host.texts());

		host.tap("About Us");
		assertEquals("http://localhost/files/1/pages/about.html?a=1&b=2", shadowOf(webView(host)).getLastLoadedUrl());
		host.back();
		host.tap("Terms and Conditions");
		assertEquals("http://localhost/files/1/pages/terms.html", shadowOf(webView(host)).getLastLoadedUrl());
		host.back();
		host.tap("Advertising Info");
		// Advertising Info was edited to "#", so it is refused with this toast and Info stays
		// open, which the Privacy Policy check proves.
		assertEquals("Not a valid URL", ShadowToast.getTextOfLatestToast());
		assertTrue(host.texts().contains("Privacy Policy"));
	}

	@Test
	public void theCurrentLocationSwitchStoresAFix() {
		Host host = settings();
		host.tap("Use my current location");
		// The fix is read back within 1e-4 and the used-location flag must be set, so the switch
		// both stores the fix and records that it is in use.
		host.location(42.5, -71.25);
		assertEquals(42.5, AppStaticFunctions.getLatitude(Host.app()), 1e-4);
		assertEquals(-71.25, AppStaticFunctions.getLongitude(Host.app()), 1e-4);
		assertTrue(SharedPreferencesHelper.getLocationPref(Host.app()).getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_LOC, false));
	}

	@Test
	public void aFixedLocationComesFromTheMapOrIsTyped() {
		Host host = settings();
		host.tap("Use a fixed location");
		// The text after "Pick on map" is the latitude field, which shows 0.0 before any fixed
		// location is set.
		assertEquals("[0.0]", host.texts().get(host.texts().indexOf("Pick on map") + 1));
		host.tap("Pick on map");
		assertTrue(host.activity() instanceof SendLocationMap);
		SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentById(R.id.send_map);
		// The camera is moved to 40.5, -74.25 and settled, so that point is taken as the location
		// when "Set location" is tapped.
		map.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.5, -74.25)));
		host.settle();
		host.tap("Set location");
		assertTrue(host.activity() instanceof MoreActivity);
		assertEquals(40.5, AppStaticFunctions.getLatitudeFixed(Host.app()), 1e-4);
		// The longitude field follows the latitude field, which now shows 40.5.
		assertEquals("[-74.25]", host.texts().get(host.texts().indexOf("[40.5]") + 1));

		((EditText) host.activity().findViewById(R.id.edt_latitude_edit)).setText("12.5");
		((EditText) host.activity().findViewById(R.id.edt_longitude_edit)).setText("-33.75");
		// The typed values are stored on leaving Settings with back; getLatitude then returns 12.5
		// too, so the fixed location is the one in use.
		host.back();
		assertEquals(ROOT, host.texts().toString());
		assertEquals(12.5, AppStaticFunctions.getLatitudeFixed(Host.app()), 1e-4);
		assertEquals(-33.75, AppStaticFunctions.getLongitudeFixed(Host.app()), 1e-4);
		assertEquals(12.5, AppStaticFunctions.getLatitude(Host.app()), 1e-4);

		host.tap("Settings");
		// Typing "-" into the latitude field leaves text that is no number; after back the stored
		// fixed latitude is still 12.5.
		host.type("12.5", "-");
		host.back();
		assertEquals(ROOT, host.texts().toString());
		assertEquals(12.5, AppStaticFunctions.getLatitudeFixed(Host.app()), 1e-4);
	}

	@Test
	public void pushCategoriesDoneSetsTheTags() {
		Host host = settings();
		host.tap("Push categories");
		host.waitUntil(() -> host.texts().contains("Safety Alerts"));
		// Goes from the "Campus Events" text to its row and taps that row's switch; Done then
		// stores the selection as push tags, read back from the push manager as only sports and
		// alerts.
		host.tap(((View) host.find("Campus Events").getParent()).findViewById(R.id.switch_view));
		host.tap("Done");
		assertEquals(new HashSet<>(Arrays.asList("sports", "alerts")), UAirship.shared().getPushManager().getTags());
		assertTrue(host.texts().contains("Use a fixed location"));
	}

	@Test
	public void resetDeletesSavedArticlesClearsThePreferencesAndStartsAgainAtTheSplash() {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		Activity board = host.activity();
		host.tap("More");
		host.tap("Settings");
		// Stored directly through Sugar, so reset has a saved article to delete.
		RssItem saved = new RssItem();
		saved.setSaved(true);
		saved.save();
		host.tap("Reset app");
		host.tap("Reset");
		assertTrue(host.activity() instanceof SplashScreenActivity);
		assertTrue(RssItem.listAll(RssItem.class).isEmpty());
		assertFalse(SharedPreferencesHelper.getMorePreferences(Host.app()).getBoolean(SharedPreferencesHelper.MORE_PREF_MORE_PARSED, false));
		// The screens under it went with the old task.
		assertTrue(board.isDestroyed());
		// The splash shows "Next" again because the cleared preferences make this a first start
		// once more.
		assertTrue(host.texts().contains("Next"));
	}

	@Test
	public void submitNewsFromTheTileChecksTheFormAttachesPhotosAndMails() throws Exception {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		host.tap("Submit News");
		assertTrue(host.activity() instanceof SubmitNewsActivity);

		// Without accepted terms a dialog refuses the submit; once accepted, an empty subject sets
		// a field error and no intent leaves the app.
		host.tap("Submit");
		assertTrue(host.texts().contains("To submit news, you must accept the Terms and Conditions"));
		host.tap("OK");
		host.tap("Accept");
		host.tap("Submit");
		assertEquals("Please enter a subject", ((EditText) host.find("[Subject]")).getError().toString());
		assertTrue(host.outsideIntents.isEmpty());

		// small.jpg, 2000 bytes, is accepted; big.jpg is 5 * 1024 * 1024 + 1 = 5242881 bytes,
		// 5242881 / 1048576 = 5.000001, shown as "5.00 Mb", and refused.
		pick(host, photo("small.jpg", 2000));
		pick(host, photo("big.jpg", 5 * 1024 * 1024 + 1));
		Uri taken = takePhoto(host, photo("camera.jpg", 3000));
		// Checked after the camera shot, so the 3000 byte shot adds no later toast and the latest
		// one is still the size refusal.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The selected photo is 5.00 Mb"));
		// A name with no dot is refused before its size matters.
		pick(host, photo("notes", 2500));
		assertEquals("File has no extension", ShadowToast.getTextOfLatestToast());
		host.type("Subject", "Fire drill");
		host.type("Your news", "At noon");
		host.tap("Submit");
		// The submit with both fields filled is the last outside intent, a multiple-send mail
		// carrying subject, text and the accepted photos.
		Intent mail = last(host);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] {"news@campus-herald.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Fire drill", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("At noon", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The photos refused for their size or for having no extension are not attached.
		assertEquals(Arrays.asList(Uri.fromFile(photo("small.jpg", 0)), taken), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// Removing the first photo moves the second up; the slot after it shows the camera again.
		host.tap(host.activity().findViewById(R.id.remove1));
		assertEquals(R.drawable.ic_camera, shadowOf(((ImageView) host.activity().findViewById(R.id.image2)).getDrawable()).getCreatedFromResId());

		host.tap("Clear");
		// After the two taps both fields show only their labels again, so the typed subject and
		// text are gone.
		host.tap("Clear");
		assertEquals(Arrays.asList("[Subject]", "[Your news]"), fields(host));
	}

	@Test
	public void feedbackSendsTheFormRatesAndSharesTheAppFourWays() throws Exception {
		Host host = more();
		host.tap("Send Feedback");
		host.tap("Send Us Feedback");
		host.type("Subject", "Great app");
		host.tap("Accept");
		host.tap("Submit");
		assertEquals("Great app", last(host).getStringExtra(Intent.EXTRA_SUBJECT));
		host.back();

		host.tap("Send Feedback");
		host.tap("Rate Us");
		// With activity checks off the market intent is recorded as sent; with checks on it does
		// not resolve, and the installed https browser makes the app fall back to the web store
		// URL.
		assertEquals("market://details?id=com.zalnenor.app", last(host).getDataString());
		// With no store app the web store opens.
		shadowOf(Host.app()).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("https");
		HostApp.install(Host.app(), "browser", web);
		host.tap("Rate Us");
		assertEquals("https://play.google.com/store/apps/details?id=com.zalnenor.app", last(host).getDataString());
		// Restores the default, so later taps record intents without needing an app that handles
		// them.
		shadowOf(Host.app()).checkActivities(false);

		// Label and expected data prefix pairs; for Email the prefix is null, and String.valueOf
		// turns both a null data string and the null prefix into "null", so the mail intent must
		// carry no data.
		String[] ways = {"Twitter", "http://twitter.com/share?text=", "SMS", "sms:", "Email", null};
		for (int i = 0; i < ways.length; i += 2) {
			host.tap("Share");
			host.tap(ways[i]);
			assertTrue(String.valueOf(last(host).getDataString()).startsWith(String.valueOf(ways[i + 1])));
		}
		// The loop ends with Email, so this is that mail's subject.
		assertEquals("I wanted to share this app!", last(host).getStringExtra(Intent.EXTRA_SUBJECT));
		// The real Facebook SDK signs in first, with FeedbackFragment's lifecycle calls in place.
		host.tap("Share");
		host.tap("Facebook");
		assertTrue(host.activity() instanceof LoginActivity);
	}

	/** A first start, the location consent answered, then More from the tile board. */
	private static Host more() {
		// Each call starts from a new Host, so tests share no app state through it.
		return more(new Host());
	}

	private static Host more(Host host) {
		host.firstStart();
		host.tap("Don't Allow");
		host.tap("More");
		assertTrue(host.activity() instanceof MoreActivity);
		// An interstitial ad, when this screen has one, is closed as a person closes it.
		if (host.texts().contains("Ad (tap to close)")) {
			host.tap("Ad (tap to close)");
		}
		return host;
	}

	private static Host settings() {
		Host host = more();
		host.tap("Settings");
		return host;
	}

	private static WebView webView(Host host) {
		return (WebView) host.activity().findViewById(R.id.web_view);
	}

	/** Picks a photo from the gallery into the first free slot. */
	private static void pick(Host host, File photo) throws IOException {
		host.tap(freeSlot(host));
		host.tap("Choose a photo");
		host.photo(photo);
	}

	/** Takes a photo into the first free slot; the camera's file, which the app keeps. */
	private static Uri takePhoto(Host host, File photo) throws IOException {
		host.tap(freeSlot(host));
		host.tap("Take a photo");
		Intent capture = last(host);
		host.photo(photo);
		// The camera intent's EXTRA_OUTPUT URI is queried; column 0 of its first row is the file
		// path, returned as a file URI to match the mail attachment, and try-with-resources closes
		// the cursor.
		try (Cursor output = Host.app().getContentResolver().query((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)) {
			output.moveToFirst();
			return Uri.fromFile(new File(output.getString(0)));
		}
	}

	/** The last slot shown, which is the free one. */
	private static View freeSlot(Host host) {
		// Scanned from image4 down, so the highest shown slot is returned; null when none is
		// shown.
		for (int id : new int[] {R.id.image4, R.id.image3, R.id.image2, R.id.image1}) {
			if (host.activity().findViewById(id).isShown()) {
				return host.activity().findViewById(id);
			}
		}
		return null;
	}

	private static File photo(String name, int size) throws IOException {
		File file = new File(Host.app().getCacheDir(), name);
		// setLength gives the file exactly that many bytes; a size of 0 or less leaves any
		// existing file as it is and only names it, as done for small.jpg when building the
		// expected attachments.
		if (size > 0) {
			try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
				out.setLength(size);
			}
		}
		return file;
	}

	private static Intent last(Host host) {
		// Throws when no intent has left the app yet.
		return host.outsideIntents.get(host.outsideIntents.size() - 1);
	}

	private static java.util.List<String> fields(Host host) {
		java.util.List<String> fields = new ArrayList<>();
		for (String text : host.texts()) {
			// Only bracketed texts, the edit fields, are kept, in screen order.
			if (text.startsWith("[")) {
				fields.add(text);
			}
		}
		return fields;
	}

	private static void edit(String from, String to) throws IOException {
		// Publication 1's properties are read as UTF-8, every occurrence of from is replaced, and
		// the file is written back; text with no match leaves it unchanged.
		File content = new File(PublicationServer.content(), "1/publication.properties");
		String text = new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8);
		Files.write(content.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}
}
