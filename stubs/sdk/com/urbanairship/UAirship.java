// Stand-in for the Urban Airship push SDK: the process-wide airship instance, made by takeOff.
// It holds the push manager (where pushes arrive, see PushManager) and the rich push inbox.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushManager;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship instance;

    private final Application application;
    private final PushManager pushManager;
    private final RichPushManager richPushManager;

    // The keys in the options identify the app to the push service; nothing is sent here.
    private UAirship(Application application) {
        this.application = application;
        this.richPushManager = new RichPushManager();
        this.pushManager = new PushManager(application, richPushManager.getRichPushInbox());
    }

    /** Makes the shared instance (once per process) and hands it to the callback. */
    public static synchronized void takeOff(Application application, AirshipConfigOptions options,
                                            OnReadyCallback callback) {
        if (instance == null) {
            instance = new UAirship(application);
        }
        if (callback != null) {
            callback.onAirshipReady(instance);
        }
    }

    public static synchronized UAirship shared() {
        if (instance == null) {
            throw new IllegalStateException("UAirship.takeOff must be called first");
        }
        return instance;
    }

    public static Context getApplicationContext() {
        return shared().application;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushManager getRichPushManager() {
        return richPushManager;
    }
}
