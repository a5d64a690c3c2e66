/*
 * Gathers in one place the names of the app's SharedPreferences files and the keys stored in them.
 * Each getter opens one named, private preference file, so callers never spell out file names
 * themselves. The string constants are the keys that callers read and write, grouped by comments
 * per feature, though the code itself does not tie any key to a file. clearAllPreferences wipes
 * fourteen of these files in one call through clearPref. No method here reads or writes individual
 * values; ShareHelper, for example, reads APP_PREF_SHORT_URL and APP_PREF_PUBLICATION_NAME from
 * getApplicationPreference.
 */
package com.zalnenor.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static and the class has no instance state; each getter simply asks the Context
 * for a file by name.
 */
public class SharedPreferencesHelper {

    /**
     * The only key declared final; all other keys are plain static fields whose string value is
     * what is actually stored on disk.
     */
    public static final String LOADING_STARTED = "LOADING_STARTED";

    // Device Share Preference
    public static String APP_PREF_FIRST_START = "FirstStart";
    /**
     * A key names an entry only within the file it is used with, so the same key string used
     * through two different getters refers to two independent values.
     */
    public static String APP_PREF_HAVE_UA_SETTINGS = "HaveUASettings";
    public static String APP_PREF_UA_TAGS = "UATags";
    public static String APP_PREF_CAME_FROM_BACKGROUND = "CameFromBackGround";
    public static String APP_PREF_ACTIVITY_COUNT = "ActivityCount";
    public static String APP_PREF_CALL_WEBSERVICES = "CallWebservice";
    public static String APP_PREF_DEVICE_TYPE = "DeviceType";
    public static String APP_PREF_DEVICE_ID = "Device_id";
    public static String APP_PREF_APP_ID = "App_Id";
    public static String APP_PREF_DEVICE_WIDTH = "DeviceWidth";
    public static String APP_PREF_DEVICE_HEIGHT = "DeviceHeight";
    //Application Settings
    public static String APP_PREF_WS_URL = "WSURL";
    public static String APP_PREF_PUBLICATION_NAME = "PublicationName";
    public static String APP_PREF_EMAIL_ADDRESS = "EmailAddress";
    public static String APP_PREF_FEEDBACK_ADDRESS = "FeedBackAddress";
    /**
     * Read by ShareHelper as the app download link placed in every share message.
     */
    public static String APP_PREF_SHORT_URL = "ShortURL";
    public static String APP_PREF_PRIVACY_URL = "PrivacyURL";
    public static String APP_PREF_VERSION = "Version";
    public static String APP_PREF_APP_VERSION = "AppVersion";
    /**
     * Keys are case-sensitive, so "push_news" and "Push_Deals" must be used exactly as spelled;
     * changing the case reads a different, empty entry.
     */
    public static String APP_PREF_PUSH_NEWS = "push_news";
    public static String APP_PREF_PUSH_DEALS = "Push_Deals";

    //Location_Alert Preference
    public static String LOCATION_PREF_ALLOWED = "Allowed";
    public static String LOCATION_PREF_GET_LOCATION = "GetLocation";
    public static String LOCATION_PREF_ASK_FOR_LOC = "askForLoc";
    /**
     * Holds the same string "Latitude" as LAT_LOG_PREF_LATITUDE, and LOCATION_PREF_LONGITUDE
     * matches LAT_LOG_PREF_LONGITUDE; they stay separate only while used with different preference
     * files.
     */
    public static String LOCATION_PREF_LATITUDE = "Latitude";
    public static String LOCATION_PREF_LONGITUDE = "Longitude";
    public static String LOCATION_PREF_USED_LOC = "Current_location";
    public static String LOCATION_PREF_USED_FIX_LOC = "Fixed_location";

    //WS Version Preference
    public static String WS_VERSION_PREF_LAUNCH_WS_VERSION = "Launch2WSVersionNumber";
    public static String WS_VERSION_PREF_BACKGROUND_IMAGES_WS_VERSION = "BackgroundImages2WSVersionNumber";
    public static String WS_VERSION_PREF_LAUNCH_USE_NEW_LOCATION = "USENEWLOCATION";
    public static String WS_VERSION_PREF_LAUNCH_SESSION_ID = "SessionId";

    //Data Parsed Preference
    public static String DATA_PARSED_PREF_DATA_PARSED = "DataParsed";

    //OPENX Preference
    public static String OPEN_X_PREF_HOME_TILE_BOARD_TID = "HomeTileBoardTid";
    /**
     * These four keys use the constant's own name as the stored string.
     */
    public static String OPEN_X_PREF_DOMAIN = "OPEN_X_PREF_DOMAIN";
    public static String OPEN_X_SMALL_BANNER_AUID = "OPEN_X_SMALL_BANNER_AUID";
    public static String OPEN_X_BANNER_AUID = "OPEN_X_BANNER_AUID";
    public static String OPEN_X_INTERSTITIAL_AUID = "OPEN_X_INTERSTITIAL_AUID";
    public static String OPEN_X_PREF_OFFERS_AUID = "Offers_Auid";

    //Offers View Preference
    public static String OFFERS_VIEW_PREF_SHOW_OFFERS = "ShowOffers";

    //Logo Image Preference
    public static String LOGO_IMAGE_PREF_URL = "logoUrl";
    public static String LOGO_IMAGE_PREF_PATH = "logoPath";

    //Map Lat-Lng Preference
    public static String MAP_PREF_LAT = "lat";
    public static String MAP_PREF_LON = "lon";

    //Lat/Long preference
    public static String LAT_LOG_PREF_LONGITUDE = "Longitude";
    public static String LAT_LOG_PREF_LONGITUDE_FIXED = "LongitudeFixed";
    /**
     * Sits beside a "Fixed" variant, so a current and a fixed latitude can be stored side by side
     * under distinct keys.
     */
    public static String LAT_LOG_PREF_LATITUDE = "Latitude";
    public static String LAT_LOG_PREF_LATITUDE_FIXED = "LatitudeFixed";

    //More preference
    public static String MORE_PREF_MORE_PARSED = "MoreParsed";
    public static String MORE_PREF_ABOUT_US = "About_US";
    public static String MORE_PREF_ABOUT_DEALS = "About_Deals";
    public static String MORE_PREF_ADV_INFO = "AdvInfo";
    public static String MORE_PREF_TC = "TC";
    public static String MORE_PREF_PRIVACY = "Privacy";
    public static String MORE_PREF_RATE_THIS_APP = "RateThisApp";

    //Font Size
    public static String FONT_SIZE_PREF_SIZE = "size";

    //App Background Info Preference
    public static String APP_BACKGR_INFO_PREF_INFO = "AppBackGroungInfo";
    public static String APP_BACKGR_INFO_PREF_BACKGR_TIME = "BackgroundTime";
    public static String APP_BACKGR_INFO_PREF_FORGR_TIME = "ForegroundTime";
    public static String APP_BACKGR_INFO_PREF_USAGE_TIME = "UsageTime";

    //Saved Article Preference
    public static String SAVED_ARTICLE_PREF_SHOW_ALERT = "ShowAlert";

    //RegistrationId Preference
    public static String REGISTRATION_ID_PREF_REG_ID = "Registration_ID";
    public static String REGISTRATION_ID_PREF_APP_VERSION = "app_version";

    //region Application Preference
    public static SharedPreferences getApplicationPreference(Context context) {
        // MODE_PRIVATE limits the file to this app. Android caches the instance per file name
        // within the process, so repeated calls are cheap and every caller shares one in-memory
        // map. Renaming a file string here makes every getter open a new, empty file, and earlier
        // data is no longer reachable through it.
        return context.getSharedPreferences(
                "ApplicationSetting", Context.MODE_PRIVATE);
    }
    //endRegion

    //region Location preference
    public static SharedPreferences getLocationPref(Context context) {
        // The file name contains a space and is used exactly as written, so it must not be
        // normalised.
        return context.getSharedPreferences("Location Alert", Context.MODE_PRIVATE);
    }
    //endregion

    //region WSVersionPreference
    public static SharedPreferences getWSVersionPref(Context context) {
        return context.getSharedPreferences("WS_Version", Context.MODE_PRIVATE);
    }
    //endregion

    //region Data Parsed Preference
    public static SharedPreferences getDataParsedPref(Context context) {
        return context.getSharedPreferences("AppDataParsed", Context.MODE_PRIVATE);
    }
    //endregion

    //region Open X Preference
    public static SharedPreferences getOpenXAuidPreference(Context context) {
        return context.getSharedPreferences("Ad_AUID", Context.MODE_PRIVATE);
    }
    //endregion

    //region OffersViewPreference
    public static SharedPreferences getOffersViewPref(Context context) {
        return context.getSharedPreferences("ShowOffersView", Context.MODE_PRIVATE);
    }
    //endregion

    //region Logo Image Path Preference
    public static SharedPreferences getLogoImagePathPref(Context context) {
        return context.getSharedPreferences("LogoImagePath", Context.MODE_PRIVATE);
    }
    //endregion

    //region Map Lat Lon Preference
    public static SharedPreferences getMapLatLngPreferences(Context context) {
        return context.getSharedPreferences("MapLatLng", Context.MODE_PRIVATE);
    }
    //endregion

    //region Lat/Lon Preference
    public static SharedPreferences getLatLngPreferences(Context context) {
        return context.getSharedPreferences("LatLog", Context.MODE_PRIVATE);
    }
    //endregion

    //region More Preference
    public static SharedPreferences getMorePreferences(Context context) {
        return context.getSharedPreferences("More", Context.MODE_PRIVATE);
    }
    //endregion

    //region Font Size
    public static SharedPreferences getFontSizePref(Context context) {
        return context.getSharedPreferences("FontSize", Context.MODE_PRIVATE);
    }
    //endregion

    //region App Background Info
    public static SharedPreferences getAppBackGroundInfoPref(Context context) {
        return context.getSharedPreferences("AppBackInfo", Context.MODE_PRIVATE);
    }
    //endregion

    //region Saved Article Alert Preference
    public static SharedPreferences getSavedArticleAlertPref(Context context) {
        return context.getSharedPreferences("SavedArticleAlert", Context.MODE_PRIVATE);
    }
    //endregion

    //region Registration Id Preference
    public static SharedPreferences getRegistrationIDPref(Context context) {
        // Opens the file meant for the REGISTRATION_ID keys, by their group comment; no check
        // enforces that pairing.
        return context.getSharedPreferences("PushR", Context.MODE_PRIVATE);
    }
    //endregion

    //region Clear Shared Preferences
    public static void clearAllPreferences(Context context) {
        // Clears the fourteen files whose getters appear above, in declaration order; each clear
        // is independent, so the order does not matter.
        clearPref(getApplicationPreference(context));
        clearPref(getLocationPref(context));
        clearPref(getWSVersionPref(context));
        clearPref(getDataParsedPref(context));
        clearPref(getOpenXAuidPreference(context));
        clearPref(getOffersViewPref(context));
        clearPref(getLogoImagePathPref(context));
        clearPref(getMapLatLngPreferences(context));
        clearPref(getLatLngPreferences(context));
        clearPref(getMorePreferences(context));
        clearPref(getFontSizePref(context));
        clearPref(getAppBackGroundInfoPref(context));
        clearPref(getSavedArticleAlertPref(context));
        clearPref(getRegistrationIDPref(context));
    }

    private static void clearPref(SharedPreferences pref) {
        // clear followed by apply removes every key in that one file. apply updates the in-memory
        // map at once and writes to disk asynchronously, so reads right after see an empty file
        // while the disk write may still be pending, and no success flag is returned.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }
    //endregion

    //region Provide Feedback Preferences
    public static SharedPreferences getProvideFeedbackPreferences(Context context){
        // This file and the two opened below are not among those cleared by clearAllPreferences,
        // so their values survive it.
        return context.getSharedPreferences("ProvideFeedback",  Context.MODE_PRIVATE);
    }
    //endregion

    //region App Tips Preferences
    public static SharedPreferences getAppDisplayTipPref(Context context) {
        // Follows the same pattern as the other getters: a fixed file name opened in MODE_PRIVATE.
        return context.getSharedPreferences("AppTipStatus", Context.MODE_PRIVATE);
    }
    //endregion

    //region Device Type Preferences
    public static SharedPreferences getDeviceSharedPref(Context context) {
        // The file name "DeviceType" matches the APP_PREF_DEVICE_TYPE key string, but file names
        // and keys are separate namespaces, so the match links nothing.
        return context.getSharedPreferences("DeviceType", Context.MODE_PRIVATE);
    }
    //endregion
}
