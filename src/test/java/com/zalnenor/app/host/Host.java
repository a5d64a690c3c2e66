package com.zalnenor.app.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnenor.app.activities.TileBoardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PublicationServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric as Android would: starts it from its launcher intent, follows each
 * activity and service that it starts or stops, lets time pass on the main looper while its
 * background work runs, and lets a person or a test act on the screen in view by its texts.
 * Intents for other apps are kept in {@link #outsideIntents}, as no other app is installed. The
 * publication's servers are the stand-in server of stubs/server (standin.PublicationServer).
 */
public class Host {

	/** An activity on the back stack, with the one that started it for a result. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Entry caller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	private static final long STEP_MS = 20;
	private static final long QUIET_MS = 600;
	private static final long LIMIT_MS = 30000;

	private final List<Entry> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	public final List<Intent> outsideIntents = new ArrayList<>();

	/** A host with the publication's servers: the stand-in server, on a fresh copy of its content. */
	public Host() {
		PublicationServer.start();
		PublicationServer.reset();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, as a tap on the app's icon does. */
	public Activity start() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open(launch, null, -1);
		settle();
		return activity();
	}

	public Activity activity() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		return controller == null ? null : (T) controller.get();
	}

	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The root view of what is in view: the showing dialog, else the top activity. */
	public View screen() {
		Dialog dialog = dialog();
		if (dialog != null) {
			return dialog.getWindow().getDecorView();
		}
		Activity activity = activity();
		return activity == null ? null : activity.getWindow().getDecorView();
	}

	/** Lets time pass until the app has been quiet for a while, its background tasks done. */
	public void settle() {
		waitUntil(null);
	}

	/** Lets time pass until the condition holds (or, with none, until the app is quiet). */
	public void waitUntil(Callable<Boolean> condition) {
		long quiet = 0;
		for (long waited = 0; waited < LIMIT_MS; waited += STEP_MS) {
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			boolean busy = !main.isIdle() | follow() | ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
			main.idleFor(Duration.ofMillis(STEP_MS));
			busy |= follow();
			try {
				if (condition != null && condition.call()) {
					return;
				}
				Thread.sleep(STEP_MS);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			quiet = busy ? 0 : quiet + STEP_MS;
			if (condition == null && quiet >= QUIET_MS) {
				return;
			}
		}
		if (condition != null) {
			throw new AssertionError("the app did not reach the expected state in time");
		}
	}

	/** Starts and stops what the app asked for; true when anything changed. */
	private boolean follow() {
		boolean changed = false;
		ShadowApplication shadowApp = shadowOf(app());
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			startService(intent);
			changed = true;
		}
		while ((intent = shadowApp.getNextStoppedService()) != null) {
			stopService(intent.getComponent().getClassName());
			changed = true;
		}
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				stopService(name);
				changed = true;
			}
		}
		while ((intent = shadowApp.getNextStartedActivity()) != null) {
			Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			ShadowActivity.IntentForResult forResult = caller == null ? null
					: shadowOf(caller.controller.get()).getNextStartedActivityForResult();
			int requestCode = forResult == null ? -1 : forResult.requestCode;
			if (isOwn(intent)) {
				open(intent, caller, requestCode);
			} else {
				outsideIntents.add(intent);
				System.out.println("[to another app] " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
			}
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (entry.controller.get().isFinishing()) {
				close(entry);
				changed = true;
			}
		}
		reportRunningServices();
		return changed;
	}

	private boolean isOwn(Intent intent) {
		if (intent.getComponent() == null) {
			return false;
		}
		try {
			return Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, Entry caller, int requestCode) {
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && !top.controller.get().isFinishing()) {
			top.controller.pause();
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			for (Entry old : new ArrayList<>(stack)) {
				old.controller.get().finish();
			}
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		stack.add(new Entry(controller, caller, requestCode));
		if (requestCode >= 0) {
			// Started for a result, it knows its caller's package, as on a device.
			shadowOf(controller.get()).setCallingPackage(app().getPackageName());
		}
		controller.setup();
		if (top != null && !top.controller.get().isFinishing()) {
			top.controller.stop();
		}
	}

	private void close(Entry entry) {
		boolean wasTop = stack.get(stack.size() - 1) == entry;
		stack.remove(entry);
		Activity activity = entry.controller.get();
		if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
			ShadowActivity shadow = shadowOf(activity);
			shadowOf(entry.caller.controller.get()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
		}
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> next = stack.get(stack.size() - 1).controller;
			entry.controller.pause();
			next.restart().resume();
		}
		entry.controller.pause().stop().destroy();
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, controller);
		}
		controller.withIntent(intent).startCommand(0, 1);
	}

	private void stopService(String name) {
		ServiceController<? extends Service> controller = services.remove(name);
		if (controller != null) {
			controller.destroy();
		}
	}

	/** The texts of the screen in view, one a line; views with no text show their description. */
	public List<String> texts() {
		return screen() == null ? new ArrayList<String>() : texts(screen());
	}

	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = textOf(view);
		if (text != null && !text.trim().isEmpty()) {
			texts.add(text.trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static String textOf(View view) {
		if (view instanceof EditText) {
			CharSequence text = ((EditText) view).getText();
			CharSequence hint = ((EditText) view).getHint();
			return "[" + (text.length() > 0 ? text : hint == null ? "" : hint) + "]";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		return view.getContentDescription() == null ? null : view.getContentDescription().toString();
	}

	/** Finds the visible view whose text is the given one (or, failing that, contains it). */
	public View find(String text) {
		View root = screen();
		View found = root == null ? null : find(root, text, true);
		if (found == null && root != null) {
			found = find(root, text, false);
		}
		if (found == null) {
			throw new AssertionError("no \"" + text + "\" on the screen: " + texts());
		}
		return found;
	}

	private static View find(View view, String text, boolean exact) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		String own = textOf(view);
		if (own != null && (exact ? own.trim().equalsIgnoreCase(text) : own.toLowerCase().contains(text.toLowerCase()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view with this text, as a finger would: a list row, or the nearest clickable view. */
	public void tap(String text) {
		tap(find(text));
	}

	public void tap(View view) {
		View target = view;
		while (!target.isClickable()) {
			ViewParent parent = target.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			if (!(parent instanceof View)) {
				target = view;
				break;
			}
			target = (View) parent;
		}
		target.performClick();
		settle();
	}

	/** Types the text into the field with this text or hint. */
	public void type(String field, String text) {
		EditText edit = (EditText) find("[" + field + "]");
		edit.requestFocus();
		edit.setText(text);
		settle();
	}

	/** Takes the device off the network, or puts it back on. */
	public void online(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Leaves the app for a while and comes back to it, as the Home button and the app's icon do. */
	public void leaveAndReturn(Duration away) {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
		top.pause().saveInstanceState(new Bundle()).stop();
		shadowOf(Looper.getMainLooper()).idleFor(away);
		top.restart().resume();
		settle();
	}

	public void back() {
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else if (activity() != null) {
			activity().onBackPressed();
		}
		settle();
	}

	/** Saves a picture of the screen in view as a PNG file. */
	public File screenshot(File file) throws IOException {
		Activity activity = activity();
		if (activity == null) {
			return null;
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View view = dialog.getWindow().getDecorView();
			canvas.drawColor(0x80000000);
			canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Ends the app: every activity and service is destroyed. */
	public void quit() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).controller.get().finish();
		}
		follow();
		for (String name : new ArrayList<>(services.keySet())) {
			stopService(name);
		}
	}

	/** A first start as a user makes it: the push screens' Next and Done, until the tile board is up. */
	public void firstStart() {
		start();
		tap("Next");
		waitUntil(() -> texts().contains("Safety Alerts"));
		tap("Done");
		waitUntil(() -> activity() instanceof TileBoardActivity);
		settle();
	}

	/** Recreates the activity in view with its saved state, as a rotation does. */
	public Activity recreate() {
		stack.get(stack.size() - 1).controller.recreate();
		settle();
		return activity();
	}

	/** Lets ActivityManager.getRunningServices list the services that run, as Android's does. */
	private void reportRunningServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}
}
