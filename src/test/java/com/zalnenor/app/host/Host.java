package com.zalnenor.app.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.urbanairship.UAirship;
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
import org.robolectric.util.ReflectionHelpers;

import standin.PublicationServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
 * background work runs, drawing the screen in view as a device's frames do, and lets a person or
 * a test act on the screen in view by its texts, and on the device as an emulator's controls do.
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
	private Bitmap frame;
	private int pushes;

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

	/** The root views of the windows in view, bottom to top: the top activity's and those shown over it (dialogs, popups). */
	public List<View> windows() {
		List<View> windows = new ArrayList<>();
		Activity activity = activity();
		if (activity == null) {
			return windows;
		}
		View decor = activity.getWindow().getDecorView();
		windows.add(decor);
		List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View view : all) {
			// Its windows are the activity's own (dialogs) and those over them (popups), as a device stacks them.
			IBinder token = ((WindowManager.LayoutParams) view.getLayoutParams()).token;
			boolean over = token == ((WindowManager.LayoutParams) decor.getLayoutParams()).token;
			for (View window : windows) {
				over |= token == window.getWindowToken();
			}
			if (view != decor && over && view.getVisibility() == View.VISIBLE) {
				windows.add(view);
			}
		}
		return windows;
	}

	/**
	 * The root view of what is in view: the topmost window shown (popup, dialog or activity) that
	 * takes input; one that neither takes focus nor watches touches outside it, such as a field's
	 * error, only shows over it.
	 */
	public View screen() {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i > 0; i--) {
			int flags = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags;
			if ((flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 || (flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
				return windows.get(i);
			}
		}
		return windows.isEmpty() ? null : windows.get(0);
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
			// A frame, whose own work (an animation's next frame) the step then runs.
			draw();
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

	/** Draws a frame of the windows in view, which moves their animations and scrolls on. */
	private void draw() {
		List<View> windows = windows();
		if (windows.isEmpty()) {
			return;
		}
		if (frame == null || frame.getWidth() != windows.get(0).getWidth() || frame.getHeight() != windows.get(0).getHeight()) {
			frame = Bitmap.createBitmap(Math.max(1, windows.get(0).getWidth()), Math.max(1, windows.get(0).getHeight()), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(frame);
		for (View window : windows) {
			if (window.isAttachedToWindow()) {
				// The frame's time, which a view animation reads, as a device's frame sets it.
				ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
				window.draw(canvas);
			}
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
		if (top != null && top.controller.get().isResumed()) {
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

	/**
	 * Closes a finishing activity as a device does, each lifecycle call once: a resumed one is
	 * paused; when it was on top, the one below, unless it finishes too, is restarted, gets the
	 * result and is resumed; then the closing one gets the stop and destroy that it still lacks.
	 */
	private void close(Entry entry) {
		boolean wasTop = stack.get(stack.size() - 1) == entry;
		stack.remove(entry);
		Activity activity = entry.controller.get();
		if (activity.isResumed()) {
			entry.controller.pause();
		}
		Entry next = wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).controller.get().isFinishing() ? stack.get(stack.size() - 1) : null;
		if (next != null) {
			next.controller.restart();
		}
		if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
			ShadowActivity shadow = shadowOf(activity);
			shadowOf(entry.caller.controller.get()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
		}
		if (next != null) {
			next.controller.resume();
		}
		entry.controller.close();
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

	/** The texts that the screen in view shows, one a line; views with no text show their description. */
	public List<String> texts() {
		return screen() == null ? new ArrayList<String>() : texts(screen());
	}

	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	/** Whether any of the view shows: it is visible, not see-through, and not scrolled, moved or clipped out. */
	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE && view.getAlpha() > 0 && view.getGlobalVisibleRect(new Rect());
	}

	private static void collect(View view, List<String> texts) {
		if (!shown(view)) {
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
			CharSequence error = ((EditText) view).getError();
			return "[" + (text.length() > 0 ? text : hint == null ? "" : hint) + "]" + (error == null ? "" : " (" + error + ")");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		return view.getContentDescription() == null ? null : view.getContentDescription().toString();
	}

	/** Finds the shown view whose text is the given one (or, failing that, contains it). */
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
		if (!shown(view)) {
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
		// A disabled view takes the touch but does not click, as on a device.
		if (target.isEnabled()) {
			target.performClick();
		}
		settle();
	}

	/** Holds a finger on the view with this text for a second: a long press. */
	public void hold(String text) {
		View view = find(text);
		Rect shows = new Rect();
		view.getGlobalVisibleRect(shows);
		View root = view.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shows.centerX(), shows.centerY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, shows.centerX(), shows.centerY(), 0));
		settle();
	}

	/** Types the text into the field with this text or hint in place of what it holds, as a keyboard does. */
	public void type(String field, String text) {
		EditText edit = (EditText) find("[" + field + "]");
		edit.requestFocus();
		InputConnection keyboard = edit.onCreateInputConnection(new EditorInfo());
		keyboard.setSelection(0, edit.length());
		keyboard.commitText(text, 1);
		settle();
	}

	/**
	 * Drags the list, grid, scroll view or map in view by the height that it shows, as a finger
	 * does, so that it shows what lies below (direction 1) or above (-1); false, with nothing
	 * moved, at its end.
	 */
	public boolean scroll(int direction) {
		View root = screen();
		View view = root == null ? null : scrollable(root, direction);
		if (view == null) {
			return false;
		}
		Rect shows = new Rect();
		view.getGlobalVisibleRect(shows);
		float x = shows.centerX();
		float from = direction > 0 ? shows.bottom - 1 : shows.top;
		float to = from - direction * (shows.height() + ViewConfiguration.get(view.getContext()).getScaledTouchSlop());
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int step = 1; step <= 10; step++) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
		}
		// The finger rests before it lifts, so the list does not fling on.
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, to, 0));
		settle();
		return true;
	}

	private static View scrollable(View view, int direction) {
		if (!shown(view)) {
			return null;
		}
		if (view.canScrollVertically(direction)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = scrollable(((ViewGroup) view).getChildAt(i), direction);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Takes the device off the network, or puts it back on, as airplane mode does: the servers are out of reach while off. */
	public void online(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		PublicationServer.online(online);
	}

	/** Leaves the app for a while and comes back to it, as the Home button and the app's icon do. */
	public void leaveAndReturn(Duration away) {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
		top.pause().saveInstanceState(new Bundle()).stop();
		shadowOf(Looper.getMainLooper()).idleFor(away);
		top.restart().resume();
		settle();
	}

	/** The Back button: it goes to the topmost window (a popup closes on it). */
	public void back() {
		View top = screen();
		Dialog dialog = dialog();
		if (top != null && top == activity().getWindow().getDecorView()) {
			activity().onBackPressed();
		} else if (dialog != null && top == dialog.getWindow().getDecorView()) {
			dialog.onBackPressed();
		} else if (top != null) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** Saves a picture of the screen in view as a PNG file: each window where the device places it. */
	public File screenshot(File file) throws IOException {
		List<View> windows = windows();
		if (windows.isEmpty()) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, windows.get(0).getWidth()), Math.max(1, windows.get(0).getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Rect screen = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (View window : windows) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
			}
			Rect at = new Rect();
			Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			window.draw(canvas);
			canvas.restore();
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

	/** Closes the app and starts it again from its icon; its data stays. */
	public Activity restart() {
		quit();
		return start();
	}

	/** The device's GPS is on and has this fix, as an emulator's location control sends it. */
	public void location(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		settle();
	}

	/** The code that the built-in scanner (its stand-in, CaptureActivity) reads from now on. */
	public void scan(String text) {
		app().getSharedPreferences("CaptureActivity", Context.MODE_PRIVATE).edit().putString("text", text).commit();
	}

	/**
	 * The camera or the gallery that the app last asked for a photo hands this image back: the
	 * camera writes it where it was asked to, the gallery gives its location.
	 */
	public void photo(File photo) throws IOException {
		Intent request = outsideIntents.isEmpty() ? new Intent() : outsideIntents.get(outsideIntents.size() - 1);
		Intent asked = Intent.ACTION_CHOOSER.equals(request.getAction()) ? (Intent) request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
		Intent result = null;
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			try (Cursor output = app().getContentResolver().query((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)) {
				output.moveToFirst();
				Files.copy(photo.toPath(), new File(output.getString(0)).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} else if (Intent.ACTION_GET_CONTENT.equals(asked.getAction())) {
			result = new Intent().setData(Uri.fromFile(photo));
		} else {
			throw new AssertionError("the app asked for no photo");
		}
		shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, result);
		settle();
	}

	/** A push arrives from the push service: a rich one, with an inbox message of this title, when it has one. */
	public void push(String alert, String title) {
		Bundle extras = new Bundle();
		extras.putString("alert", alert);
		if (title != null) {
			extras.putString("rich_push_message_id", "message-" + ++pushes);
			extras.putString("rich_push_title", title);
		}
		UAirship.shared().getPushManager().deliverPush(extras);
		settle();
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
