/*
 * Application entry point that, on process start, runs the ORM parent's setup, configures push
 * messaging from resource values, attaches a notification factory and inbox listener once the push
 * library reports ready, turns user notifications on, and then initializes the video library and
 * the analytics helper. getAppVersion reads the installed version name for callers anywhere in the
 * app.
 */
package com.zalnenor.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import com.zalnenor.app.helpers.FlurryHelper;
import com.zalnenor.app.urbanairship.RichPushNotificationFactory;
import com.orm.SugarApp;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;

import io.vov.vitamio.Vitamio;

public class App extends SugarApp {

    public static final String UA_TAG = "AppTest";

    @Override
    public void onCreate() {
        super.onCreate();

        AirshipConfigOptions options = new AirshipConfigOptions();
        options.developmentAppKey = getResources().getString(R.string.ua_development_app_key);
        options.developmentAppSecret = getResources().getString(R.string.ua_development_secret);
        options.productionAppKey = getResources().getString(R.string.ua_production_app_key);
        options.productionAppSecret = getResources().getString(R.string.ua_production_secret);
        options.gcmSender = getResources().getString(R.string.ua_gcm_sender_id);
        // The production flag decides which of the two key and secret pairs above the library
        // uses.
        options.inProduction = getResources().getBoolean(R.bool.ua_is_production);

        // Built here but only attached inside onAirshipReady; both are final so the anonymous
        // callback can capture them.
        final RichPushNotificationFactory factory = new RichPushNotificationFactory(this);
        factory.setColor(Color.BLUE);
        factory.setSmallIconId(R.mipmap.icon);

        final RichPushInbox.Listener listener = new RichPushInbox.Listener() {
            @Override
            public void onUpdateInbox() {
                Log.d(UA_TAG, "App -> onUpdateInbox");
            }
        };

        UAirship.takeOff(this, options, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                Log.d(UA_TAG, "App -> onAirshipReady");
                airship.getPushManager().setNotificationFactory(factory);
                airship.getRichPushManager().getRichPushInbox().addListener(listener);
            }
        });

        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // getIdentifier returns 0 if no raw resource named libarm is packaged.
        Vitamio.initialize(getBaseContext(),getResources().getIdentifier("libarm", "raw", getPackageName()));

        FlurryHelper.init(this);
    }

    /**
     * Returns the installed versionName, or "undefined" when the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersion(Context context) {
        String version = "undefined";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
