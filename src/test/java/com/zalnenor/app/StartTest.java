package com.zalnenor.app;

import com.zalnenor.app.activities.SplashScreenActivity;
import com.zalnenor.app.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsThePushDescriptionWithNext() {
		Host host = new Host();
		host.start();
		assertTrue(host.activity() instanceof SplashScreenActivity);
		// The splash's own screen, under any dialog about the server.
		assertTrue(Host.texts(host.activity().getWindow().getDecorView()).contains("Next"));
	}
}
