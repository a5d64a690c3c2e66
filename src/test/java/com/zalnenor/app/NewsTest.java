/*
 * Drives the news screens end to end through Host, which starts the app, taps views by their text,
 * switches the network on and off and waits for background work, against feeds that
 * PublicationServer serves from its content folder. Every test builds its own Host, and several of
 * them reach the list through news(), which finishes a first start, declines the location question
 * and waits until the top story is listed. List assertions go through titles(), which reads the
 * RssItem adapter behind article_lv rather than the rendered rows. Some tests rewrite the top
 * feed's XML before the first start so that the app parses the altered file. The sharing test
 * reads the intents the app sent outside through Host.outsideIntents, using share() and last().
 */
package com.zalnenor.app;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.zalnenor.app.activities.FullscreenPhotoActivity;
import com.zalnenor.app.activities.MoreActivity;
import com.zalnenor.app.activities.PhotoDetailsActivity;
import com.zalnenor.app.activities.RssDetailsActivity;
import com.zalnenor.app.activities.RssListActivity;
import com.zalnenor.app.activities.TileBoardActivity;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.host.Host;
import com.zalnenor.app.models.Media;
import com.zalnenor.app.models.RssItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PublicationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news jobs (jobs.md 13-16), from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Item titles the tests wait for and compare: the first three belong to the Top Stories
	 * section and HERONS to Sports, as the section switches below show.
	 */
	private static final String LIBRARY = "New library hours for the exam weeks";
	private static final String LAB = "Science Hall opens its new lab";
	private static final String ELECTIONS = "Student Union elections this week";
	private static final String HERONS = "Herons win the home opener";

	@Test
	public void newsTileListsItsSectionsWithCacheReloadPanelAndSearch() {
		// Starting offline means nothing is cached yet, so the list opens on its Reload panel with
		// no items.
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		host.online(false);
		host.tap("News");
		assertTrue(host.activity() instanceof RssListActivity);
		assertTrue(host.texts().containsAll(Arrays.asList("Top Stories", "Reload")));
		assertFalse(host.texts().contains(LIBRARY));
		host.online(true);
		// Reload, now online, fetches the section, and once items arrive the Reload panel is gone.
		host.tap("Reload");
		host.waitUntil(() -> host.texts().contains(LIBRARY));
		assertTrue(host.texts().containsAll(Arrays.asList(LAB, ELECTIONS, "Jane Doe", "Mon, September 14, 8:30 AM")));
		assertFalse(host.texts().contains("Reload"));

		// Search by title, author and description; an emptied search lists all, and taps index into all.
		host.tap("Search");
		// The first argument finds the field by its current text (the Search hint at first), so
		// each later call replaces the previous query with a new one.
		host.type("Search", "elections");
		assertEquals(Arrays.asList(ELECTIONS), titles(host));
		// The query matches an author and then a word of the description, so filtering looks
		// beyond the title.
		host.type("elections", "omar");
		assertEquals(Arrays.asList(LAB), titles(host));
		host.type("omar", "midnight");
		assertEquals(Arrays.asList(LIBRARY), titles(host));
		host.type("midnight", "");
		// Emptying the query brings back all three items in feed order; tapping ELECTIONS must
		// then open that article, so tap positions index into the full list and not into an
		// earlier filtered one.
		assertEquals(Arrays.asList(LIBRARY, LAB, ELECTIONS), titles(host));
		host.tap(ELECTIONS);
		assertTrue(host.activity() instanceof RssDetailsActivity);
		assertTrue(host.texts().contains(ELECTIONS));
		host.back();

		host.tap("Menu");
		// The menu lists exactly the section names stored for the News tile, which StartupTest
		// shows as tile 101 with these two sections.
		assertEquals(Arrays.asList("Top Stories", "Sports"), host.texts());
		host.tap("Sports");
		host.waitUntil(() -> host.texts().contains(HERONS));
		// The section name becomes the first text on screen, and the Top Stories items are
		// replaced rather than added to.
		assertEquals("Sports", host.texts().get(0));
		assertFalse(host.texts().contains(LIBRARY));
		// A rotation keeps the section, and caches its items under it.
		host.recreate();
		assertEquals(Arrays.asList(HERONS, "Rowing team starts training"), titles(host));

		// Offline the cached items show.
		host.online(false);
		// Offline again, going back to the board and reopening News can only list items from the
		// cache filled by the earlier reload.
		host.back();
		assertTrue(host.activity() instanceof TileBoardActivity);
		host.tap("News");
		assertEquals(Arrays.asList(LIBRARY, LAB, ELECTIONS), titles(host));
	}

	@Test
	public void theReloadPanelOfAnotherSectionLoadsThatSection() {
		// Switching to Sports while offline shows that section's Reload panel; the Reload below
		// must fetch Sports, not the default Top Stories.
		Host host = news();
		host.online(false);
		host.tap("Menu");
		host.tap("Sports");
		assertTrue(host.texts().contains("Reload"));
		host.online(true);
		host.tap("Reload");
		host.waitUntil(() -> !host.texts().contains("Reload"));
		// Waiting for the panel to vanish does not ensure the adapter is filled, so settle lets
		// the remaining work finish before the titles are read.
		host.settle();
		assertEquals(Arrays.asList(HERONS, "Rowing team starts training"), titles(host));
		host.tap(HERONS);
		assertTrue(host.texts().contains(HERONS));
	}

	@Test
	public void anItemOpensItsArticleItsPhotosAndAFullScreenPhoto() {
		Host host = news();
		// Counts the Picasso dispatcher threads before any article opens, so the end of the test
		// can wait for the article and gallery screens to release the loaders they created.
		long picassos = picassos();
		host.tap(LIBRARY);
		assertTrue(host.activity() instanceof RssDetailsActivity);
		assertTrue(host.texts().containsAll(Arrays.asList(LIBRARY, "Jane Doe", "14/09/26 8:30 AM", "2")));
		WebView body = host.activity().findViewById(R.id.text_wv);
		// The article body goes into the WebView as data with a base URL; the shadow keeps the
		// last such load, so this checks that the description's HTML reached the view.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("open until <b>midnight</b>"));

		host.tap("Photos");
		assertTrue(host.activity() instanceof PhotoDetailsActivity);
		assertTrue(host.texts().containsAll(Arrays.asList("Photo 1 of 2", "Students on the quad in front of the library.", "Credit: Sam Lee")));
		host.tap("Next");
		assertTrue(host.texts().containsAll(Arrays.asList("Photo 2 of 2", "The second-floor reading room.")));
		host.tap("Previous");
		assertTrue(host.texts().contains("Photo 1 of 2"));
		host.tap("Photo");
		assertTrue(host.activity() instanceof FullscreenPhotoActivity);
		// The full-screen screen gets the first photo's image address in the IMAGE_URI_ARG extra
		// of its intent.
		assertEquals("http://localhost/files/1/media/quad.png", host.activity().getIntent().getStringExtra("IMAGE_URI_ARG"));
		// The article pages' own image loaders end with them.
		host.back();
		host.back();
		host.back();
		host.waitUntil(() -> picassos() == picassos);
	}

	@Test
	public void eachGalleryPageCaptionsItsOwnPhoto() throws IOException {
		Host host = new Host();
		// A photo with no image, between the two, gets no page.
		File feed = new File(PublicationServer.content(), "1/files/feeds/top.xml");
		Files.write(feed.toPath(), new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8).replaceFirst("</media:content>",
				"</media:content><media:content type=\"image/png\"><media:description>No image.</media:description></media:content>").getBytes(StandardCharsets.UTF_8));
		// The feed is edited before the first start, so the first fetch of the section reads the
		// changed file.
		news(host).tap(LIBRARY);
		host.tap("Photos");
		host.tap("Next");
		assertTrue(host.texts().containsAll(Arrays.asList("Photo 2 of 2", "The second-floor reading room.")));
	}

	/** The Picasso image loaders alive, each with its dispatcher thread. */
	private static long picassos() {
		// Counts live threads across the whole JVM whose name is exactly Picasso-Dispatcher.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
	}

	@Test
	public void anImageOutsideTheItemsGoesToNoItem() throws Exception {
		Host host = new Host();
		File feed = new File(PublicationServer.content(), "1/files/feeds/top.xml");
		// The first item is wrapped by the same image element before its opening tag and after its
		// closing tag, so both copies lie outside any item.
		String image = "<media:content url=\"http://localhost/files/1/media/lab.png\" type=\"image/png\"/>";
		String text = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
		Files.write(feed.toPath(), text.replaceFirst("<item>", image + "<item>").replaceFirst("</item>", "</item>" + image)
				.getBytes(StandardCharsets.UTF_8));
		host.firstStart();
		host.tap("Don't Allow");
		host.tap("News");
		host.waitUntil(() -> host.texts().contains(LIBRARY));
		host.tap(LIBRARY);
		host.tap("Photos");
		// The gallery still shows two photos, so media outside an item is attached to no item.
		assertTrue(host.texts().contains("Photo 1 of 2"));
	}

	@Test
	public void savedArticlesKeepTheirImagesAndAreUnsavedOrDeletedFromTheSavedList() {
		// The ad counts live in a static helper: drop one that an earlier test left, as a new process would.
		AdHelper.getInstance().release(Host.app());
		Host host = news();
		host.tap(LIBRARY);
		// Taken before saving, so the assertion after the save checks the same button's new
		// drawable.
		ImageButton favorite = host.activity().findViewById(R.id.favorite_bt);
		host.tap("Menu");
		host.tap("Save");
		assertTrue(host.texts().contains("Do you want to save this article?"));
		host.tap("Yes");
		assertTrue(host.texts().contains("You can review saved articles by selecting the More menu."));
		host.tap("Dismiss");
		// Once saved, the favourite button shows the important-selector drawable.
		assertEquals(R.drawable.ic_action_important_selector, shadowOf(favorite.getDrawable()).getCreatedFromResId());
		List<RssItem> saved = DAO.getSavedRssItems();
		assertEquals(1, saved.size());
		// Saving copies each of the article's two images into the RssEncloser folder under the
		// app's files, and each media's full image path must be a file directly in that folder.
		File folder = new File(Host.app().getFilesDir(), "RssEncloser");
		assertEquals(2, saved.get(0).getMediaList().size());
		for (Media media : saved.get(0).getMediaList()) {
			File image = new File(media.getFullImagePath());
			assertEquals(folder, image.getParentFile());
			assertTrue(image.isFile());
		}
		host.back();
		host.tap(LAB);
		host.tap("Menu");
		host.tap("Save");
		host.tap("Yes");
		// A second save adds a second row rather than replacing the first.
		assertEquals(2, DAO.getSavedRssItems().size());

		host.back();
		host.back();
		host.tap("More");
		host.tap("Saved Articles");
		// The Saved Articles list shows the saved items in the order they were saved.
		assertEquals(Arrays.asList(LIBRARY, LAB), titles(host));
		// Unsaving a saved article leaves it, back to the list without it.
		host.tap(LAB);
		host.tap("Menu");
		host.tap("Save");
		// Pressing Save on an already saved article unsaves it and closes the details screen, back
		// to MoreActivity, whose list no longer has LAB.
		assertTrue(host.activity() instanceof MoreActivity);
		assertEquals(Arrays.asList(LIBRARY), titles(host));

		// Bulk delete: a long press checks the row; the action mode's Delete deletes it and its files.
		host.hold(LIBRARY);
		// A long press starts the action mode with one checked row, whose title reports the count.
		assertTrue(host.texts().contains("1 item selected"));
		host.tap("Delete");
		// Delete clears the list, the saved rows in DAO and every image file in the folder;
		// folder.list() is non-null here only if the folder itself still exists.
		assertEquals(new ArrayList<String>(), titles(host));
		assertTrue(DAO.getSavedRssItems().isEmpty());
		assertEquals(0, folder.list().length);
	}

	@Test
	public void aSavedVideoOutlivesTheNextRefreshOfItsList() {
		Host host = new Host();
		host.firstStart();
		host.tap("Don't Allow");
		host.tap("Videos");
		host.waitUntil(() -> host.texts().contains("Welcome week"));
		host.tap("Welcome week");
		host.tap("Menu");
		host.tap("Save");
		host.tap("Yes");
		host.tap("Dismiss");
		host.back();
		host.back();
		host.tap("Videos");
		host.waitUntil(() -> host.texts().contains("Welcome week"));
		host.settle();
		assertEquals(1, DAO.getSavedRssItems().size());
	}

	@Test
	public void anArticleAndItsGalleryAreSharedFourWays() {
		Host host = news();
		host.tap(LIBRARY);
		// The text Twitter and SMS share: the share sentence with the article link, then the app
		// link.
		String message = "I'm sharing this article from The Campus Herald. http://localhost/files/1/pages/events.html#library."
				+ " Get the app here: http://localhost/files/1/pages/about.html";
		share(host, "Twitter");
		// Twitter gets a share URL carrying the whole message, encoded with Uri.encode.
		assertEquals("http://twitter.com/share?text=" + android.net.Uri.encode(message), last(host).getDataString());
		share(host, "SMS");
		assertEquals("sms:", last(host).getDataString());
		assertEquals(message, last(host).getStringExtra("sms_body"));
		share(host, "Email");
		assertEquals(Intent.ACTION_SEND, last(host).getAction());
		// Email builds its own subject and puts the app link first, then a blank line and the
		// article link, unlike the SMS text.
		assertEquals(" I'm sharing this article from The Campus Herald", last(host).getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Get it here: http://localhost/files/1/pages/about.html\n\nhttp://localhost/files/1/pages/events.html#library",
				last(host).getStringExtra(Intent.EXTRA_TEXT));
		share(host, "Facebook");
		// The real Facebook SDK signs in first: its login screen with the sign-in web dialog.
		assertTrue(host.activity() instanceof LoginActivity);
		assertTrue(host.dialog() instanceof WebDialog);
		host.back();
		assertTrue(host.activity() instanceof RssDetailsActivity);

		host.tap("Photos");
		// Measured before sharing from the gallery, so exactly one new outgoing intent can be
		// asserted.
		int before = host.outsideIntents.size();
		share(host, "Email");
		assertEquals(before + 1, host.outsideIntents.size());
		assertTrue(last(host).getStringExtra(Intent.EXTRA_TEXT).endsWith("events.html#library"));
		// The sign-in's answer reaches the gallery's session through its FacebookShare calls.
		share(host, "Facebook");
		// Facebook sharing from the gallery opens the active session, which stays OPENING until
		// the login screen answers.
		assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
		host.back();
		// Backing out of the login screen delivers a failed login, closing the session.
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
		// The article under the gallery, which shares its FacebookShare, signs in after it too.
		host.back();
		// Back in the article, Facebook sharing signs in again, and its failure must end with the
		// article on top and the session closed.
		share(host, "Facebook");
		host.back();
		assertTrue(host.activity() instanceof RssDetailsActivity);
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
	}

	/**
	 * Opens the share menu, checks that all four ways are offered and taps the chosen one.
	 */
	private static void share(Host host, String way) {
		host.tap("Menu");
		host.tap("Share");
		assertTrue(host.texts().containsAll(Arrays.asList("Facebook", "Twitter", "SMS", "Email")));
		host.tap(way);
	}

	private static Intent last(Host host) {
		// The most recent intent the app sent outside; with none sent, index -1 throws.
		return host.outsideIntents.get(host.outsideIntents.size() - 1);
	}

	/** The news list after a first start, the location question answered. */
	private static Host news() {
		return news(new Host());
	}

	private static Host news(Host host) {
		host.firstStart();
		host.tap("Don't Allow");
		host.tap("News");
		host.waitUntil(() -> host.texts().contains(LIBRARY));
		return host;
	}

	/** The titles of the rows in the list in view. */
	private static List<String> titles(Host host) {
		// Reads the adapter instead of the views, so rows out of view are counted too; each item
		// must be an RssItem or the cast fails.
		ListView list = host.activity().findViewById(R.id.article_lv);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((RssItem) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
