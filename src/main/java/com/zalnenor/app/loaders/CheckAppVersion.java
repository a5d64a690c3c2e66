/*
 * Asks the version web service, in the background, for the current launch and background-image
 * service versions, then on the main thread compares them with the versions stored in preferences.
 * doInBackground fills the preference fields and the version and deactivateApp fields that
 * onPostExecute reads, so the two depend on AsyncTask running them in that order. Any difference
 * stores the new versions, flags which service to call again and restarts the app from the splash
 * screen. A launch version of "00" leads instead to a deactivation dialog, and no connection or a
 * failed request leads to a no-network dialog.
 */
package com.zalnenor.app.loaders;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.activities.SplashScreenActivity;
import com.zalnenor.app.enumerations.WebService;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.models.VersionChangeData;
import com.zalnenor.app.parser.AppVersionWSParserHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CheckAppVersion extends AsyncTask<Void, Void, VersionChangeData> {
    private final String TAG = "CheckAppVersion";
    /**
     * Both are assigned in doInBackground and read again in onPostExecute and updateApp.
     */
    private SharedPreferences applicationPref, wsVersionPref;
    private SharedPreferences locationPref;
    private Activity activity;
    /**
     * version holds the parsed response whenever parsing finishes; deactivateApp is set only when
     * its launch version is "00", the one case where doInBackground returns null while version
     * stays set, which lets onPostExecute tell deactivation apart from a failure.
     */
    private boolean deactivateApp = false;
    private VersionChangeData version = null;
    /**
     * Sent to the service unchanged as session_time.
     */
    private int usageTime;

    public CheckAppVersion(Activity activity, int usageTime) {
        this.activity = activity;
        this.usageTime = usageTime;
    }

    @Override
    protected VersionChangeData doInBackground(Void... v) {
        applicationPref = SharedPreferencesHelper.getApplicationPreference(activity);
        wsVersionPref = SharedPreferencesHelper.getWSVersionPref(activity);

        // Check internet connectivity
        if (InternetHelper.checkInternetConnection(activity)) {
            try {

                // Missing preferences fall back to an empty string, except the app id, which
                // defaults to "1"; the session id is the one saved by an earlier successful
                // onPostExecute.
                URL versionUrl = new URL(
                        applicationPref.getString(SharedPreferencesHelper.APP_PREF_WS_URL, "") +
                                "/webservice_app_version.php" +
                                "?app_id=" + applicationPref.getString(SharedPreferencesHelper.APP_PREF_APP_ID, "1") +
                                "&device_type=" + applicationPref.getString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE, "") +
                                "&lat=" + AppStaticFunctions.getLatitude(activity.getBaseContext()) +
                                "&lon=" + AppStaticFunctions.getLongitude(activity.getBaseContext()) +
                                "&devicetoken=" + applicationPref.getString(SharedPreferencesHelper.APP_PREF_DEVICE_ID, "") +
                                "&session_id=" + wsVersionPref.getString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_SESSION_ID, "") +
                                "&session_time=" + usageTime);
                Log.d(TAG, "versionUrl: " + versionUrl);
                URLConnection connForLaunch2WS = versionUrl.openConnection();
                // 30000 ms is 30 seconds each for connecting and reading; a timeout surfaces as an
                // IOException caught below and ends in the no-network dialog.
                connForLaunch2WS.setConnectTimeout(30000);
                connForLaunch2WS.setReadTimeout(30000);
                connForLaunch2WS.setDoInput(true);

                // The SAX reader pushes parse events into AppVersionWSParserHandler, which builds
                // the VersionChangeData read after parsing.
                SAXParserFactory spfForLaunch2WS = SAXParserFactory.newInstance();
                SAXParser parserForLaunch2WS = spfForLaunch2WS.newSAXParser();
                XMLReader readerForLaunch2WS = parserForLaunch2WS.getXMLReader();
                AppVersionWSParserHandler parserHandlerForLaunch2WS = new AppVersionWSParserHandler();
                readerForLaunch2WS.setContentHandler(parserHandlerForLaunch2WS);
                InputStream versionStream = connForLaunch2WS.getInputStream();
                // The stream is closed in finally, so it is released even when parsing throws.
                try {
                    readerForLaunch2WS.parse(new InputSource(versionStream));
                } finally {
                    versionStream.close();
                }
                this.version = parserHandlerForLaunch2WS.getAppVersionData();
                // Compared case-insensitively; a "00" falls through to return null with
                // deactivateApp set.
                if (version.getLaunch2WSVersionNumber().equalsIgnoreCase("00")) {
                    this.deactivateApp = true;
                } else {
                    return this.version;
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(VersionChangeData result) {
        String errorMessage, verNumberL2WS, verNumberBI2WS;

        // Read before the null check because the deactivation branch compares against it too.
        verNumberL2WS = wsVersionPref.getString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_WS_VERSION, "");

        if (result != null) {
            // Together with verNumberL2WS this picks one of four cases, all compared
            // case-insensitively. Example: stored launch "3" and images "5"; a response of "3"/"6"
            // flags BACKGROUND_IMAGES3, "4"/"5" flags LAUNCH3, "4"/"6" flags BOTH, and "3"/"5"
            // only logs.
            verNumberBI2WS = wsVersionPref.getString(SharedPreferencesHelper.WS_VERSION_PREF_BACKGROUND_IMAGES_WS_VERSION, "");

            // The new session id is saved on every response, before comparing versions, so
            // updateApp can carry it over after clearing.
            SharedPreferences.Editor edit = wsVersionPref.edit();
            edit.putString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_SESSION_ID, result.getSessionId());
            edit.apply();

            // Check app version

            if (result.getLaunch2WSVersionNumber().equalsIgnoreCase(verNumberL2WS) && !result.getBI2WSVersionNumber().equalsIgnoreCase(verNumberBI2WS)) {
                AppStaticFunctions.setCallWebservice(activity.getBaseContext(), WebService.BACKGROUND_IMAGES3);
                updateApp(result.getLaunch2WSVersionNumber(), result.getBI2WSVersionNumber());
                Log.i(TAG, "Launch2 App version Same and BI2 App version different");
            } else if (!result.getLaunch2WSVersionNumber().equalsIgnoreCase(verNumberL2WS) && result.getBI2WSVersionNumber().equalsIgnoreCase(verNumberBI2WS)) {
                AppStaticFunctions.setCallWebservice(activity.getBaseContext(), WebService.LAUNCH3);
                updateApp(result.getLaunch2WSVersionNumber(), result.getBI2WSVersionNumber());
                Log.i(TAG, "BI2 App version Same and Launch2 App version different");
            } else if (!result.getLaunch2WSVersionNumber().equalsIgnoreCase(verNumberL2WS)
                    && !result.getBI2WSVersionNumber().equalsIgnoreCase(verNumberBI2WS)) {
                AppStaticFunctions.setCallWebservice(activity.getBaseContext(), WebService.BOTH);
                updateApp(result.getLaunch2WSVersionNumber(), result.getBI2WSVersionNumber());
                Log.i("App Version", "Both Launch2 and BI2 App versions are different");
            } else {
                Log.i(TAG, "App versions Same");
            }
        } else {
            // deactivateApp is true only when version was parsed, so version is set here.
            if (deactivateApp) {
                // The dialog appears only when the stored launch version differs from the parsed
                // one, which is "00" here; a stored "00" only logs.
                if (!verNumberL2WS.equalsIgnoreCase(version.getLaunch2WSVersionNumber())) {
                    Log.i(TAG, "App is deactivated");
                    errorMessage = "This app is not currently being supported. Please check back later.";
                    DialogHelper.showInfoDialog(activity, activity.getResources().getString(R.string.app_main_name), errorMessage);
                } else {
                    Log.i(TAG, "App is already deactivated");
                }
            } else {
                // Reached both when there is no connection and when the request or parsing failed.
                errorMessage = "No network connection. Your previously downloaded content is available.";
                DialogHelper.showInfoDialog(activity, activity.getResources().getString(R.string.app_main_name), errorMessage);
            }
        }
    }

    /**
     * Replaces every stored version preference with the two given versions, keeping only the
     * session id, then restarts through the splash screen.
     */
    private void updateApp(String verNumberL2WS, String verNumberBI2WS) {
        SharedPreferences wsVersionPref = SharedPreferencesHelper.getWSVersionPref(activity);
        SharedPreferences.Editor edit = wsVersionPref.edit();

        // Android's editor applies clear before the puts of the same edit whatever the call order,
        // so the puts below survive; the getString below reads the preferences, not the editor,
        // and sees the id that onPostExecute's apply already placed in memory.
        edit.clear();

        // The session id that onPostExecute just stored is kept for the next request.
        edit.putString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_SESSION_ID, wsVersionPref.getString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_SESSION_ID, ""));

        edit.putString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_WS_VERSION, verNumberL2WS);
        edit.putString(SharedPreferencesHelper.WS_VERSION_PREF_BACKGROUND_IMAGES_WS_VERSION, verNumberBI2WS);
        edit.apply();
        AppStaticFunctions.setAppCameFromBackGround(activity.getBaseContext(), true);
        startSplashScreenActivity(activity);
    }

    private void startSplashScreenActivity(Activity activity) {
        Intent startSplashScreenInetnt;
        startSplashScreenInetnt = new Intent(activity, SplashScreenActivity.class);
        // CLEAR_TASK takes effect only with NEW_TASK: the new splash starts alone in a new task.
        startSplashScreenInetnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(startSplashScreenInetnt);
        // overridePendingTransition right after finish makes the given animations apply to this
        // closing transition.
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_finish_enter_bottom, R.anim.activity_finish_exit_bottom);
    }
}
