package com.zalnenor.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalnenor.app.activities.MapActivity;
import com.zalnenor.app.activities.MoreActivity;
import com.zalnenor.app.activities.RadioActivity;
import com.zalnenor.app.activities.RssListActivity;
import com.zalnenor.app.activities.SubmitNewsActivity;
import com.zalnenor.app.activities.TileBoardActivity;
import com.zalnenor.app.activities.WebActivity;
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
import java.util.List;
import java.util.Map;

import standin.PublicationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
		host.tap("Don't Allow");
		TileBoardActivity board = (TileBoardActivity) host.activity();
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("News", "Campus Radio", "Videos")));
		assertTrue(drawn(cell(host, "News").findViewById(R.id.grid_cell_image)));
		assertTrue(drawn(board.getLogoImg()));
		assertEquals(View.VISIBLE, board.getMoreBtn().getVisibility());
		HomeTilesData photos = tile("Photos");
		assertEquals("http://localhost/files/1/media/concert.png", photos.getRssImageUrl());
		assertTrue(new File(photos.getTileIconPath()).isFile());
	}

	@Test
	public void anInactivePublicationIsNotSupported() throws IOException {
		Host host = new Host();
		edit("1/publication.properties", "status=active", "status=inactive");
		host.firstStart();
		assertTrue(host.texts().contains("This app is not currently being supported. Please check back later."));
	}

	private static View cell(Host host, String title) {
		View view = host.find(title);
		while (!(view.getParent() instanceof GridView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static boolean drawn(View view) {
		return ((ImageView) view).getDrawable() != null;
	}

	private static HomeTilesData tile(String title) {
		for (HomeTilesData tile : HomeTilesData.listAll(HomeTilesData.class)) {
			if (title.equals(tile.getTile_title())) {
				return tile;
			}
		}
		throw new AssertionError("no tile " + title);
	}

	private static void edit(String file, String from, String to) throws IOException {
		File content = new File(PublicationServer.content(), file);
		String text = new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8);
		Files.write(content.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}
}
