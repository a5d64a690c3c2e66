package com.zalnenor.app.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the app on Robolectric for a person: App, then the launcher activity. After each step it
 * prints the texts of the screen in view and saves a screenshot under target/screens/. Commands,
 * one a line, from standard input: "tap TEXT", "type FIELD = TEXT", "back", "quit". With no input
 * it shows the first screen and ends. Run it as the README says, so that it gets the terminal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.start();
		int step = 0;
		show(host, step);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			try {
				if (line.equals("quit")) {
					break;
				} else if (line.equals("back")) {
					host.back();
				} else if (line.startsWith("tap ")) {
					host.tap(line.substring(4).trim());
				} else if (line.startsWith("type ") && line.contains("=")) {
					String[] parts = line.substring(5).split("=", 2);
					host.type(parts[0].trim(), parts[1].trim());
				} else {
					System.out.println("commands: tap TEXT | type FIELD = TEXT | back | quit");
					continue;
				}
			} catch (AssertionError e) {
				System.out.println(e.getMessage());
				continue;
			}
			show(host, ++step);
			if (host.activity() == null) {
				break;
			}
		}
		host.quit();
	}

	private static void show(Host host, int step) throws Exception {
		System.out.println("== " + (host.activity() == null ? "(app closed)" : host.activity().getClass().getSimpleName())
				+ (host.dialog() == null ? "" : " + dialog") + " ==");
		for (String text : host.texts()) {
			System.out.println("  " + text);
		}
		File shot = host.screenshot(new File("target/screens/step-" + step + ".png"));
		if (shot != null) {
			System.out.println("  (screenshot " + shot.getPath() + ")");
		}
	}
}
