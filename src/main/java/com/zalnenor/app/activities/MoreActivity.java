/*
 * Hosts the More section: a list fragment in main_fragment_container and, when the layout also has
 * fragment_container, a detail pane beside it. The list rows and the fragment callbacks call
 * showDetails, showInfoDetails, showFeedbackDetails and the listener methods, which swap the
 * detail fragment and record the screen shown in currentMainFragment. onBackPressed reads that
 * field to pick the parent screen, so every navigation step must keep it in step with the fragment
 * actually shown. On first use a background thread fetches a remote XML service and feeds it to
 * MoreParser, and the info pages later read their URLs from the More preferences. Leaving Settings
 * by Back also stores the typed fixed location after range checks.
 */
package com.zalnenor.app.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.EditText;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.fragments.RssListFragment;
import com.zalnenor.app.fragments.UAFragment;
import com.zalnenor.app.fragments.more.FeedbackFragment;
import com.zalnenor.app.fragments.more.InfoFragment;
import com.zalnenor.app.fragments.more.MoreFragment;
import com.zalnenor.app.fragments.more.SettingsFragment;
import com.zalnenor.app.fragments.more.SubmitNewsFragment;
import com.zalnenor.app.fragments.more.WebFragment;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.FacebookShare;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.QRCodeReaderHelper;
import com.zalnenor.app.helpers.ShareHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.helpers.ToastHelper;
import com.zalnenor.app.parser.MoreParser;
import com.openx.errors.AdError;
import com.openx.view.AdEventsListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Main activity that hold the fragments for More section.
 */
public class MoreActivity extends BaseActivity implements SettingsFragment.SettingsFragmentListener, UAFragment.UAFragmentListener {

    /**
     * Tag for every debug log written by logger and by the ad listener.
     */
    private final String TAG = "MoreActivity";

    /**
     * Screens this activity can show. Back maps each one to its parent: SUBMIT_NEWS_TC goes to
     * SUBMIT_NEWS, INFO_WEB to INFO, PUSH_CATEGORIES to SETTINGS, and the rest go to MORE.
     */
    private enum CurrentMainFragment {
        MORE, SAVED_ARTICLES, SUBMIT_NEWS, SUBMIT_NEWS_TC, INFO, INFO_WEB, SETTINGS, PUSH_CATEGORIES, FEEDBACK
    }

    /**
     * Starts at MORE, the list itself. Any method that swaps the shown fragment must set this too,
     * or Back will rebuild the wrong screen.
     */
    private CurrentMainFragment currentMainFragment = CurrentMainFragment.MORE;

    private SharedPreferences morePreferences;
    private SharedPreferences appPreferences;

    /**
     * Set once in onCreate from the inflated layout. Every navigation method uses it to choose
     * between the detail container and the single main container.
     */
    private boolean dualPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the field already holds the intent value, or 1 when no
        // extra is given, when the base class's onCreate runs.
        tileTid = getIntent().getIntExtra("TID_ARG", 1); // Retrieve tid if given.

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        showTitle();
        setTitle(getResources().getString(R.string.title_activity_more));

        appPreferences = SharedPreferencesHelper.getApplicationPreference(MoreActivity.this);
        morePreferences = SharedPreferencesHelper.getMorePreferences(MoreActivity.this);

        // Check if more webservice was NOT called before
        if (!morePreferences.getBoolean(SharedPreferencesHelper.MORE_PREF_MORE_PARSED, false)) {
            // The network fetch and parse run off the main thread. Any parser, SAX or IO failure
            // is only printed, and the screen carries on without the fetched data.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        parseMoreWebservice();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

        // Must come after setContentView: a layout without fragment_container returns null here
        // and gives single-pane mode.
        dualPane = findViewById(R.id.fragment_container) != null;
        setFragment(new MoreFragment(), R.id.main_fragment_container);

        if (dualPane) {
            // In two-pane mode the detail pane opens on saved articles at once. Because
            // currentMainFragment is still MORE, the guard in case 0 lets the fragment be added.
            showDetails(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the parent of the current screen. Only from MORE does the normal Back
        // handling run and close the activity.
        switch (currentMainFragment) {
            case MORE:
                logger("onBack");
                super.onBackPressed();
                break;

            case SAVED_ARTICLES:
                logger("Article");
                setMoreFragment();
                break;

            case SUBMIT_NEWS:
                logger("News");
                setMoreFragment();
                break;

            case SUBMIT_NEWS_TC:
                logger("News TC");
                if (dualPane) {
                    // A new SubmitNewsFragment is built here rather than an earlier one being
                    // restored, in the same container the terms page used.
                    setFragmentWithBackAndAnimation(new SubmitNewsFragment(), R.id.fragment_container);
                } else {
                    setFragmentWithBackAndAnimation(new SubmitNewsFragment(), R.id.main_fragment_container);
                }
                setTitle("Submit News");
                currentMainFragment = CurrentMainFragment.SUBMIT_NEWS;
                break;

            case INFO:
                logger("info");
                setMoreFragment();
                break;

            case INFO_WEB:
                // From a web page opened by showInfoDetails, Back rebuilds the info list and sets
                // INFO, so a second Back reaches More.
                if (dualPane) {
                    setFragmentWithBackAndAnimation(new InfoFragment(), R.id.fragment_container);
                } else {
                    setFragmentWithBackAndAnimation(new InfoFragment(), R.id.main_fragment_container);
                }
                setTitle("Info");
                logger("InfoWeb");
                currentMainFragment = CurrentMainFragment.INFO;
                break;

            case SETTINGS:
                logger("Settings");
                // The location fields are looked up through the activity's views, so this runs
                // before setMoreFragment swaps the fragments away.
                setWriteNewLocation();
                setMoreFragment();
                break;

            case PUSH_CATEGORIES:
                // The push categories screen is opened from Settings, so Back rebuilds Settings
                // and sets SETTINGS again.
                if (dualPane) {
                    setFragmentWithBackAndAnimation(SettingsFragment.newInstance(), R.id.fragment_container);
                } else {
                    setFragmentWithBackAndAnimation(SettingsFragment.newInstance(), R.id.main_fragment_container);
                }
                setTitle("Settings");
                currentMainFragment = CurrentMainFragment.SETTINGS;
                break;

            case FEEDBACK:
                logger("feedback");
                setMoreFragment();
                break;
        }
    }

    /**
     * Two-pane mode keeps MoreFragment in the list pane and removes every other fragment the
     * manager holds, each in its own transaction, which leaves the detail pane empty. Classes are
     * compared by simple name, and null entries from getFragments are skipped. Single-pane mode
     * puts a new MoreFragment in the main container instead.
     */
    private void setMoreFragment() {
        if (dualPane) {
            // clear all fragment back stack
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.getClass().getSimpleName().equals(MoreFragment.class.getSimpleName()))
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } else {
            setFragmentWithBackAndAnimation(new MoreFragment(), R.id.main_fragment_container);
        }

        setTitle("More");
        currentMainFragment = CurrentMainFragment.MORE;
    }

    /**
     * index is the tapped row: 0 saved articles, 1 submit news, 2 QR code, 3 info, 4 settings, 5
     * feedback. Each fragment case does nothing if that screen is already current, so tapping the
     * same row twice does not reload it. Any other index is ignored.
     */
    public void showDetails(int index) {
        logger("show details");
        switch (index) {
            case 0: // Saved articles
                if (currentMainFragment != CurrentMainFragment.SAVED_ARTICLES) {
                    if (dualPane) {
                        setFragmentWithAnimation(createRssListFragment(), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(createRssListFragment(), R.id.main_fragment_container);
                    }
                    setTitle("Saved Articles");
                    currentMainFragment = CurrentMainFragment.SAVED_ARTICLES;
                }
                break;

            case 1: // Submit News
                if (currentMainFragment != CurrentMainFragment.SUBMIT_NEWS) {
                    if (dualPane) {
                        setFragmentWithAnimation(new SubmitNewsFragment(), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(new SubmitNewsFragment(), R.id.main_fragment_container);
                    }
                    setTitle("Submit News");
                    currentMainFragment = CurrentMainFragment.SUBMIT_NEWS;
                }
                break;

            case 2: // QR code
                // Only opens a chooser dialog and leaves currentMainFragment unchanged. A scan
                // result comes back through onActivityResult.
                QRCodeReaderHelper.createCustomChooserDialog(MoreActivity.this);
                break;

            case 3: // Info
                if (currentMainFragment != CurrentMainFragment.INFO) {
                    if (dualPane) {
                        setFragmentWithAnimation(new InfoFragment(), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(new InfoFragment(), R.id.main_fragment_container);
                    }
                    setTitle("Info");
                    currentMainFragment = CurrentMainFragment.INFO;
                }
                break;

            case 4: // Settings
                if (currentMainFragment != CurrentMainFragment.SETTINGS) {
                    if (dualPane) {
                        setFragmentWithAnimation(new SettingsFragment(), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(new SettingsFragment(), R.id.main_fragment_container);
                    }
                    setTitle(getResources().getString(R.string.title_activity_settings));
                    currentMainFragment = CurrentMainFragment.SETTINGS;
                }
                break;

            case 5: // SEND FEEDBACK
                if (currentMainFragment != CurrentMainFragment.FEEDBACK) {
                    if (dualPane) {
                        setFragmentWithAnimation(new FeedbackFragment(), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(new FeedbackFragment(), R.id.main_fragment_container);
                    }
                    setTitle("Feedback");
                    currentMainFragment = CurrentMainFragment.FEEDBACK;
                }
                break;
        }
    }

    /**
     * Rows of the feedback screen. Row 0 opens SubmitNewsFragment under a feedback title but
     * leaves currentMainFragment at FEEDBACK, so Back from it returns to More, not to the feedback
     * list. Rows 1 and 2 open no fragment.
     */
    public void showFeedbackDetails(int index) {
        switch (index) {
            case 0: // Send Us Feedback
                if (dualPane) {
                    setFragmentWithAnimation(new SubmitNewsFragment(), R.id.fragment_container);
                } else {
                    setFragmentWithAnimation(new SubmitNewsFragment(), R.id.main_fragment_container);
                }
                setTitle("Send Us Feedback");
                break;

            case 1: // Rate Us
                // The store page is opened only when a connection is found. Otherwise a dialog is
                // shown and nothing is started.
                if (InternetHelper.checkInternetConnection(MoreActivity.this)) {
                    final String appPackageName = getPackageName();

                    try {
                        // The market: scheme is handled by an installed store app. If no activity
                        // handles it, ActivityNotFoundException is caught and the same details
                        // page is opened as an https link, which a browser can show.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                } else {
                    DialogHelper.showNoInternetConnectionDialog(this);
                }
                break;

            case 2: // Share
                // which is the position of the tapped entry in the share dialog's list. Any value
                // other than 0 to 3 does nothing.
                DialogHelper.showShareDialog(MoreActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: // Facebook
                                FacebookShare.getInstance().shareApp(MoreActivity.this);
                                break;

                            case 1: // Twitter.
                                ShareHelper.shareAppOnTwitter(MoreActivity.this);
                                break;

                            case 2: // Sms
                                ShareHelper.shareAppOnSms(MoreActivity.this);
                                break;

                            case 3: // Email
                                ShareHelper.shareAppOnEmail(MoreActivity.this);
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * Each row reads its page URL from the More preferences. getString returns null when the key
     * was never stored; then an error toast is shown and the screen and currentMainFragment stay
     * as they are. On success INFO_WEB is set, so Back rebuilds the info list.
     */
    public void showInfoDetails(int index) {
        switch (index) {
            case 0: // About Us
                String aboutUsUrl = morePreferences.getString(SharedPreferencesHelper.MORE_PREF_ABOUT_US, null);
                if (aboutUsUrl != null) {
                    if (dualPane) {
                        setFragmentWithAnimation(WebFragment.create(aboutUsUrl), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(WebFragment.create(aboutUsUrl), R.id.main_fragment_container);
                    }
                    setTitle("About Us");
                    currentMainFragment = CurrentMainFragment.INFO_WEB;
                } else {
                    ToastHelper.showErrorToast(this, "Not a valid URL");
                }
                break;

            case 1: // About Deals
                String aboutDealsUrl = morePreferences.getString(SharedPreferencesHelper.MORE_PREF_ABOUT_DEALS, null);
                if (aboutDealsUrl != null) {
                    if (dualPane) {
                        setFragmentWithAnimation(WebFragment.create(aboutDealsUrl), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(WebFragment.create(aboutDealsUrl), R.id.main_fragment_container);
                    }
                    setTitle("About Offers");
                    currentMainFragment = CurrentMainFragment.INFO_WEB;
                } else {
                    ToastHelper.showErrorToast(this, "Not a valid URL");
                }
                break;

            case 2: // Advertising Info
                String adInfoUrl = morePreferences.getString(SharedPreferencesHelper.MORE_PREF_ADV_INFO, null);
                if (adInfoUrl != null) {
                    if (dualPane) {
                        setFragmentWithAnimation(WebFragment.create(adInfoUrl), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(WebFragment.create(adInfoUrl), R.id.main_fragment_container);
                    }
                    setTitle("Advertising Info");
                    currentMainFragment = CurrentMainFragment.INFO_WEB;
                } else {
                    ToastHelper.showErrorToast(this, "Not a valid URL");
                }
                break;

            case 3: // Terms and Conditions
                String tcUrl = morePreferences.getString(SharedPreferencesHelper.MORE_PREF_TC, null);
                if (tcUrl != null) {
                    if (dualPane) {
                        setFragmentWithAnimation(WebFragment.create(tcUrl), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(WebFragment.create(tcUrl), R.id.main_fragment_container);
                    }
                    setTitle("Terms and Conditions");
                    currentMainFragment = CurrentMainFragment.INFO_WEB;
                } else {
                    ToastHelper.showErrorToast(this, "Not a valid URL");
                }
                break;

            case 4: // Privacy Policy
                String privacyUrl = morePreferences.getString(SharedPreferencesHelper.MORE_PREF_PRIVACY, null);
                if (privacyUrl != null) {
                    if (dualPane) {
                        setFragmentWithAnimation(WebFragment.create(privacyUrl), R.id.fragment_container);
                    } else {
                        setFragmentWithAnimation(WebFragment.create(privacyUrl), R.id.main_fragment_container);
                    }
                    setTitle("Privacy Policy");
                    currentMainFragment = CurrentMainFragment.INFO_WEB;
                } else {
                    ToastHelper.showErrorToast(this, "Not a valid URL");
                }
                break;
        }
    }

    /**
     * The URL comes from a string resource, not from the fetched preferences, so no null check is
     * needed. SUBMIT_NEWS_TC makes Back rebuild the submit form rather than return to More.
     */
    public void showSubmitNewsTC() {
        String tcUrl = getResources().getString(R.string.submit_news_terms_and_conditions_url);
        if (dualPane) {
            setFragmentWithAnimation(WebFragment.create(tcUrl), R.id.fragment_container);
        } else {
            setFragmentWithAnimation(WebFragment.create(tcUrl), R.id.main_fragment_container);
        }
        setTitle("Terms and Conditions");
        currentMainFragment = CurrentMainFragment.SUBMIT_NEWS_TC;
    }

    /**
     * The list fragment takes its mode from the TYPE_ARG argument, and SAVED_TYPE is passed here.
     * The bundle must be set before the fragment is added.
     */
    private RssListFragment createRssListFragment() {
        RssListFragment rssListFragment = new RssListFragment();

        Bundle args = new Bundle();
        args.putInt("TYPE_ARG", AppStaticFunctions.SAVED_TYPE);
        rssListFragment.setArguments(args);

        return rssListFragment;
    }

    private void parseMoreWebservice() throws ParserConfigurationException, SAXException, IOException {
        // Builds a GET URL from the stored service base URL and query parameters: current latitude
        // and longitude, device token, app id, the two push flags (0 when unset) and device type.
        // The values are joined in as they are.
        String moreUrl = appPreferences.getString(SharedPreferencesHelper.APP_PREF_WS_URL, null) +
                "/webservice_more.php?lat=" + AppStaticFunctions.getLatitude(getBaseContext()) + "&lon=" + AppStaticFunctions.getLongitude(getBaseContext()) +
                "&devicetoken=" + appPreferences.getString(SharedPreferencesHelper.APP_PREF_DEVICE_ID, null) +
                "&app_id=" + appPreferences.getString(SharedPreferencesHelper.APP_PREF_APP_ID, null) +
                "&push_deals=" + appPreferences.getInt(SharedPreferencesHelper.APP_PREF_PUSH_DEALS, 0) +
                "&push_news=" + appPreferences.getInt(SharedPreferencesHelper.APP_PREF_PUSH_NEWS, 0) +
                "&device_type=" + appPreferences.getString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE, "");
        Log.d(TAG, "parseMoreWebservice():  moreUrl: " + moreUrl);

        // Built before the parser setup, so a malformed address fails with MalformedURLException,
        // an IOException, before any parser is made.
        URL url = new URL(moreUrl);

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // Do not resolve external entities from the remote document
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // The handler gets this activity as its context. Its callbacks run on the worker thread
        // that called this method.
        MoreParser moreHandler = new MoreParser(this);
        xr.setContentHandler(moreHandler);

        // The connection opens only here, after the reader is fully set up. The finally block
        // closes the stream whether parse returns or throws.
        InputStream stream = url.openStream();
        try {
            xr.parse(new InputSource(stream));
        } finally {
            stream.close();
        }
    }

    /**
     * Lets other code set the screen that Back will read, without changing the fragment shown.
     */
    public void setCurrentMainFragment(CurrentMainFragment currentMainFragment) {
        this.currentMainFragment = currentMainFragment;
    }

    /**
     * Runs only when the fixed-location preference is on. With both fields filled, each value goes
     * through its range check. If either field is empty, a toast is shown, the empty coordinate is
     * stored from the current location, and the filled one is still checked. Example: latitude
     * empty and longitude "20" store the current latitude and longitude 20.
     */
    @SuppressLint("ShowToast")
    private void setWriteNewLocation() {

        SharedPreferences locationPref = SharedPreferencesHelper.getLocationPref(getApplicationContext());
        if (locationPref.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_FIX_LOC, false)) {
            EditText edtLat = (EditText) findViewById(R.id.edt_latitude_edit);
            EditText edtLon = (EditText) findViewById(R.id.edt_longitude_edit);
            if (!edtLat.getText().toString().equals("") && !edtLon.getText().toString().equals("")) {
                locationLat(edtLat);
                locationLng(edtLon);
            } else {
                logger("One or two locations text field is empty");
                ToastHelper.showErrorToast(MoreActivity.this, "Error location! Longitude add to real location");
                if (edtLat.getText().toString().equals("")) {
                    AppStaticFunctions.setLatitudeFixed(getBaseContext(), AppStaticFunctions.getLatitude(getBaseContext()));
                } else {
                    locationLat(edtLat);
                }
                if (edtLon.getText().toString().equals("")) {
                    AppStaticFunctions.setLongitudeFixed(getBaseContext(), AppStaticFunctions.getLongitude(getBaseContext()));
                } else {
                    locationLng(edtLon);
                }
            }
        }
    }

    private void locationLat(EditText edText) {
        // Accepts values from -90 to 90 inclusive. For example, 45.5 is stored; 100 or a partial
        // number such as "-" is rejected, the current latitude is written back and a toast is shown.
        double latitude;
        try {
            latitude = Double.valueOf(edText.getText().toString());
        } catch (NumberFormatException e) {
            // NaN makes both range comparisons false, so text that is not a number takes the
            // rejection branch, just like an out-of-range value.
            latitude = Double.NaN;
        }
        // Both bounds are inclusive, so 90 and -90 are accepted.
        if (latitude <= 90 && latitude >= -90) {
            AppStaticFunctions.setLatitudeFixed(getBaseContext(), latitude);
            logger("Location latitude is Ok");
        } else {
            ToastHelper.showErrorToast(MoreActivity.this, "Error location latitude! Latitude add to real location!");
            AppStaticFunctions.setLatitudeFixed(getBaseContext(), AppStaticFunctions.getLatitude(getBaseContext()));
            logger("Location latitude is fail");
        }
    }

    private void locationLng(EditText edText) {
        // Bounds are -180 to 180. Out of range or a partial number, the current longitude is kept
        // in place of the typed value.
        double longitude;
        try {
            longitude = Double.valueOf(edText.getText().toString());
        } catch (NumberFormatException e) {
            // NaN fails both comparisons below, so unparsable text is treated like an out-of-range
            // value.
            longitude = Double.NaN;
        }
        // Inclusive bounds: 180 and -180 are stored as typed, while 180.1 is replaced.
        if (longitude <= 180 && longitude >= -180) {
            logger("Location longitude is Ok");
            AppStaticFunctions.setLongitudeFixed(getBaseContext(), longitude);

        } else {
            logger("Location longitude is fail");
            AppStaticFunctions.setLongitudeFixed(getBaseContext(), AppStaticFunctions.getLongitude(getBaseContext()));
            ToastHelper.showErrorToast(MoreActivity.this, "Error location longitude! Longitude add to real location");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first, so the base class sees every result before this method does.
        super.onActivityResult(requestCode, resultCode, data);
        // A QR code read from the More list is handled as TileBoardActivity handles it.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            QRCodeReaderHelper.handleQRScannerResult(this, data);
        }
        // FeedbackFragment, if it is attached, receives every result whatever the request code or
        // result code, including a QR result already handled above.
        Fragment fragment = getFragment(FeedbackFragment.class);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void logger(String message) {
        Log.d(TAG, "Button pressed is ... " + message);
    }

    /**
     * Each callback only writes a debug log and does not change any screen state.
     */
    AdEventsListener listener = new AdEventsListener() {

        @Override
        public void onAdDidLoad() {
            Log.d(TAG, "listener.onAdDidLoad");
        }

        @Override
        public void onAdFailedToLoad(AdError adError) {
            Log.d(TAG, "listener.onAdFailedToLoad: adError: " + adError.toString());
        }

        @Override
        public void onAdClosed() {
            Log.d(TAG, "listener.onAdClosed");
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, "listener.onAdClicked");
        }
    };

    /**
     * Called from Settings. It opens the push categories list of the settings type, and
     * PUSH_CATEGORIES makes Back rebuild Settings.
     */
    @Override
    public void onSettingsPushCategoriesClick() {
        if (dualPane) {
            setFragmentWithAnimation(UAFragment.newInstance(UAFragment.UA_SETTING_TYPE), R.id.fragment_container);
        } else {
            setFragmentWithAnimation(UAFragment.newInstance(UAFragment.UA_SETTING_TYPE), R.id.main_fragment_container);
        }
        setTitle("Push categories");
        currentMainFragment = CurrentMainFragment.PUSH_CATEGORIES;
    }

    @Override
    public void onUAFragmentNextPressed() {
    }

    /**
     * Done does the same as Back from push categories: it builds a new Settings screen with back
     * navigation and animation and restores SETTINGS.
     */
    @Override
    public void onUAFragmentDonePressed() {
        if (dualPane) {
            setFragmentWithBackAndAnimation(SettingsFragment.newInstance(), R.id.fragment_container);
        } else {
            setFragmentWithBackAndAnimation(SettingsFragment.newInstance(), R.id.main_fragment_container);
        }
        setTitle("Settings");
        currentMainFragment = CurrentMainFragment.SETTINGS;
    }
}
