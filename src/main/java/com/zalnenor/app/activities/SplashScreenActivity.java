/*
 * Runs the launch screen. On the first run it stores device settings in preferences: a
 * density-based device type, a derived device id, tile sizes, the web service base URL and the app
 * id. Until the push-notification settings are done, it also shows UAFragment pages in a
 * container. start() checks connectivity, WSVersionTask then chooses which of the launch and
 * background-images services to call, and starWSTasks() runs those alongside a directory database
 * download as parallel AsyncTasks. Each task sets its completion flag in onPostExecute and calls
 * starTileBoardActivity(), which opens TileBoardActivity once every flag and haveUASettings are
 * true, or posts an error dialog if a task failed.
 */
package com.zalnenor.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zalnenor.app.App;
import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.enumerations.WebService;
import com.zalnenor.app.fragments.HomeFragment;
import com.zalnenor.app.fragments.UAFragment;
import com.zalnenor.app.helpers.DataBaseHelper;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.FileHelper;
import com.zalnenor.app.helpers.FlurryHelper;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.models.Building;
import com.zalnenor.app.models.VersionChangeData;
import com.zalnenor.app.parser.AppVersionWSParserHandler;
import com.zalnenor.app.parser.BackgroundImages2WSParserHandler;
import com.zalnenor.app.parser.Launch2WSParserHandler;
import com.urbanairship.UAirship;

import io.vov.vitamio.Vitamio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements the UAFragment listener so the setting pages shown in R.id.container can report their
 * Next and Done buttons back to this activity.
 */
public class SplashScreenActivity extends AppCompatActivity implements
		UAFragment.UAFragmentListener {

	private final String TAG = SplashScreenActivity.class.getSimpleName();

	/**
	 * Preference files obtained once in onCreate and read by start(), the tasks and the fragment
	 * callbacks; the tasks read them from background threads.
	 */
	private SharedPreferences applicationPref;
	private SharedPreferences locationPref;
	private SharedPreferences wsVersionPref;
	private SharedPreferences dataParsedPref;

	/**
	 * Made visible by each task's onPreExecute, and by start() when LOADING_STARTED is still true
	 * because an earlier load did not reach TileBoardActivity.
	 */
	private View progressBar;

	/**
	 * Only touched in onDestroy, where it is disconnected if it is set and connected.
	 */
	private GoogleApiClient googleApiClient;

	/**
	 * Read from preferences before the flag is cleared, so it stays true for the whole first
	 * session; WSVersionTask uses it to decide whether to query the version service.
	 */
	private boolean firstStart;

	/**
	 * Values in milliseconds: 10 * 1000 = 10000 ms and 5 * 1000 = 5000 ms.
	 */
	public static final int GPS_CHECK_INTERVAL = 10 * 1000;
	public static final int GPS_CHECK_FASTEST_INTERVAL = 5 * 1000;

	/**
	 * Created while the activity is constructed on the main thread, so errorRunnable posted
	 * through it shows its dialog on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * When set, the next onResume clears it and reruns start() once.
	 */
	boolean startAgain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

		Log.d(TAG, "onCreate");

		progressBar = findViewById(R.id.progress_bar);

		// Get shared preferences.
		applicationPref = SharedPreferencesHelper
				.getApplicationPreference(this);
		locationPref = SharedPreferencesHelper.getLocationPref(this);
		wsVersionPref = SharedPreferencesHelper.getWSVersionPref(this);
		dataParsedPref = SharedPreferencesHelper.getDataParsedPref(this);

		// Defaults to true when the key is missing, so a fresh install counts as a first start.
		firstStart = applicationPref.getBoolean(
				SharedPreferencesHelper.APP_PREF_FIRST_START, true);
		if (firstStart) {
			// Presets the service choice to BOTH; WSVersionTask overwrites it whenever it actually
			// queries the version service.
			AppStaticFunctions.setCallWebservice(getBaseContext(),
					WebService.BOTH);
			AppStaticFunctions.setActivityCount(getBaseContext(), 0);
			AppStaticFunctions.setAppCameFromBackGround(getBaseContext(), false);

			// Cleared at once, so later launches skip this block even if this launch never reaches
			// the tile board.
			applicationPref.edit()
					.putBoolean(SharedPreferencesHelper.APP_PREF_FIRST_START, false)
					.apply();

			// The raw resource is looked up by name at runtime; getIdentifier returns 0 when no
			// such resource exists.
			Vitamio.initialize(getBaseContext(), getResources().getIdentifier(
					"libarm", "raw", getPackageName()));
			FlurryHelper.init(this);

			// Update device type.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			SharedPreferences.Editor editor = applicationPref.edit();

			// The chosen string is sent as device_type to every web service. A densityDpi not
			// listed in any case leaves APP_PREF_DEVICE_TYPE unwritten, and the URLs then use
			// their getString defaults.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				Log.i("Density", "device is ldpi");
				editor.putString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
						"Android_Small");
				break;
			// A density between two of these takes the type of the next one up, whose resources
			// Android scales down for it.
			case DisplayMetrics.DENSITY_140:
			case DisplayMetrics.DENSITY_MEDIUM:
				Log.i("Dinsity", "device is mdpi");
				editor.putString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
						"Android_Medium");
				break;
			// For example, DENSITY_TV (213) and 220 dpi fall in with 240 dpi and report
			// Android_Large.
			case DisplayMetrics.DENSITY_180: case DisplayMetrics.DENSITY_200: case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_220:
			case DisplayMetrics.DENSITY_HIGH:
				Log.i("Dinsity", "device is hdpi");
				editor.putString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
						"Android_Large");
				break;
			case DisplayMetrics.DENSITY_260: case DisplayMetrics.DENSITY_280: case DisplayMetrics.DENSITY_300:
			case DisplayMetrics.DENSITY_XHIGH:
				Log.i("Dinsity", "device is xhdpi");
				editor.putString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
						"Android_XLarge");
				break;
			case DisplayMetrics.DENSITY_340: case DisplayMetrics.DENSITY_360: case DisplayMetrics.DENSITY_400:
			case DisplayMetrics.DENSITY_420: case DisplayMetrics.DENSITY_440: case DisplayMetrics.DENSITY_450:
			case DisplayMetrics.DENSITY_XXHIGH:
				Log.i("Dinsity", "device is xxhdpi");
				editor.putString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
						"Android_XXLarge");
				break;
			case DisplayMetrics.DENSITY_520: case DisplayMetrics.DENSITY_560: case DisplayMetrics.DENSITY_600:
			case DisplayMetrics.DENSITY_XXXHIGH:
				Log.i("Dinsity", "device is xxhdpi");
				editor.putString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
						"Android_XXXLarge");
				break;
			}

			// Get device id.
			TelephonyManager telephonyManager = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The id and the values stored with it are generated only when no device id exists
			// yet, so a stored id survives later first-start resets.
			String appDeviceId = applicationPref.getString(
					SharedPreferencesHelper.APP_PREF_DEVICE_ID, null);

			if (appDeviceId == null) {

				// Concatenating with "" turns a null result into the text "null", so the hashCode
				// calls below always have a string to work on.
				String tmDevice = "" + telephonyManager.getDeviceId();
				String tmSerial = "" + telephonyManager.getSimSerialNumber();
				String androidId = ""
						+ Settings.Secure.getString(
								getContentResolver(),
								Settings.Secure.ANDROID_ID);

				// The UUID's high 64 bits come from the ANDROID_ID hash and its low 64 bits from
				// the device id hash shifted into the upper half combined with the serial hash.
				// String.hashCode is deterministic, so the same inputs always give the same id.
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) tmDevice.hashCode() << 32)
								| tmSerial.hashCode());
				String deviceId = deviceUuid.toString();

				// Holds the tile width in [0] and tile height in [1], as computed by
				// getDeviceSize.
				int[] deviceData = getDeviceSize();

				// Base URL and app id are copied from string resources into preferences; every URL
				// built later reads them from here, with defaults "" and "1".
				editor.putString(SharedPreferencesHelper.APP_PREF_WS_URL,
						getResources().getString(R.string.wsurl));
				editor.putString(SharedPreferencesHelper.APP_PREF_APP_ID,
						getResources().getString(R.string.app_id));
				editor.putString(SharedPreferencesHelper.APP_PREF_DEVICE_ID,
						deviceId);
				editor.putInt(SharedPreferencesHelper.APP_PREF_DEVICE_WIDTH,
						deviceData[0]);
				editor.putInt(SharedPreferencesHelper.APP_PREF_DEVICE_HEIGHT,
						deviceData[1]);
			}

			// A single apply commits the device type together with the id, URL, app id and sizes
			// written above.
			editor.apply();

		}
		
		
		
		// Re-read on every creation; it turns true only through onUAFragmentDonePressed.
		haveUASettings = applicationPref.getBoolean(SharedPreferencesHelper.APP_PREF_HAVE_UA_SETTINGS, false);
		
		// The setting pages are shown while start() still runs, so loading continues as the user
		// steps through them; starTileBoardActivity waits for haveUASettings.
		if(!haveUASettings){
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			setFragment(UAFragment.newInstance(UAFragment.UA_DESCRIPTION_TYPE), R.id.container);
		}

		start();
	}
	
	
	
	/**
	 * Field initializers run before onCreate, so onCreate's assignment always replaces this false
	 * before any use.
	 */
	private boolean haveUASettings = false;

	@Override
	public void onUAFragmentNextPressed() {
		setFragmentWithAnimation(
				UAFragment.newInstance(UAFragment.UA_FIRST_SETTING_TYPE),
				R.id.container);
	}
	
	@Override
	public void onUAFragmentDonePressed() {

		// Set preference.
		haveUASettings = true;

		SharedPreferences.Editor editor = applicationPref.edit();
		editor.putBoolean(SharedPreferencesHelper.APP_PREF_HAVE_UA_SETTINGS, haveUASettings);
		editor.apply();

		findViewById(R.id.container).setVisibility(View.GONE);

		starTileBoardActivity();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared before calling start() so each request reruns loading only once.
		if (startAgain) {
			startAgain = false;
			start();
		}

		FlurryHelper.onPageView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	/**
	 * Shows the progress bar for an interrupted earlier load, applies a stored changed location,
	 * and always ends in checkInternetConnection().
	 */
	public void start() {

		boolean isLoadingStarted = applicationPref.getBoolean(
				"LOADING_STARTED", false);
		if (isLoadingStarted) {
			progressBar.setVisibility(View.VISIBLE);
		}

		boolean locationAllowed = locationPref.getBoolean(
				SharedPreferencesHelper.LOCATION_PREF_ALLOWED, false);
		locationPref.getBoolean(
				SharedPreferencesHelper.LOCATION_PREF_GET_LOCATION, false);
		locationPref.getBoolean(
				SharedPreferencesHelper.LOCATION_PREF_ASK_FOR_LOC, true);

		if (locationAllowed) {

			boolean useChangedLocation = locationPref.getBoolean(
					SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_USE_NEW_LOCATION,
					false);
			Log.d(TAG,
					"start: useChangedLocation: "
							+ useChangedLocation);
			// The parsed coordinates go into AppStaticFunctions, and the version request reads
			// them back through getLatitude and getLongitude for its lat and lon parameters.
			if (useChangedLocation) {
				String lat = locationPref.getString(
						SharedPreferencesHelper.LOCATION_PREF_LATITUDE,
						null);
				String lon = locationPref.getString(
						SharedPreferencesHelper.LOCATION_PREF_LONGITUDE, null);

				Double latitude = Double.valueOf(lat);
				Double longitude = Double.valueOf(lon);

				AppStaticFunctions.setLatitude(getBaseContext(), latitude);
				AppStaticFunctions.setLongitude(getBaseContext(), longitude);

			} else {
				boolean isDataParsed = dataParsedPref.getBoolean(
						SharedPreferencesHelper.DATA_PARSED_PREF_DATA_PARSED,
						false);
				if (!isDataParsed) {
					SharedPreferences.Editor dataEditor = dataParsedPref.edit();
					dataEditor.putBoolean(
							SharedPreferencesHelper.DATA_PARSED_PREF_DATA_PARSED,
							false);

					dataEditor.apply();
				}
			}
		}

		checkInternetConnection();

	}

	/**
	 * Shows a one-button dialog built from R.layout.dialog_layout; OK dismisses it and finishes
	 * the activity, so this dialog ends the launch.
	 */
	private void showAlertDialog(String title, String message) {
		AlertDialog.Builder connectionErrorDialog = new AlertDialog.Builder(
				this);
		View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		TextView titleTxt = (TextView) view.findViewById(R.id.dialog_title);
		TextView messageTxt = (TextView) view.findViewById(R.id.dialog_text);

		titleTxt.setText(title);
		messageTxt.setText(message);

		connectionErrorDialog.setView(view);
		connectionErrorDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SplashScreenActivity.this.finish();
					}
				});
		AlertDialog dialog = connectionErrorDialog.create();
		dialog.show();

		// The buttons are styled after show() because an AlertDialog creates them only then; the
		// null check skips styling if none exists.
		Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (positiveBtn != null) {
			positiveBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_button_bg_selector));
			positiveBtn.setTextColor(getResources().getColorStateList(
					R.color.button_text_color_selector));
		}
	}

	@SuppressLint("NewApi")
	private int[] getDeviceSize() {
		int deviceData[] = new int[2];

		int MeasuredWidth = 0;
		int MeasuredHeight = 0;
		Point size = new Point();
		WindowManager w = getWindowManager();

		// Newer APIs fill a Point through getSize; older ones use getWidth and getHeight, which is
		// why the method carries SuppressLint("NewApi").
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			Display display = w.getDefaultDisplay();
			display.getSize(size);
			MeasuredWidth = size.x;
			MeasuredHeight = size.y;
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			MeasuredWidth = display.getWidth();
			MeasuredHeight = display.getHeight();
		}

		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		// Densities matching no branch, such as 213 or 280 dpi, keep the full height; 320 dpi
		// takes the last branch because it is over 300.
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			MeasuredHeight -= 41;
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			MeasuredHeight -= 55;
		} else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			MeasuredHeight -= 120;
		} else if (densityDpi > 300) {
			MeasuredHeight -= 196;
		}

		// Integer division truncates, so 1081 / 3 also gives 360.
		deviceData[0] = MeasuredWidth / 3;
		deviceData[1] = MeasuredHeight / 4;

		return deviceData;
	}

	/**
	 * Clears the error flag before every version check, so a new attempt does not inherit a
	 * failure from an earlier one.
	 */
	private void startLoading() {
		Log.d(TAG, "startLoading()");

		isWSTaskError = false;
		new WSVersionTask().execute();
	}

	/**
	 * Online starts loading. Offline with data parsed before offers to continue on stored data;
	 * offline without it offers a retry. Retry calls this method again from the dialog callback,
	 * looping until the device is online or the user closes.
	 */
	private void checkInternetConnection() {

		boolean isInternetConnectionAvailable = InternetHelper
				.checkInternetConnection(SplashScreenActivity.this);
		if (isInternetConnectionAvailable) {
			startLoading();
		} else {
			boolean parsed = dataParsedPref.getBoolean(
					SharedPreferencesHelper.DATA_PARSED_PREF_DATA_PARSED, false);
			if (parsed) {
				DialogHelper
						.showDialog(
								this,
								"No Internet Connection",
								"Your device seems to be offline. "
										+ "Do you want to continue?",
								"Continue",
								"Close",
								new DialogHelper.OnButtonClickListener() {

									@Override
									public void onPositiveButtonClick(
											DialogInterface dialog) {
										dialog.dismiss();

										// Mark parsing tasks as done and
										// start main activity.
										isDirectoryDBTaskCompleted = true;
										isWSLaunchTaskCompleted = true;
										isWSBackgroundTaskCompleted = true;
										starTileBoardActivity();
									}

									@Override
									public void onNegativeButtonClick(
											DialogInterface dialog) {
										dialog.dismiss();
										SplashScreenActivity.this.finish();
									}
								});
			} else {
				DialogHelper
						.showDialog(
								this,
								"No Internet Connection",
								"Your device seems to be offline. Please check it"
										+ " and try again.",
								"Try again",
								"Close",
								new DialogHelper.OnButtonClickListener() {

									@Override
									public void onPositiveButtonClick(
											DialogInterface dialog) {
										dialog.dismiss();
										checkInternetConnection();
									}

									@Override
									public void onNegativeButtonClick(
											DialogInterface dialog) {
										dialog.dismiss();
										SplashScreenActivity.this.finish();
									}
								});
			}
		}
	}

	/**
	 * Records LOADING_STARTED so an unfinished run shows the progress bar on the next start, then
	 * starts the tasks the chosen WebService value asks for.
	 */
	private void starWSTasks() {

		applicationPref.edit().putBoolean("LOADING_STARTED", true)
				.apply();

		// At this point only WSVersionTask can have set the error; when it did, no task starts and
		// the error dialog is posted straight away.
		if (!isWSTaskError) {
			WebService callWebservice = AppStaticFunctions
					.getCallWebservice(getBaseContext());
			switch (callWebservice) {
			case LAUNCH3:
				// The flag of each skipped service is set before the tasks start, so the gate
				// counts only the tasks actually launched.
				isWSBackgroundTaskCompleted = true;
				new WSLaunchTask().execute();

				// Download directory database file from the server.
				new DownloadDirectoryDBTask().execute();

				break;
			case BACKGROUND_IMAGES3:
				isWSLaunchTaskCompleted = true;
				new WSBackgroundImagesTask().execute();

				// Download directory database file from the server.
				new DownloadDirectoryDBTask().execute();

				break;
			case BOTH:
				new WSLaunchTask().execute();
				new WSBackgroundImagesTask().execute();

				// Download directory database file from the server.
				new DownloadDirectoryDBTask().execute();

				break;
			case NONE:
				// Nothing needs downloading, so all flags are set and the gate is tried
				// immediately.
				isDirectoryDBTaskCompleted = true;
				isWSLaunchTaskCompleted = true;
				isWSBackgroundTaskCompleted = true;
				starTileBoardActivity();

				break;

			// Any other WebService value starts no task and sets no flag, so nothing reaches
			// starTileBoardActivity from this method.
			default:
				break;
			}
		} else {
			handler.post(errorRunnable);
		}
	}

	/**
	 * Shared by starWSTasks and starTileBoardActivity; its dialog's OK finishes the activity.
	 */
	private Runnable errorRunnable = new Runnable() {

		@Override
		public void run() {
			showAlertDialog(
					"Error",
					"The Internet connection appears to be offline. Please launch the app"
							+ " again when your network connection is restored.");
		}
	};

	/**
	 * Completion flags start false and are set by each task's onPostExecute, or up front for
	 * skipped tasks. isWSTaskError is set in a failing doInBackground and cleared in startLoading.
	 */
	private boolean isWSLaunchTaskCompleted = false;
	private boolean isWSBackgroundTaskCompleted = false;
	private boolean isDirectoryDBTaskCompleted = false;
	private boolean isWSTaskError = false;

	/**
	 * Called after each task and from onUAFragmentDonePressed, so whichever of these comes last
	 * opens the board. On error it needs only the three task flags, not haveUASettings.
	 */
	private void starTileBoardActivity() {

		if (!isWSTaskError) {
			if (haveUASettings && isDirectoryDBTaskCompleted
					&& isWSLaunchTaskCompleted
					&& isWSBackgroundTaskCompleted) {

				startTileBoardActivity(this);
			}
		} else if (isDirectoryDBTaskCompleted && isWSLaunchTaskCompleted
				&& isWSBackgroundTaskCompleted) {
			// Once, when the last task is done, so later completions stack no more dialogs.
			handler.post(errorRunnable);
		}
	}

	/**
	 * LOADING_STARTED is cleared before leaving so the next launch does not show the progress bar
	 * straight away. overridePendingTransition runs after finish() to apply the fade to this exit.
	 */
	private void startTileBoardActivity(Activity activity) {
		applicationPref.edit().putBoolean("LOADING_STARTED", false)
				.apply();

		Intent intent = new Intent(activity, TileBoardActivity.class);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_animation_fadein,
				R.anim.activity_animation_fadeout);
	}

	/**
	 * Downloads the directory database into the cache and imports its buildings with departments.
	 * It always returns "Parsed", and errors are only logged, so a failed download never sets
	 * isWSTaskError and the gate still proceeds.
	 */
	private class DownloadDirectoryDBTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			Log.d(TAG, "DownloadDirectoryDBTask.doInBackground");

			try {
				File dir = new File(
						SplashScreenActivity.this.getCacheDir().getAbsolutePath() + "/Database");
				// mkdir creates only the last directory level; the cache directory above it
				// already exists.
				if (!dir.isDirectory()) {
					dir.mkdir();
				}

				// Clear temp folder.
				File[] fileList = dir.listFiles();
				if (fileList != null && fileList.length > 0) {
					for (File file : fileList) {
						file.delete();
					}
				}

				// Build the URL of the directory database file.
				URL url = new URL(applicationPref.getString(
						SharedPreferencesHelper.APP_PREF_WS_URL, "")
						+ "/ictdb/"
						+ applicationPref.getString(
								SharedPreferencesHelper.APP_PREF_APP_ID, "1")
						+ "/directoryDB");

				Log.d(TAG, "DownloadDirectoryDBTask.doInBackground: "
						+ " url: " + url);

				// Define InputStreams to read data from the URLConnection.
				URLConnection conn = url.openConnection();
				// getContentLength returns -1 when the server sends no length, which switches the
				// loop below to read until end of stream.
				int contentLength = conn.getContentLength();
				DataInputStream stream = new DataInputStream(conn.getInputStream());

				// Copy the response to the output file in fixed-size chunks,
				// up to the content length when it is known.
				File outputFile = new File(dir.getAbsolutePath() + "/directoryDB");
				DataOutputStream fos = new DataOutputStream(
						new FileOutputStream(outputFile));
				try {
					byte[] buffer = new byte[8192];
					long total = 0;
					int read;
					// With a known length, each read asks for at most the bytes still missing.
					// Example: 20000 bytes are read as 8192, 8192, then min(8192, 3616) = 3616,
					// and the loop stops at total 20000. Without a length it reads until read
					// returns -1.
					while ((contentLength == -1 || total < contentLength)
							&& (read = stream.read(buffer, 0,
									contentLength == -1 ? buffer.length
											: (int) Math.min(buffer.length,
													contentLength - total))) != -1) {
						fos.write(buffer, 0, read);
						total += read;
					}
					// A stream that ends before the announced length raises EOFException, which
					// the IOException handler below catches, so the import is skipped.
					if (contentLength != -1 && total < contentLength) {
						throw new EOFException();
					}
					fos.flush();
				} finally {
					stream.close();
					fos.close();
				}

				deleteDatabase("directoryDB");

				DataBaseHelper dbHelper = new DataBaseHelper(
						SplashScreenActivity.this);
				ArrayList<Building> buildings = dbHelper.getBuildingListWithDepartmentsFromDirectoryDB();

				// A null list leaves the stored buildings untouched; otherwise they are all
				// deleted and replaced.
				if (buildings != null) {
					DAO.deleteAllBuildingsAndDepartments();
					DAO.saveBuildingsWithDepartments(getApplicationContext(),
							buildings);
				}

				// Clear temp folder.
				File[] tempBuildingsFiles = dir.listFiles();
				if (tempBuildingsFiles != null
						&& tempBuildingsFiles.length > 0) {
					for (File file : tempBuildingsFiles) {
						file.delete();
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG,
						"FileNotFoundException: " + e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,
						"IOException: " + e.getMessage());
			}

			return "Parsed";
		}

		@Override
		protected void onPostExecute(String result) {
			// Marked complete whatever happened in doInBackground.
			isDirectoryDBTaskCompleted = true;

			starTileBoardActivity();
		}
	}

	/**
	 * Clears stored tiles, sections and cached tile and radio images, then parses the launch
	 * service's XML through Launch2WSParserHandler.
	 */
	private class WSLaunchTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			Log.d(TAG, "WSLaunchTask.doInBackground");
			
			try {

				// Clear old tiles data from DB.
				DAO.deleteAllTilesData(getBaseContext());

				// Clear old sections data from DB.
				DAO.deleteAllSectionsData();

				// Clear tiles images cache.
				File cacheDir = getBaseContext().getFilesDir();
				FileHelper.clearFileDirectory(cacheDir + "/TileIcon");

				// Clear RadioImage folder in cache.
				FileHelper.clearFileDirectory(cacheDir + "/RadioImage");

				// Configure parser for launch webservice.
				URL launch3WSUrl = new URL(applicationPref.getString(
						SharedPreferencesHelper.APP_PREF_WS_URL, "")
						+ "/webservice_launch3.php?app_id="
						+ applicationPref.getString(
								SharedPreferencesHelper.APP_PREF_APP_ID, "1")
						+ "&device_type="
						+ applicationPref.getString(
								SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
								null));

				Log.i(TAG,
						"WSLaunchTask.doInBackground: launch3WSUrl: " + launch3WSUrl);

				URLConnection connForLaunch2WS = launch3WSUrl.openConnection();
				// Connect and read timeouts are 30000 ms, i.e. 30 s each.
				connForLaunch2WS.setConnectTimeout(30000);
				connForLaunch2WS.setReadTimeout(30000);
				connForLaunch2WS.setDoInput(true);
				SAXParserFactory spfForLaunch2WS = SAXParserFactory
						.newInstance();
				SAXParser parserForLaunch2WS = spfForLaunch2WS.newSAXParser();
				XMLReader readerForLaunch2WS = parserForLaunch2WS
						.getXMLReader();
				Launch2WSParserHandler parserHandlerForLaunch2WS = new Launch2WSParserHandler(
						SplashScreenActivity.this);
				readerForLaunch2WS.setContentHandler(parserHandlerForLaunch2WS);

				readerForLaunch2WS.parse(new InputSource(connForLaunch2WS
						.getInputStream()));

				HomeFragment.updateTileIcons();
				return "Parsed";
			} catch (SAXException e) {
				e.printStackTrace();
				Log.e(TAG,
						"WSLaunchTask.doInBackground: SAXException: "
								+ e.getMessage());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				Log.e(TAG,
						"WSLaunchTask.doInBackground: ParserConfigurationException: "
								+ e.getMessage());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.e(TAG,
						"WSLaunchTask.doInBackground: MalformedURLException: "
								+ e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,
						"WSLaunchTask.doInBackground: IOException: "
								+ e.getMessage());
			}

			// Reached only after a caught exception. onPostExecute still marks the task complete,
			// so once the other flags are set the gate posts the error dialog.
			isWSTaskError = true;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			isWSLaunchTaskCompleted = true;

			starTileBoardActivity();
		}
	}

	/**
	 * Clears the cached logo images, then parses the background-images service's XML through
	 * BackgroundImages2WSParserHandler; failures follow the same path as WSLaunchTask.
	 */
	private class WSBackgroundImagesTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "WSBackgroundImagesTask.doInBackground");
			try {
				// Clear logo images cache.
				File cacheDir = getBaseContext().getFilesDir();
				FileHelper.clearFileDirectory(cacheDir + "/LogoImage");

				URL backgroundImages3WSUrl = new URL(applicationPref.getString(
						SharedPreferencesHelper.APP_PREF_WS_URL, "")
						+ "/webservice_background_images3.php?app_id="
						+ applicationPref.getString(
								SharedPreferencesHelper.APP_PREF_APP_ID, "1")
						+ "&device_type="
						+ applicationPref.getString(
								SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
								null));

				Log.i(TAG,
						"WSBackgroundImagesTask.doInBackground: backgroundImages3WSUrl: "
								+ backgroundImages3WSUrl);

				URLConnection connForAddWS = backgroundImages3WSUrl
						.openConnection();
				connForAddWS.setConnectTimeout(30000);
				connForAddWS.setReadTimeout(30000);
				connForAddWS.setDoInput(true);
				SAXParserFactory spfForAddWS = SAXParserFactory.newInstance();
				SAXParser parserForAddWS = spfForAddWS.newSAXParser();
				XMLReader readerForAddWS = parserForAddWS.getXMLReader();
				BackgroundImages2WSParserHandler parserHandlerForAddWS = new BackgroundImages2WSParserHandler(
						SplashScreenActivity.this);
				readerForAddWS.setContentHandler(parserHandlerForAddWS);

				readerForAddWS.parse(new InputSource(connForAddWS
						.getInputStream()));

				return "Parsed";
			} catch (SAXException e) {
				e.printStackTrace();
				Log.e(TAG,
						"WSBackgroundImagesTask.doInBackground: SAXException: "
								+ e.getMessage());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				Log.e(TAG,
						"WSBackgroundImagesTask.doInBackground: ParserConfigurationException: "
								+ e.getMessage());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.e(TAG,
						"WSBackgroundImagesTask.doInBackground: MalformedURLException: "
								+ e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,
						"WSBackgroundImagesTask.doInBackground: IOException: "
								+ e.getMessage());
			}

			isWSTaskError = true;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			isWSBackgroundTaskCompleted = true;

			starTileBoardActivity();
		}
	}

	/**
	 * Stores the current app version, then decides which services to call. An unchanged version or
	 * a first start queries the version service, unless the app returned from background; a
	 * changed version sets BOTH without any request.
	 */
	private class WSVersionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "WSVersionTask.doInBackground");

			String appPreviousVersion = applicationPref.getString(
					SharedPreferencesHelper.APP_PREF_APP_VERSION, "0");
			String appVersion = App.getAppVersion(getBaseContext());
			applicationPref.edit()
					.putString(SharedPreferencesHelper.APP_PREF_APP_VERSION, appVersion)
					.apply();

			Log.d(TAG,
					"WSVersionTask.doInBackground: firstStart: "
							 + firstStart + ", appVersion: "
							+ appVersion + ", appPreviousVersion: "
							+ appPreviousVersion);

			// Example: stored "1.2" and current "1.3" on a later launch take the else branch and
			// set BOTH; on a first start the check runs even though the stored value is "0".
			if (firstStart || appVersion.equals(appPreviousVersion)) {
				// Both stored service versions default to "000" when none has been saved.
				String verNumberBI2WS = wsVersionPref
						.getString(
								SharedPreferencesHelper.WS_VERSION_PREF_BACKGROUND_IMAGES_WS_VERSION,
								"000");
				String verNumberL2WS = wsVersionPref
						.getString(
								SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_WS_VERSION,
								"000");

				
				try {
					
					// Skip the version check when the app returns from
					// background.
					boolean isAppCameFromBackGround = AppStaticFunctions
							.isAppCameFromBackGround(getBaseContext());
					Log.d(TAG,
							"WSVersionTask.doInBackground: isAppCameFromBackGround: "
									+ isAppCameFromBackGround);
					// The flag is reset and no request is made, so the stored service choice stays
					// as it was before.
					if (isAppCameFromBackGround) {

						AppStaticFunctions.setAppCameFromBackGround(
								getBaseContext(), false);
					} else {
						// Besides app id and device type, the request carries the stored latitude
						// and longitude, the derived device id as devicetoken, the stored session
						// id and session_time=0.
						URL versionUrl = new URL(
								applicationPref
										.getString(
												SharedPreferencesHelper.APP_PREF_WS_URL,
												"")
										+ "/webservice_app_version.php?app_id="
										+ applicationPref.getString(
												SharedPreferencesHelper.APP_PREF_APP_ID,
												"1")
										+ "&device_type="
										+ applicationPref.getString(
												SharedPreferencesHelper.APP_PREF_DEVICE_TYPE,
												"")
										+ "&lat="
										+ AppStaticFunctions
												.getLatitude(getBaseContext())
										+ "&lon="
										+ AppStaticFunctions
												.getLongitude(getBaseContext())
										+ "&devicetoken="
										+ applicationPref.getString(
												SharedPreferencesHelper.APP_PREF_DEVICE_ID,
												"")
										+ "&session_id="
										+ wsVersionPref.getString(
												SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_SESSION_ID,
												"") + "&session_time=0");

						Log.i(TAG,
								"WSVersionTask.doInBackground: versionUrl: "
										+ versionUrl);

						URLConnection connForVersionWS = versionUrl
								.openConnection();
						connForVersionWS.setConnectTimeout(30000);
						connForVersionWS.setReadTimeout(30000);
						connForVersionWS.setDoInput(true);
						SAXParserFactory spfForVersionWS = SAXParserFactory
								.newInstance();
						SAXParser parserForVersionWS = spfForVersionWS
								.newSAXParser();
						XMLReader readerForVersionWS = parserForVersionWS
								.getXMLReader();
						AppVersionWSParserHandler parserHandlerForVersionWS = new AppVersionWSParserHandler();
						readerForVersionWS
								.setContentHandler(parserHandlerForVersionWS);

						readerForVersionWS.parse(new InputSource(
								connForVersionWS.getInputStream()));

						VersionChangeData version = parserHandlerForVersionWS
								.getAppVersionData();

						// A launch version of "00" (any case) selects NONE whatever the images
						// version is. Otherwise each server version is compared with the stored
						// one: both equal gives NONE, only images differing gives
						// BACKGROUND_IMAGES3, only launch differing gives LAUNCH3, both differing
						// gives BOTH. Example: stored L "005", BI "003" against server "005",
						// "004" gives BACKGROUND_IMAGES3.
						if (version.getLaunch2WSVersionNumber()
								.equalsIgnoreCase("00")) {
							AppStaticFunctions.setCallWebservice(
									getBaseContext(), WebService.NONE);
						} else if (version
								.getLaunch2WSVersionNumber()
								.equals(verNumberL2WS)
								&& version.getBI2WSVersionNumber().equals(
										verNumberBI2WS)) {
							AppStaticFunctions.setCallWebservice(
									getBaseContext(), WebService.NONE);
						} else if (version
								.getLaunch2WSVersionNumber()
								.equals(verNumberL2WS)
								&& !version.getBI2WSVersionNumber().equals(
										verNumberBI2WS)) {
							AppStaticFunctions.setCallWebservice(
									getBaseContext(),
									WebService.BACKGROUND_IMAGES3);
						} else if (!version
								.getLaunch2WSVersionNumber()
								.equals(verNumberL2WS)
								&& version.getBI2WSVersionNumber().equals(
										verNumberBI2WS)) {
							AppStaticFunctions.setCallWebservice(
									getBaseContext(), WebService.LAUNCH3);
						} else if (!version
								.getLaunch2WSVersionNumber()
								.equals(verNumberL2WS)
								&& !version.getBI2WSVersionNumber().equals(
										verNumberBI2WS)) {
							AppStaticFunctions.setCallWebservice(
									getBaseContext(), WebService.BOTH);
						}

						Log.i(TAG,
								"WSVersionTask.doInBackground: App current version of BI3WS: "
										+ verNumberBI2WS
										+ "; Actual version of BI3WS: "
										+ version.getBI2WSVersionNumber());
						Log.i(TAG,
								"WSVersionTask.doInBackground: App current version of Launch3WS: "
										+ verNumberL2WS
										+ "; Actual version of Launch3WS: "
										+ version.getLaunch2WSVersionNumber());
					}

					Log.d(TAG,
							"WSVersionTask.doInBackground: Call Webservice: "
									+ AppStaticFunctions
											.getCallWebservice(getBaseContext()));
					return "Parsed";
				} catch (SAXException e) {
					e.printStackTrace();
					Log.e(TAG,
							"WSBackgroundImagesTask.doInBackground: SAXException: "
									+ e.getMessage());
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Log.e(TAG,
							"WSBackgroundImagesTask.doInBackground: ParserConfigurationException: "
									+ e.getMessage());
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.e(TAG,
							"WSBackgroundImagesTask.doInBackground: MalformedURLException: "
									+ e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG,
							"WSBackgroundImagesTask.doInBackground: IOException: "
									+ e.getMessage());
				}

				// Marks the failure so starWSTasks, called from onPostExecute, posts the error
				// dialog instead of starting tasks.
				isWSTaskError = true;
			} else {
				AppStaticFunctions.setCallWebservice(getBaseContext(),
						WebService.BOTH);
				return "Parsed";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
				starWSTasks();
		}
	}

	/**
	 * Commits the fragment only if none with its class's simple name as tag is present, so
	 * recreating the activity does not replace a page the fragment manager already restored.
	 */
	public void setFragment(Fragment fragment, int layoutId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tag = fragment.getClass().getSimpleName();
		if (fragmentManager.findFragmentByTag(tag) == null) {
			fragmentManager.beginTransaction()
					.replace(layoutId, fragment, tag).commit();
		}
	}

	/**
	 * Replaces the container content with slide-left animations, tagged by class name, without
	 * adding the transaction to the back stack.
	 */
	public void setFragmentWithBackAndAnimation(Fragment fragment,
			int layoutResIs) {
		String tag = fragment.getClass().getSimpleName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter,
						R.anim.fragment_slide_left_exit)
				.replace(layoutResIs, fragment, tag).commit();

	}

	/**
	 * Same as above with slide-right animations; unlike setFragment it does not check for an
	 * existing tag, so each call replaces the content again.
	 */
	public void setFragmentWithAnimation(Fragment fragment, int layoutResIs) {
		String tag = fragment.getClass().getSimpleName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_right_exit)
				.replace(layoutResIs, fragment, tag).commit();
	}
}
