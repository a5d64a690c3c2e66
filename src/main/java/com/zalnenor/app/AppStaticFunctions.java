/*
 * Static helpers and shared constants: intent and bundle argument keys, video and radio status
 * codes, and typed getters and setters over preference stores obtained from
 * SharedPreferencesHelper. Three stores are used: the application preferences hold the web-service
 * choice, the came-from-background flag and an activity counter; the location preferences hold
 * flags choosing between live and fixed coordinates; the lat/lng preferences hold both coordinate
 * pairs as floats. Setters write through apply(), so later getters in the same process see the new
 * value at once while the disk write happens in the background.
 */
package com.zalnenor.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnenor.app.enumerations.WebService;
import com.zalnenor.app.helpers.SharedPreferencesHelper;

public class AppStaticFunctions {


    public static final String USERNAME_ARG = "USERNAME_ARG";

    public static final int WEB_VIEW_TEXT_SIZE = 14;

    /**
     * In SimpleDateFormat letters: day/month/year, then the hour on a 12-hour clock and an AM/PM
     * marker.
     */
    public static final String DETAILS_DATE_FORMAT = "dd/MM/y h:mm aa";

    //region TYPES_VIDEO

    public static final int ONLINE_TYPE = 1;
    /**
     * Video source codes: 0 saved, 1 online, 2 Vimeo, 3 YouTube; the numbers do not follow
     * declaration order.
     */
    public static final int SAVED_TYPE = 0;
    public static final int YOUTUBE_TYPE = 3;
    public static final int VIMEO_TYPE = 2;
    //endregion

    public static final String TYPE_ARG = "TYPE_ARG";
    public static final String URL_ARG = "URL_ARG";
    public static final String MEDIA_ARG = "MEDIA_ARG";
    public static final String IMAGE_URI_ARG = "IMAGE_URI_ARG";
    public static final String TILE_INDEX_ARG = "TILE_INDEX_ARG";
    public static final String BUILDING_ARG = "building";
    public static final String BUILDING_NAME_KEY = "BuildingName";
    public static final String TITLE_NAME_ARG = "TitleName";
    public static final String RSS_ITEMS_ARG = "RSS_ITEMS_ARG";
    public static final String RSS_ITEMS_INDEXES_ARG = "RSS_ITEMS_INDEXES_ARG";
    public static final String ITEM_INDEX_ARG = "ITEM_INDEX_ARG";
    public static final String RSS_ITEM_SAVE_STATE_CHANGED = "RSS_ITEM_SAVE_STATE_CHANGED";
    public static final String SECTIONS_ARG = "SECTIONS_ARG";
    public static final String POSITION_ARG = "POSITION_ARG";
    public static final String SECTIONS_TITLE_ARG = "SECTIONS_TITLE_ARG";
    public static final String RECEIVER_ARG = "receiverArg";
    public static final String SECTION_INDEX_ARG = "SECTION_INDEX_ARG";
    public static final String SELECTED_POSITION_ARG = "SELECTED_POSITION_ARG";
    public static final String YOUTUBE_VIDEO_ID_ARG = "YOUTUBE_VIDEO_ID_ARG";
    public static final String FULLSCREEN_ARG = "FULLSCREEN_ARG";
    public static final String CALLED_FROM_DIRECTORY_KEY = "CalledFromDirectory";
    /**
     * Radio status codes: prepared 100, error 110, destroyed 120.
     */
    public static final int RADIO_PREPARED = 100;
    public static final int RADIO_ERROR = 110;
    public static final int RADIO_DESTROY = 120;
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    /**
     * 24-hour pattern with seconds, unlike DETAILS_DATE_FORMAT.
     */
    public static final String VIDEO_DATE_INPUT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String LOGO_PATH_ARG = "logoPathAgr";
    public static final String NAVIGATION_IMAGE_ARG = "navImage";
    public static final String TILE_ICON_PATH_ARG = "tileIconPathAgr";
    public static final String GUID = "GUID";
    public static final String URI = "URI";
    public static final String TID_ARG = "TID_ARG";
    public static final double USA_LATITUDE = 40.44694706;
    public static final double USA_LONGITUDE = -101.77734375;
    public static final String QR_CODE_READER_CHOOSER_TITLE = "";


    /**
     * Maps the stored int back to a WebService: 0 BOTH, 1 LAUNCH3, 2 BACKGROUND_IMAGES3, 3 NONE. A
     * missing key reads as 0, so a fresh install gets BOTH.
     */
    public static WebService getCallWebservice(Context context) {
        SharedPreferences preference = SharedPreferencesHelper.getApplicationPreference(context);
        int callWebservice = preference.getInt(SharedPreferencesHelper.APP_PREF_CALL_WEBSERVICES, 0);
        WebService returnedValue;
        switch (callWebservice) {
            case 0:
                returnedValue = WebService.BOTH;
                break;
            case 1:
                returnedValue = WebService.LAUNCH3;
                break;
            case 2:
                returnedValue = WebService.BACKGROUND_IMAGES3;
                break;
            case 3:
                returnedValue = WebService.NONE;
                break;
            // Any other stored number, for example 7, also falls back to BOTH.
            default:
                returnedValue = WebService.BOTH;
                break;

        }
        return returnedValue;
    }

    /**
     * Inverse of getCallWebservice; the two switches must keep the same numbering or a saved
     * choice will read back as a different service.
     */
    public static void setCallWebservice(Context context, WebService callWebservice) {

        SharedPreferences preference = SharedPreferencesHelper.getApplicationPreference(context);
        // Starts at 0, so any constant not listed below is stored with BOTH's code.
        int returnedVal = 0;
        // A null argument throws NullPointerException here, before anything is written.
        switch (callWebservice) {
            case BOTH:
                returnedVal = 0;
                break;
            case LAUNCH3:
                returnedVal = 1;
                break;
            case BACKGROUND_IMAGES3:
                returnedVal = 2;
                break;
            case NONE:
                returnedVal = 3;
                break;

        }

        preference.edit().putInt(SharedPreferencesHelper.APP_PREF_CALL_WEBSERVICES, returnedVal).apply();
    }


    /**
     * False until setAppCameFromBackGround stores true; the flag stays as last written until set
     * again.
     */
    public static boolean isAppCameFromBackGround(Context context) {

        SharedPreferences preference = SharedPreferencesHelper.getApplicationPreference(context);
        return preference.getBoolean(SharedPreferencesHelper.APP_PREF_CAME_FROM_BACKGROUND, false);

    }

    public static void setAppCameFromBackGround(Context context, boolean isAppCameFromBackGround) {

        SharedPreferences preference = SharedPreferencesHelper.getApplicationPreference(context);
        preference.edit().putBoolean(SharedPreferencesHelper.APP_PREF_CAME_FROM_BACKGROUND, isAppCameFromBackGround).apply();
    }



    //region Location Methods

    public static double getLongitude(Context context) {
        // Picks which stored longitude to return: the live value when the used-location flag is
        // set, otherwise the fixed value when the fixed-location flag is set; the live flag wins
        // if both are true.
        SharedPreferences preferences = SharedPreferencesHelper.getLocationPref(context);
        if (preferences.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_LOC, false)) {
            SharedPreferences latLngPreferences = SharedPreferencesHelper.getLatLngPreferences(context);
            // A flag set without a stored coordinate yields 0.
            return latLngPreferences.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LONGITUDE,0);
        }else if (preferences.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_FIX_LOC, false)){
            SharedPreferences latLngPreferences = SharedPreferencesHelper.getLatLngPreferences(context);
            return latLngPreferences.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LONGITUDE_FIXED,0);
        }else
            return -90.0;
    }

    /**
     * Reads the live longitude regardless of the location flags; 0 if never stored.
     */
    public static double getLongitudeReal(Context context){
        SharedPreferences latLngPreferences = SharedPreferencesHelper.getLatLngPreferences(context);
        return latLngPreferences.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LONGITUDE,0);
    }
    public static void setLongitude(Context context, double longitude) {
        SharedPreferences preferences = SharedPreferencesHelper.getLatLngPreferences(context);
        // Narrowed to float because preferences have no double type; only about seven significant
        // digits survive, so a value such as 40.44694706 reads back close to, not necessarily
        // equal to, what was passed.
        float longitudeInFloat = (float) longitude;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(SharedPreferencesHelper.LAT_LOG_PREF_LONGITUDE,longitudeInFloat);
        editor.apply();
    }



    /**
     * Same selection as getLongitude, with the same live-over-fixed priority and -90.0 fallback,
     * but on the latitude keys.
     */
    public static double getLatitude(Context context) {
        SharedPreferences preferences = SharedPreferencesHelper.getLocationPref(context);
        if (preferences.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_LOC, false)){
            SharedPreferences latLngPreferences = SharedPreferencesHelper.getLatLngPreferences(context);
            return latLngPreferences.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LATITUDE,0);
        }else if (preferences.getBoolean(SharedPreferencesHelper.LOCATION_PREF_USED_FIX_LOC, false)){
            SharedPreferences latLngPreferences = SharedPreferencesHelper.getLatLngPreferences(context);
            return latLngPreferences.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LATITUDE_FIXED,0);
        }
        return -90.0;
    }

    /**
     * Live latitude without checking the flags; 0 if never stored.
     */
    public static double getLatitudeReal(Context context){

            SharedPreferences latLngPreferences = SharedPreferencesHelper.getLatLngPreferences(context);
            return latLngPreferences.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LATITUDE,0);
    }
    /**
     * Writes only the live latitude; the fixed pair is written separately by setLatitudeFixed.
     */
    public static void setLatitude(Context context, double latitude) {
        SharedPreferences preferences = SharedPreferencesHelper.getLatLngPreferences(context);
        float latitudeInFloat = (float) latitude;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(SharedPreferencesHelper.LAT_LOG_PREF_LATITUDE, latitudeInFloat);
        editor.apply();

    }

    /**
     * Fixed longitude, read directly; getLongitude returns it only when the live flag is off and
     * the fixed flag is on.
     */
    public static double getLongitudeFixed(Context context) {

        SharedPreferences latLngPreferences = SharedPreferencesHelper.getLatLngPreferences(context);
        return latLngPreferences.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LONGITUDE_FIXED,0);
    }

    /**
     * Same float narrowing as setLongitude, applied to the fixed key.
     */
    public static void setLongitudeFixed(Context context, double longitude) {
        SharedPreferences preferences = SharedPreferencesHelper.getLatLngPreferences(context);
        float longitudeInFloat = (float) longitude;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(SharedPreferencesHelper.LAT_LOG_PREF_LONGITUDE_FIXED, longitudeInFloat);
        editor.apply();
    }

    /**
     * Fixed latitude, read directly; getLatitude returns it only when the live flag is off and the
     * fixed flag is on.
     */
    public static double getLatitudeFixed(Context context) {

            SharedPreferences latLngPreferences = SharedPreferencesHelper.getLatLngPreferences(context);
            return latLngPreferences.getFloat(SharedPreferencesHelper.LAT_LOG_PREF_LATITUDE_FIXED,0);

    }

    public static void setLatitudeFixed(Context context, double latitude) {
        SharedPreferences preferences = SharedPreferencesHelper.getLatLngPreferences(context);
        float latitudeInFloat = (float) latitude;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(SharedPreferencesHelper.LAT_LOG_PREF_LATITUDE_FIXED, latitudeInFloat);
        editor.apply();
    }
    //endregion

    //Keeps track of the number of active activities
    public static int getActivityCount(Context context) {

        // The count lives in preferences rather than memory, so it persists across process
        // restarts; it reads 0 before the first write.
        SharedPreferences appSharedPref = SharedPreferencesHelper.getApplicationPreference(context);

        return  appSharedPref.getInt(SharedPreferencesHelper.APP_PREF_ACTIVITY_COUNT,0);


    }

    public static void setActivityCount(Context context,int activityCount){
        SharedPreferences appSharedPref = SharedPreferencesHelper.getApplicationPreference(context);

        appSharedPref.edit().putInt(SharedPreferencesHelper.APP_PREF_ACTIVITY_COUNT,activityCount).apply();
    }

    /**
     * Reads through getActivityCount, adds one and writes back; because apply() updates the
     * in-memory value immediately, the next read sees it, e.g. 2 becomes 3.
     */
    public static void increaseActivityCount(Context context){

        int activityCount = getActivityCount(context);
        activityCount ++;

        setActivityCount(context,activityCount);
    }

    /**
     * No lower bound is enforced: from 0 a call stores -1.
     */
    public static void decreaseActivityCount(Context context){

        int activityCount = getActivityCount(context);
        activityCount --;

        setActivityCount(context,activityCount);
    }

}
