package com.zalnenor.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.fragments.HomeFragment;
import com.zalnenor.app.fragments.dialogs.GpsCheckDialog;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.helpers.FlurryHelper;
import com.zalnenor.app.helpers.QRCodeReaderHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.helpers.ToastHelper;
import com.openx.core.sdk.OXMManagersResolver;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * This activity represents module tile board screen with logo and Home fragment.
 */
public class TileBoardActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Same tag used by every log call in this activity that doesn't log under "AppTest" or "INFO".
     */
    private final String TAG = "TileBoardActivity";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the AdHelper initialize in onCreate. It runs after super.onDestroy, so the
        // base class tears down first.
        AdHelper.getInstance().release(this);
    }

    /**
     * The time interval (in milliseconds) used to get location update.
     */
    public final static int LOCATION_REQUEST_INTERVAL = 5000;
    /**
     * The fastest time interval (in milliseconds) for getting location update.
     */
    public final static int LOCATION_REQUEST_FASTEST_INTERVAL = 2500;

    private GoogleApiClient googleApiClient;
    private Context context;
    private GoogleCloudMessaging gcm;
    private String regId;
    private  SharedPreferences applicationPref;
    // Display request if play service is not available
    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private final int QR_SCANNER_REQUEST_CODE = 100;
    /**
     * Use this map to get access to specific tiles by an id.
     */
    public HashMap<String, View> targetViewMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FlurryHelper.sendAppVersion(this);
        // Assigned before super.onCreate, so anything the base class reads during its own onCreate
        // already sees NOT_SHOW_AD_TID. startMoreActivity passes the same value as TID_ARG.
        tileTid = AdHelper.NOT_SHOW_AD_TID;
        // Initialized before super.onCreate and released in onDestroy. Keep the two calls paired.
        AdHelper.getInstance().initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tile_board);
        showLogoImg();
        showMoreBtn();
        // The More button is fetched after showMoreBtn, so the listener goes onto the button being
        // shown.
        getMoreBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMoreActivity(TileBoardActivity.this);
            }
        });
        // Must be set before applicationPref is read and before the background registration task,
        // which uses applicationPref.
        context = this;
        // Getting SharedPreferences object
        applicationPref = SharedPreferencesHelper.getApplicationPreference(context);
        // Check if google play services APK installed and preform registration to push notifications if needed
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            // The stored ID is only read here. registerInBackground runs whether or not one was
            // found, and it overwrites regId when registration succeeds.
            regId = getRegistrationId(getApplicationContext());
            registerInBackground();
        } else {
            Log.i(TAG, "onCreate(): No valid Google Play Services APK found.");
        }

        if (savedInstanceState == null) {
            // Preparing OpenXMobile window. Called only on first creation
            OXMManagersResolver.getInstance().prepare(this);
        }

        // Set logo and module icon
        setLogo(this, getLogoImg());
        // Set Home fragment
        setFragment(new HomeFragment(), R.id.home_fragment_container);

        // Location consent is asked until the user has answered either way.
        SharedPreferences locationPref = SharedPreferencesHelper.getLocationPref(this);
        if (locationPref.getBoolean(SharedPreferencesHelper.LOCATION_PREF_ASK_FOR_LOC, true)
                && !locationPref.contains(SharedPreferencesHelper.LOCATION_PREF_ALLOWED)) {
            showLocationDialog(getString(R.string.app_main_name),
                    "Allow the app to use your current location for the publication's local content?");
        }

        // The channel ID and tags are only logged. Nothing else in this class uses them.
        String apid = UAirship.shared().getPushManager().getChannelId();
        Log.d("AppTest", "My Application Channel ID: " + apid);

        Set<String> tags = UAirship.shared().getPushManager().getTags();
        Log.d("AppTest", "...updated ua tags...");
        for (String tag : tags) {
            Log.d("AppTest", "updated ua tag: " + tag);
        }

    }

    /**
     * The TID_ARG value matches tileTid set in onCreate. overridePendingTransition must follow
     * startActivity so the slide animation applies to this launch.
     */
    private void startMoreActivity(Activity activity) {
        Intent moreActivityIntent = new Intent(activity, MoreActivity.class);
        moreActivityIntent.putExtra("TID_ARG", AdHelper.NOT_SHOW_AD_TID);
        activity.startActivity(moreActivityIntent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side,
                R.anim.activity_start_exit_right_side);
    }

    @Override
    protected void onResume() {
        // The result is ignored here. On each resume this can show the Play services error dialog
        // again, or finish the activity on an unsupported device.
        super.onResume();
        // Check if play service is running
        checkPlayServices();
    }

    /**
     * Set logo image from file retrieved from shared preference.
     *
     * @param context
     *            {@link android.content.Context} activity`s context.
     * @param imageView
     *            {@link android.widget.ImageView} image view for storing logotype.
     */
    private void setLogo(Context context, ImageView imageView) {
        // A null or empty path leaves the image view unchanged. So does a missing file or a file
        // that BitmapFactory cannot decode, which returns null.
        SharedPreferences logoImagePathPref = SharedPreferencesHelper.getLogoImagePathPref(context);
        String logoImagePath = logoImagePathPref.getString(SharedPreferencesHelper.LOGO_IMAGE_PREF_PATH, null);
        Log.d(TAG, "setLogo(): logoImagePath: " + logoImagePath);

        if (!TextUtils.isEmpty(logoImagePath)) {
            File imageFile = new File(logoImagePath);

            if (imageFile.exists()) {
                Bitmap image = BitmapFactory.decodeFile(logoImagePath);

                if (image != null) {
                    imageView.setImageBitmap(image);
                }
            } else {
                Log.d(TAG, "setLogo(): image file does not exist");
            }
        }
    }

    /**
     * Get the registration ID for an application.
     *
     * @param context
     *            {@link android.content.Context} application`s context.
     * @return {@link java.lang.String} Registration ID if exists or empty string
     */
    private String getRegistrationId(Context context) {
        // Returns "" in two cases: nothing has been stored yet, or the ID was stored under a
        // different app version. In either case the caller must treat the device as unregistered.
        SharedPreferences RegKeyPref = SharedPreferencesHelper.getRegistrationIDPref(context);
        String registrationId = RegKeyPref.getString(SharedPreferencesHelper.REGISTRATION_ID_PREF_REG_ID, "");

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear registration ID
        int registeredVersion = RegKeyPref.getInt(SharedPreferencesHelper.REGISTRATION_ID_PREF_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion(Context context) {
        // The app's own package is always installed, so NameNotFoundException is turned into an
        // unchecked exception instead of a fallback value.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Check the service on the device. If it`s available returns true, otherwise display an error dialog
     * or end activity.
     *
     * @return {@link java.lang.Boolean} true or false based upon the availability google play service.
     */
    private boolean checkPlayServices() {
        // Returns false in both failure cases. On a recoverable error the user gets the resolution
        // dialog. On an unrecoverable one the activity is finished.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Preform registration to push notifications using Google GCM service.
     */
    private void registerInBackground() {
        // gcm.register and the HTTP post are blocking network calls, so they run on the AsyncTask
        // background thread. Only the log in onPostExecute runs on the main thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = "";

                try {
                    // gcm is set in onCreate before this task starts. The check only covers the
                    // case where it is still null.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
                    }
                    String sender_id = getResources().getString(R.string.gcm_sender_id);
                    // If register throws IOException, nothing is sent or stored. Any previously
                    // stored ID and version stay as they were.
                    regId = gcm.register(sender_id);
                    msg = "Device registered";

                    // Send app and device info to backend (necessary for push messages)
                    sendRegistrationIdToBackend(getBaseContext(), regId);

                    // Store and save registration id and app version for further use
                    storeRegistrationId(getBaseContext(), regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(TAG, msg);
            }

            /**
             * Sending the Registration ID to the backend service along with other
             * device/app specific properties which will be used to send push
             * notifications to the device.
             *
             * @param context
             *            {@link android.content.Context} applications context.
             * @param regId
             *            {@link java.lang.String} Registration ID on google service
             */
            private void sendRegistrationIdToBackend(Context context, String regId) {
                try
                {
                    Log.i(TAG, "Sending Registration id to Backend");
                    // Create a new Post Header
                    context.getApplicationContext();
                    // The endpoint is built from the WSURL preference plus a fixed path. Its value
                    // comes from application preferences that this class only reads.
                    HttpPost httppost = new HttpPost(applicationPref.getString("WSURL","")+"/webservice_pn.php");

                        //Add parameters
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        // App_Id falls back to "1". lat and lon come from the last values stored
                        // through AppStaticFunctions, which setUserLocation or the deny branch of
                        // the location dialog may have written.
                        nameValuePairs.add(new BasicNameValuePair("app_id", applicationPref.getString("App_Id", "1")));
                        nameValuePairs.add(new BasicNameValuePair("device_type", applicationPref.getString("DeviceType", "") ));
                        nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(AppStaticFunctions.getLatitude(getBaseContext())) ));
                        nameValuePairs.add(new BasicNameValuePair("lon", String.valueOf(AppStaticFunctions.getLongitude(getBaseContext()))));
                        nameValuePairs.add(new BasicNameValuePair("static_device_id", applicationPref.getString("Device_id", "") ));
                        // dynamic_device_token is the fresh GCM ID, not the stored one.
                        nameValuePairs.add(new BasicNameValuePair("dynamic_device_token", regId));
                        nameValuePairs.add(new BasicNameValuePair("push_news", "1"));
                        nameValuePairs.add(new BasicNameValuePair("push_deals", "1"));
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        //load the parameters
                        DefaultHttpClient hc = new DefaultHttpClient();
                        // The response is neither read nor checked. Any HTTP status counts as
                        // success, and only thrown exceptions are logged as errors.
                        hc.execute(httppost);
                        hc.getConnectionManager().shutdown();

                    Log.i(TAG, "Sending Registration id to Backend was Successful");
                }
                catch (UnsupportedEncodingException e) {
                    Log.i(TAG, "Error Occurred Sending Registration id to Backend-");
                    e.printStackTrace();

                } catch (ClientProtocolException e) {
                    Log.i(TAG, "Error Occurred Sending Registration id to Backend--");
                    e.printStackTrace();

                } catch (IOException e) {
                    Log.i(TAG, "Error Occurred Sending Registration id to Backend---");
                    e.printStackTrace();
                }

            }

            /**
             * Store Registration ID and application version in a preferences.
             *
             * @param context
             *            {@link android.content.Context} applications context.
             * @param regId
             *            {@link java.lang.String} Registration ID on the google service.
             */
            private void storeRegistrationId(Context context, String regId) {
                // Storing the ID together with the current versionCode lets getRegistrationId
                // reject it after an app update. commit() writes synchronously, which is
                // acceptable here because this runs on the background thread.
                SharedPreferences RegKeyPref = SharedPreferencesHelper.getRegistrationIDPref(context);
                int appVersion = getAppVersion(context);
                Log.i(TAG, "Saving regId on app version " + appVersion);
                SharedPreferences.Editor editor = RegKeyPref.edit();
                editor.putString(SharedPreferencesHelper.REGISTRATION_ID_PREF_REG_ID, regId);
                editor.putInt(SharedPreferencesHelper.REGISTRATION_ID_PREF_APP_VERSION, appVersion);
                editor.commit();
            }

        }.execute(null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d("INFO", "onActivityResult");

        // Only the QR scanner result is handled. Other request codes, including the Play services
        // resolution dialog's, fall through with no action.
        switch(requestCode) {
            case QR_SCANNER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    QRCodeReaderHelper.handleQRScannerResult(this, intent);
                } else {
                    Log.d("INFO", "...Error output code scanner ");
                }
                break;
        }

    }

    /**
     * Stop location updates when activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // stopLocationUpdates also disconnects the client. Within this class a new client is only
        // built from the "Allow" button of the location dialog.
        stopLocationUpdates();
    }

    /**
     * Try to create {@link com.google.android.gms.common.api.GoogleApiClient} instance and connect to Google play service.
     */
    protected void buildAndConnectGoogleApiClient() {
        // The client uses the application context, while callbacks go to this activity. Each call
        // replaces the previous googleApiClient reference.
        googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * Set ups and returns location update request object.
     *
     * @return {@link com.google.android.gms.location.LocationRequest} location update request object.
     */
    protected LocationRequest createLocationRequest() {
        // Asks for a fix every 5000 ms, accepts one as often as every 2500 ms, and prefers high
        // accuracy.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(LOCATION_REQUEST_INTERVAL);
        mLocationRequest.setFastestInterval(LOCATION_REQUEST_FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return mLocationRequest;
    }

    /**
     * Start to get update location.
     */
    protected void startLocationUpdates() {
        // Updates can only be requested on a connected client. This call is made from onConnected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, createLocationRequest(), this);
        }
    }

    /**
     * Stop getting updated location from Google Play Service.
     */
    protected void stopLocationUpdates() {
        // Updates are removed before disconnecting, because removal needs a connected client. When
        // the client is null or not connected, this does nothing.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient, this);
            // Disconnect google api client
            googleApiClient.disconnect();
        }
    }

    /**
     * Set current user location for future use.
     *
     * @param location {@link android.location.Location} new user location.
     */
    private void setUserLocation(Location location) {
        // Coordinates are saved through AppStaticFunctions so later readers, such as the push
        // registration post, can use them.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        AppStaticFunctions.setLatitude(getBaseContext(),latitude);
        AppStaticFunctions.setLongitude(getBaseContext(),longitude);
    }

    /**
     * Method that gets called when {@link com.google.android.gms.common.api.GoogleApiClient} is connected to
     * play service.
     *
     * @param dataBundle {@link android.os.Bundle} bundle with data.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        // getLastLocation can be null when no fix is known yet. In that case the stored
        // coordinates stay unchanged until onLocationChanged delivers one.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (mLastLocation != null) {
            setUserLocation(mLastLocation);
        }

        startLocationUpdates();
    }

    /**
     * Method that gets called when {@link com.google.android.gms.common.api.GoogleApiClient} is suspended.
     *
     * @param i {@link java.lang.Integer}
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Method that gets called when {@link com.google.android.gms.common.api.GoogleApiClient} failed to connect
     * to play service.
     *
     * @param result {@link com.google.android.gms.common.ConnectionResult}
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only a toast is shown. No retry or resolution is attempted.
        ToastHelper.showErrorToast(getApplicationContext(), result.toString());
    }

    /**
     * Method that gets called when {@link com.google.android.gms.common.api.GoogleApiClient} received a new
     * location update.
     *
     * @param location {@link android.location.Location}
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
           // The first non-null location stops updates and disconnects the client. Each connection
           // therefore yields at most one fix from this callback.
           stopLocationUpdates();
           setUserLocation(location);
        }
    }


    /**
     * Show location service acceptance dialog. After click on "Allow" application request
     * access to user`s current location.
     */
    private void showLocationDialog(String dialogTitle, String dialogMessage) {
        // One editor is shared by both button listeners, and each listener calls apply on its own
        // changes.
        SharedPreferences locationPref = SharedPreferencesHelper.getLocationPref(this);
        final SharedPreferences.Editor editor = locationPref.edit();

        AlertDialog.Builder locationAlertDialog = new AlertDialog.Builder(this);

        // Inflates dialog layout
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);

        TextView titleTxt = (TextView) view.findViewById(R.id.dialog_title);
        TextView messageTxt = (TextView) view.findViewById(R.id.dialog_text);

        titleTxt.setText(dialogTitle);
        messageTxt.setText(dialogMessage);

        // Setup dialog
        locationAlertDialog.setCancelable(false);
        locationAlertDialog.setView(view);
        // The positive button is "Don't Allow" and the negative button is "Allow". Swapping the
        // labels would swap the stored consent.
        locationAlertDialog.setPositiveButton("Don't Allow", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                editor.putBoolean(SharedPreferencesHelper.LOCATION_PREF_ALLOWED, false);
                editor.putBoolean(SharedPreferencesHelper.LOCATION_PREF_GET_LOCATION, false);
                // Revert location asking settings
                editor.putBoolean(SharedPreferencesHelper.LOCATION_PREF_ASK_FOR_LOC, false);
                editor.apply();

                // Revert location back to default location
                AppStaticFunctions.setLatitude(getBaseContext(), AppStaticFunctions.USA_LATITUDE);
                AppStaticFunctions.setLongitude(getBaseContext(), AppStaticFunctions.USA_LONGITUDE);
            }
        });
        locationAlertDialog.setNegativeButton("Allow", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Show location settings alert if gps is disable
                if (!GpsCheckDialog.isGpsEnabled(TileBoardActivity.this)) {
                    showLocationAlert();
                }

                editor.putBoolean(SharedPreferencesHelper.LOCATION_PREF_ALLOWED, true);
                editor.putBoolean(SharedPreferencesHelper.LOCATION_PREF_GET_LOCATION, true);
                editor.putBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_LOC, true);
                editor.apply();

                buildAndConnectGoogleApiClient();
            }
        });

        // Cancelable is set false on both the builder and the dialog, so it closes only through
        // one of its buttons.
        AlertDialog dialog = locationAlertDialog.create();
        dialog.setCancelable(false);
        dialog.show();

        // Buttons are looked up after show(). The null checks keep the restyling optional if a
        // button is absent.
        Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (positiveBtn != null) {
            positiveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_bg_selector));
            positiveBtn.setTextColor(getResources().getColorStateList(R.color.button_text_color_selector));
        }

        Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (negativeBtn != null) {
            negativeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_bg_selector));
            negativeBtn.setTextColor(getResources().getColorStateList(R.color.button_text_color_selector));
        }
    }

    /**
     * Show gps alert and set up to navigate user to GPS disable settings.
     */
    private void showLocationAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // Inflates dialog layout
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);

        TextView titleTxt = (TextView) view.findViewById(R.id.dialog_title);
        TextView messageTxt = (TextView) view.findViewById(R.id.dialog_text);

        titleTxt.setText("GPS alert!");
        messageTxt.setText("Please turn on your GPS to use location service for the application");

        alert.setView(view);
        // The positive button is "Cancel" and only dismisses. The negative button "Ok" opens
        // location settings.
        alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is started before dismissing this dialog.
                startActivity(gpsOptionsIntent);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.setCancelable(false);
        dialog.show();

        Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (positiveBtn != null) {
            positiveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_bg_selector));
            positiveBtn.setTextColor(getResources().getColorStateList(R.color.button_text_color_selector));
        }

        Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (negativeBtn != null) {
            negativeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_bg_selector));
            negativeBtn.setTextColor(getResources().getColorStateList(R.color.button_text_color_selector));
        }
    }
}
