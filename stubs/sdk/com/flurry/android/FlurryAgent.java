// Stand-in for the Flurry analytics SDK: each call is written to the Android log (tag
// "FlurryAgent") in place of being sent to the analytics service.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + context.getPackageName() + " key=" + apiKey);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static void onPageView() {
        Log.i(TAG, "onPageView");
    }
}
