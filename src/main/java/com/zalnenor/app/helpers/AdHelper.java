/*
 * Decides when to show full-screen interstitial ads and whether to build banner ads, using a
 * singleton whose settings come from the ad preference store. initialize loads the app-level flag
 * and the last tile id. onActivityCreated counts activity creations and requests an interstitial
 * once the count reaches a threshold. The banner methods create, attach and load banners unless
 * the last tile id equals NOT_SHOW_AD_TID. release writes the last tile id back and drops the
 * singleton, and the interstitial itself sits in a static field shared by every instance.
 */
package com.zalnenor.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.openx.errors.AdError;
import com.openx.view.AdBanner;
import com.openx.view.AdEventsListener;
import com.openx.view.AdInterstitial;

public class AdHelper {
    /**
     * Tile id that stops the banner methods from creating banners and makes shouldShowTileAd
     * return false; any other lastTileTid, including the default 0, allows banners.
     */
    public final static int NOT_SHOW_AD_TID = 14;

    /**
     * Activity creations needed before the first interstitial request; once that request is made
     * the threshold becomes SECOND_VIEW_COUNT_FOR_INTERSTITIAL for the rest of this instance's
     * life.
     */
    private final static int FIRST_VIEW_COUNT_FOR_INTERSTITIAL = 1;
    private final static int SECOND_VIEW_COUNT_FOR_INTERSTITIAL = 8;
    public static final String DEF_OPENX_DOMAIN = "ox-d.adserver.example";
    /*************** Ad interstitial **********************************************************************************/

    private static AdInterstitial          interstitial;

    public final static String LAST_TILE_ID_ARG = "LAST_TILE_ID_ARG";

    /**
     * appTid must equal this value for onActivityCreated to request interstitials; it is also the
     * fallback when the preference is missing or unreadable.
     */
    public final static int SHOW_AD_TID = 1;

    private static AdHelper instance;
    public final static int BANNER_REFRESH_INTERVAL = 30000;
    public final static int NOT_REFRESH_INTERVAL = 0;
    private int appTid;
    private int lastTileTid;
    /**
     * Activity creations since the last successful show; set back to zero in onAdDidLoad after
     * show() returns, and zero in a fresh instance.
     */
    private int currentTileViewCount;
    private int tileViewCountForInterstitial=FIRST_VIEW_COUNT_FOR_INTERSTITIAL;

    private AdHelper(){}

    /**
     * Must run after getInstance and before the first onActivityCreated, otherwise appTid stays 0
     * and no interstitial is requested. getInt throws ClassCastException when the key holds a
     * non-int value, and the catch blocks turn that into the defaults.
     */
    public void initialize(Context context){
        SharedPreferences preferences = SharedPreferencesHelper.getOpenXAuidPreference(context);
        try {
            appTid = preferences.getInt(SharedPreferencesHelper.OPEN_X_PREF_HOME_TILE_BOARD_TID,SHOW_AD_TID);
        }catch(RuntimeException e){
            appTid = SHOW_AD_TID;
            e.printStackTrace();
        }

        try{
            lastTileTid = preferences.getInt(LAST_TILE_ID_ARG,0);
        }catch (RuntimeException e){
            lastTileTid = 0;
            e.printStackTrace();
        }
    }

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * that both saw null from each creating an instance.
     */
    public static AdHelper getInstance(){
        if(instance == null){
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new AdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Nulling instance makes the next getInstance build a fresh object with zeroed counters, while
     * callers still holding this one can keep using it. apply() updates the in-memory preferences
     * at once and writes to disk asynchronously.
     */
    public void release(Context context){
        instance = null;
        SharedPreferences preferences = SharedPreferencesHelper.getOpenXAuidPreference(context);
        preferences
                .edit()
                .putInt(LAST_TILE_ID_ARG, lastTileTid)
                .apply();
    }

    /**
     * The listener is detached before the reference is dropped, so callbacks from a discarded ad
     * no longer run the code that clears the shared static field.
     */
    public void clearInterstitialAd(){
        if(interstitial != null){
            interstitial.setAdEventsListener(null);
            interstitial.destroyDrawingCache();
            interstitial.removeAllViewsInLayout();
            interstitial.removeAllViews();
            interstitial.invalidate();
            interstitial.postInvalidate();
            interstitial = null;
        }
    }

    /**
     * With appTid equal to SHOW_AD_TID, the first call makes the count 1, meets the threshold of 1
     * and raises the threshold to 8. After a successful show resets the count, the eighth later
     * call requests the next ad. A failed load does not reset the count, so once it reaches 8
     * every further call requests again until a show succeeds.
     */
    public void onActivityCreated(final Activity activity){
        currentTileViewCount++;
        if(appTid == SHOW_AD_TID && currentTileViewCount >= tileViewCountForInterstitial){
            if(tileViewCountForInterstitial==FIRST_VIEW_COUNT_FOR_INTERSTITIAL){
                tileViewCountForInterstitial = SECOND_VIEW_COUNT_FOR_INTERSTITIAL;
            }
            // Domain and AUID are read from preferences on every request, so a changed value takes
            // effect on the next interstitial without calling initialize again.
            final String domain =
                    SharedPreferencesHelper
                            .getOpenXAuidPreference(activity)
                            .getString(SharedPreferencesHelper.OPEN_X_PREF_DOMAIN,DEF_OPENX_DOMAIN);
             String interstitialAuid = String.valueOf(
              SharedPreferencesHelper
                            .getOpenXAuidPreference(activity)
                            .getLong(SharedPreferencesHelper.OPEN_X_INTERSTITIAL_AUID,0)
                           );
            Log.d("MyTest","onActivityCreated: auid: "+interstitialAuid);
            // An earlier interstitial still loading is let go first, so its callbacks never act on
            // this one.
            clearInterstitialAd();
            interstitial = new AdInterstitial(activity,domain,interstitialAuid);
            interstitial.setBackgroundOpacity(10f);
            // The callbacks read the static field rather than a captured reference, so they act on
            // whichever interstitial is current when they run.
            interstitial.setAdEventsListener(new AdEventsListener() {
                @Override
                public void onAdDidLoad() {
                    // If show() throws BadTokenException, the ad is let go and the count is not
                    // reset, so the next activity creation requests a new interstitial.
                    try {
                        interstitial.show();
                        currentTileViewCount = 0;
                    }catch(WindowManager.BadTokenException e){
                        clearInterstitialAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(AdError error) {
                    clearInterstitialAd();
                }

                @Override
                public void onAdClosed() {
                    clearInterstitialAd();
                }

                @Override
                public void onAdClicked() {
                    Log.d("MyTest","onAdClicked");
                    clearInterstitialAd();
                }
            });
            // show() is called from onAdDidLoad, not after load() returns.
            interstitial.load();
        }
    }

    /**
     * Changes only the in-memory value; it is persisted when release runs.
     */
    public void setLastTileTid(int lastTileTid){
        this.lastTileTid = lastTileTid;
    }

    /**
     * Returns a loaded banner that is not attached to any layout and is created with
     * NOT_REFRESH_INTERVAL instead of BANNER_REFRESH_INTERVAL. It returns null when the last tile
     * id is NOT_SHOW_AD_TID, so callers must check for null.
     */
    public AdBanner createAndLoadListBanner(Context context){
        AdBanner banner = null;
        if(lastTileTid != NOT_SHOW_AD_TID) {
            banner = AdHelper.createAdBanner(context, SharedPreferencesHelper.OPEN_X_BANNER_AUID, NOT_REFRESH_INTERVAL);
            AdHelper.loadAdBanner(banner);
        }
        return banner;
    }

    /**
     * Differs from createAndAddBanner only in the preference key used for the AUID; both add the
     * banner to the layout before loading it.
     */
    public void createAndAddSmallBanner(ViewGroup layout,Context context){
        if(lastTileTid != NOT_SHOW_AD_TID) {
            AdHelper.loadAdBanner(AdHelper.createAndAddBanner(layout, context, SharedPreferencesHelper.OPEN_X_SMALL_BANNER_AUID, BANNER_REFRESH_INTERVAL));
        }
    }

    public void createAndAddBanner(ViewGroup layout,Context context){
        if(lastTileTid != NOT_SHOW_AD_TID) {
            AdHelper.loadAdBanner(AdHelper.createAndAddBanner(layout, context, SharedPreferencesHelper.OPEN_X_BANNER_AUID, BANNER_REFRESH_INTERVAL));
        }
    }

    /**
     * The listener is set before load() so it receives the events of the first load; null is
     * returned when banners are suppressed.
     */
    public AdBanner createAndAddRssDetailsBanner(ViewGroup layout,Context context,AdEventsListener listener){
        AdBanner banner = null;
        if(lastTileTid != NOT_SHOW_AD_TID) {
            banner = AdHelper.createAndAddBanner(layout, context, SharedPreferencesHelper.OPEN_X_BANNER_AUID, NOT_REFRESH_INTERVAL);
            AdHelper.loadAdBanner(banner,listener);
        }
        return banner;
    }

    /**
     * Adds the banner to the layout but does not load it; callers pass the result to loadAdBanner.
     */
    public static AdBanner createAndAddBanner(ViewGroup layout, Context context, String auidKey, int refreshInterval){
        AdBanner banner = createAdBanner(context, auidKey, refreshInterval);
        layout.addView(banner);
        return banner;
    }

    public static AdBanner createAdBanner(Context context, String auidKey, int refreshInterval){
        final String domain =
                SharedPreferencesHelper
                .getOpenXAuidPreference(context)
                .getString(SharedPreferencesHelper.OPEN_X_PREF_DOMAIN,DEF_OPENX_DOMAIN);
        // auidKey is the preference key, not the AUID. The stored long is turned into text, and
        // "0" is used when the key is absent.
        String auid =String.valueOf(
                SharedPreferencesHelper
                        .getOpenXAuidPreference(context)
                        .getLong(auidKey, 0L));
        AdBanner banner = new AdBanner(context,domain, auid);
        banner.setAutoRefreshInterval(refreshInterval);
        return banner;
    }

    /**
     * A null banner is returned as null and nothing is loaded.
     */
    public static AdBanner loadAdBanner(AdBanner adBanner){
        if(adBanner == null)
            return null;
        else {
            adBanner.load();
            return adBanner;
        }
    }

    public static AdBanner loadAdBanner(AdBanner adBanner,AdEventsListener listener){
        if(adBanner == null)
            return null;
        else {
            adBanner.setAdEventsListener(listener);
            adBanner.load();
            return adBanner;
        }
    }

    /**
     * Uses the same test the banner methods apply before creating a banner.
     */
    public boolean shouldShowTileAd(){
        return (lastTileTid != NOT_SHOW_AD_TID);
    }
}
