package com.zalnenor.app.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.PublicationServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric for a person: App, then the launcher activity. After each step it
 * prints the texts of the screen in view (a field's error beside it), the toasts and notifications
 * shown in the step, and saves a screenshot under target/screens/. Commands, one a line, from
 * standard input: "tap TEXT", "hold TEXT", "type FIELD = TEXT", "scroll", "scroll up", "back",
 * "quit", and the device's controls: "offline", "online", "restart", "away", "location LAT LON",
 * "scan TEXT", "photo FILE", "push ALERT" and "push ALERT | TITLE" (see COMMANDS). With no input it
 * shows the first screen and ends. Run it as the README says, so that it gets the terminal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private static final String COMMANDS = "commands: tap TEXT | hold TEXT (a long press) | type FIELD = TEXT | scroll | scroll up | back | quit\n"
			+ "  device: offline | online | restart (close and start again) | away (leave the app a while and come back)\n"
			+ "  | location LAT LON (a GPS fix) | scan TEXT (what the QR scanner reads) | photo FILE (the camera's or gallery's answer)\n"
			+ "  | push ALERT | push ALERT | TITLE (a plain push, or a rich one with an inbox message of that title)";

	private int toasts;
	private final List<Notification> notifications = new ArrayList<>();

	@Test
	public void run() throws Exception {
		Host host = new Host();
		System.out.println("The stand-in server's content, which may be edited while the app runs: " + PublicationServer.content().getAbsolutePath());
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
			String argument = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
			try {
				if (line.equals("quit")) {
					break;
				} else if (line.equals("back")) {
					host.back();
				} else if (line.equals("scroll") || line.equals("scroll up")) {
					if (!host.scroll(line.equals("scroll") ? 1 : -1)) {
						System.out.println("nothing to scroll further");
					}
				} else if (line.equals("offline") || line.equals("online")) {
					host.online(line.equals("online"));
					host.settle();
				} else if (line.equals("restart")) {
					host.restart();
				} else if (line.equals("away")) {
					host.leaveAndReturn(Duration.ofMinutes(1));
				} else if (line.startsWith("location ")) {
					String[] fix = argument.split("\\s+");
					host.location(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
				} else if (line.startsWith("scan ")) {
					host.scan(argument);
					System.out.println("the scanner reads: " + argument);
					continue;
				} else if (line.startsWith("photo ")) {
					host.photo(new File(argument));
				} else if (line.startsWith("push ")) {
					String[] push = argument.split("\\|", 2);
					host.push(push[0].trim(), push.length > 1 ? push[1].trim() : null);
				} else if (line.startsWith("tap ")) {
					host.tap(argument);
				} else if (line.startsWith("hold ")) {
					host.hold(argument);
				} else if (line.startsWith("type ") && line.contains("=")) {
					String[] parts = argument.split("=", 2);
					host.type(parts[0].trim(), parts[1].trim());
				} else {
					System.out.println(COMMANDS);
					continue;
				}
			} catch (AssertionError | IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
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

	private void show(Host host, int step) throws Exception {
		View screen = host.screen();
		System.out.println("== " + (host.activity() == null ? "(app closed)" : host.activity().getClass().getSimpleName())
				+ (screen == null || screen == host.windows().get(0) ? "" : host.dialog() != null && screen == host.dialog().getWindow().getDecorView() ? " + dialog" : " + popup") + " ==");
		for (String text : host.texts()) {
			System.out.println("  " + text);
		}
		List<Toast> shown = shadowOf(Host.app()).getShownToasts();
		for (Toast toast : shown.subList(toasts, shown.size())) {
			System.out.println("  [toast] " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
		toasts = shown.size();
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (!notifications.contains(notification)) {
				notifications.add(notification);
				System.out.println("  [notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
						+ (notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) == null ? ""
								: " " + Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))));
			}
		}
		File shot = host.screenshot(new File("target/screens/step-" + step + ".png"));
		if (shot != null) {
			System.out.println("  (screenshot " + shot.getPath() + ")");
		}
	}
}
